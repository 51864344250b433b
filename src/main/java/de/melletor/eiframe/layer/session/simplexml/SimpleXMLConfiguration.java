package de.melletor.eiframe.layer.session.simplexml;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.type.ELayerType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings used by both XML translators. The constructor registers SimpleXMLLayer as its layer
 * class.
 */
@XmlRootElement
public class SimpleXMLConfiguration extends AbstractEIConfiguration {

	private static final long serialVersionUID = 1L;	
	/**
	 * Encoding for XML string representations
	 */
	private String xmlEncoding = "UTF-8";
	/**
	 * List of available marshalling-classes which have a corresponding XSD resource
	 */
	private List<XMLClass> jaxbClasses = null;
	//true if validation against existing xsd'S should be used
	private boolean useValidation = false;

	/**
	 * Constructor
	 */
	public SimpleXMLConfiguration() {
		// Names the layer class by its fully qualified name and marks it as a session layer.
		super("de.melletor.eiframe.layer.session.simplexml.SimpleXMLLayer", ELayerType.SESSION);
	}

	//-----------------------------------------------------
	//SETTER AND GETTER
	//-----------------------------------------------------
	/**
	 * @param encoding
	 *            the xml encoding to set
	 */
	public void setXmlEncoding(String encoding) {
		// Passed unchecked to Marshaller.JAXB_ENCODING when marshallers are created.
		this.xmlEncoding = encoding;
	}

	/**
	 * @return the xml encoding
	 */
	@XmlElement
	public String getXmlEncoding() {
		return this.xmlEncoding;
	}

	/**
	 * @param useValidation to set
	 */
	public void setUseValidation(boolean useValidation) {
		// Read only by SimpleXMLTranslator, which then loads an xsd for each configured class.
		this.useValidation = useValidation;
	}

	/**
	 * @return the useValidation
	 */
	@XmlElement
	public boolean isUseValidation() {
		return useValidation;
	}

	/**
	 * @param jaxbClasses the jaxbClasses to set
	 */
	public void setJaxbClasses(List<XMLClass> jaxbClasses) {
		this.jaxbClasses = jaxbClasses;
	}
	
	/**
	 * @return the jaxbClasses
	 */
	public List<XMLClass> getJaxbClasses() {
		// Never returns null. On first access it creates and stores an empty list, so callers can
		// iterate or add to it directly.
		if((this.jaxbClasses == null)){
			this.jaxbClasses = new ArrayList<>();
		}
		return this.jaxbClasses;		
	}
}
