/*
 * Root JAXB bean for the SECS/GEM layer settings. It passes a fixed name and ELayerType.UNDEFINED
 * to AbstractEIConfiguration and carries a nested SECS element. Reading the nested element creates
 * it on first access, so callers never get null.
 */
package de.melletor.eiframe.configuration.secs;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.type.ELayerType;

import java.util.Properties;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Logger;

/**
 * configuration bean for SECS/GEM layer.
 */
@XmlRootElement
public class SECSGEMConfiguration extends AbstractEIConfiguration {

	private Logger log = Logger.getLogger(getClass());

	/**
	 * Creates a new SECSGEMConfiguration.
	 */
	public SECSGEMConfiguration() {
		super("plcconnector.configuration.secs.SECSGEMConfiguration",
				ELayerType.UNDEFINED);
	}

	
	private SECS secs = null;
	public void setSecs(SECS secs) {
		this.secs = secs;
	}
	
	@XmlElement
	public SECS getSecs() {
		// A document with no secs element leaves the field null; creating a default SECS here lets
		// callers read its defaults without a null check.
		if (secs==null) {
			secs = new SECS();
		}
		return secs;
	}
	
	/**
	 * Builds a new, empty Properties on each call, so changes a caller makes to it are lost.
	 */
	public Properties getProperties(){
		return new Properties();
	}

	public Object getHsms() {
		return null;
	}

}
