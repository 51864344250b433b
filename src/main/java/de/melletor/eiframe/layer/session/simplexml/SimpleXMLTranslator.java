/*
 * Translates between JAXB objects and XML bytes with one marshaller and one unmarshaller per
 * configured class, each built from its own JAXB context in configure. marshal tries the
 * marshallers in configuration order and keeps the first output. unMarshal tries the unmarshallers
 * in the same order and queues the first object parsed, wrapped as a JAXBElement. When nothing
 * parses, the lower layer is told handling failed and a placeholder message is still queued.
 * Optional XSD validation attaches one schema to both objects of a class.
 */
package de.melletor.eiframe.layer.session.simplexml;

import de.melletor.eiframe.common.configuration.IConfigurable;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.exception.TranslatorException;
import de.melletor.eiframe.common.type.ScenarioType;
import de.melletor.eiframe.layer.AbstractTranslator;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.util.ResourceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * XML translator
 */
public class SimpleXMLTranslator 
		extends 
			AbstractTranslator<XMLMessage, ByteMessage, SimpleXMLConfiguration> 
		implements 
			IConfigurable<SimpleXMLConfiguration> {
	
	//xml-marshallers
	private List<Marshaller> marshallers = null;
	//xml-unmarshaller
	private List<Unmarshaller> unMarshallers = null;	
	//xml-context
	private JAXBContext context = null;
	private String lineSeparator = System.getProperty("line.separator");
	
	public SimpleXMLTranslator(){
		marshallers = new ArrayList<>();
		unMarshallers = new ArrayList<>();
	}

	@Override
	public ByteMessage marshal(XMLMessage fromUpperLayer) throws TranslatorException {
		ByteMessage result = null;
		boolean isFound = false;
		List<String> parseFaults = new ArrayList<>();
		try {
			// With nothing configured it returns null instead of throwing, so callers must handle
			// a null result.
			if (marshallers.size() == 0) {
				log.error("No marshallers configured for " + this.getClass().getSimpleName() + ". Marshalling of message not possible");
				return null;
			}
			// In configuration order; a marshaller with a schema rejects non-conforming objects,
			// and the next one is tried.
			for (Marshaller marshaller : marshallers) {										
				// Set only after a successful marshal, so the finally block builds a result only after
				// a success, and its break ends the loop.
				isFound = false;
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	
				Object message = fromUpperLayer.getMessage();
				try{
					marshaller.marshal(message, outputStream);
					isFound = true;
					
				}catch(JAXBException e){
					isFound = false;
					parseFaults.add(e.getMessage());
				}finally {
					if (isFound) {
						byte[] buffer = outputStream.toByteArray();
						outputStream.close();
						result = new ByteMessage(buffer);
						log.info("Marshalled Object into String" + lineSeparator + new String(buffer));
						result.setMessageName(fromUpperLayer.getMessageName());
						break;
					}	
				}											
			}
		} catch (IOException ioe) {
			log.warn("Error writing marshalled message into ByteArrayBuffer for message " + fromUpperLayer, ioe);
		}			
		// No result means every marshaller failed or an IOException occurred; each collected fault
		// becomes one line of the exception message.
		if (result == null) {
			// log some infos why marshalling is not possible
			String errorMessage = "No Marshalling of Message possible!\n";
			for (String fault : parseFaults) {
				errorMessage += "ERROR :" + fault + lineSeparator;
			}
			log.warn(errorMessage);
			throw new TranslatorException("Message not beeing able to marshal! "+errorMessage);
		}
		return result;		
	}

	@Override
	public void unMarshal(ByteMessage fromLowerLayer) throws TranslatorException {		
		// On failure getUnMarshalResult returns a placeholder rather than null, so a message is
		// queued either way.
		XMLMessage unMarshalResult = getUnMarshalResult(fromLowerLayer);		
		if(unMarshalResult != null){
			addParsedMessage(unMarshalResult);
		}		
	}
	
	protected XMLMessage getUnMarshalResult(ByteMessage fromLowerLayer) throws TranslatorException{
		XMLMessage result = null;
		byte[] data = fromLowerLayer.getMessage();
		List<String> parseFaults = new ArrayList<>();
		// The first success breaks the loop, so later unmarshallers never see the data.
		for (Unmarshaller unMarshaller : this.unMarshallers) {			
			try{																									
				ByteArrayInputStream in = new ByteArrayInputStream(data);
				Object parsedObject = unMarshaller.unmarshal(in);
				// A root unmarshalled as a JAXBElement keeps its own name; other objects are
				// wrapped under their simple class name, so consumers always get a JAXBElement.
				// For a.b.Order the QName is Order and the message name is a.b.Order.
				if(parsedObject instanceof JAXBElement){
					@SuppressWarnings({ "unchecked", "rawtypes" })
					JAXBElement<?> parsed = (JAXBElement)parsedObject;
					result = new XMLMessage(parsed);
					result.setMessageName(parsed.getValue().getClass().getName());
				}else{
					@SuppressWarnings({ "unchecked", "rawtypes" })
					JAXBElement<?> newElem = new JAXBElement(new QName(parsedObject.getClass().getSimpleName()),parsedObject.getClass(),parsedObject);
					result = new XMLMessage(newElem);
					result.setMessageName(parsedObject.getClass().getName());
				}			
				if(result == null){
					continue;
				}
				
				// Carries the lower layer's message name so SimpleXMLLayer.notifyHandlingFailed
				// can report it back.
				result.setFileName(fromLowerLayer.getMessageName());
			}catch(UnmarshalException e){				
				if(e.getLinkedException() instanceof SAXParseException){
					parseFaults.add(e.getLinkedException().getLocalizedMessage());
				}else{
					log.debug("Debug unmarshal", e);
				}
				continue;
			}catch(JAXBException e){
				//this unmarshaller does not fit the message, try the next one
				continue;
			}catch(NumberFormatException e){
				TranslatorException exception = new TranslatorException("Could not Unmarshal Message due to Message not well Formatted \n");
				exception.initCause(e);
				throw exception;		
			}catch(Exception e){
				TranslatorException exception = new TranslatorException("Could not Unmarshal Message due to Exception \n");
				exception.initCause(e);
				throw exception;		
			}			
			break;	
		}
		// The lower layer is notified first. A data-less placeholder with scenario
		// CUSTOMER_SPECIFIC and the original file name is then returned instead of throwing.
		if(result == null){
			log.error("No unmarshalling of message possible! There is NO valid JAXB context available. for further information run workflow in logging mode DEBUG.");
			String errorMessage = "No unmarshalling of message possible! There is NO valid JAXB context available \n";
			for (String fault : parseFaults) {
				errorMessage += "ERROR :" + fault + lineSeparator;
			}
			// The raw input, decoded with the platform default charset, appears only in the debug
			// log.
			errorMessage += new String(data) + lineSeparator;
			log.debug(errorMessage);
			lowerLayer.notifyHandlingFailed(fromLowerLayer);
			result = new XMLMessage();
			result.setScenario(ScenarioType.CUSTOMER_SPECIFIC);
			result.setFileName(fromLowerLayer.getMessageName());
		}else{		
			if(log.isDebugEnabled()){
				log.debug("Unmarshalled object into string" + lineSeparator + new String(data));				
			}else{
				log.info("Unmarshalled XML object into String");
			}
		}

		return result;
	}
	
	/**
	 * Creates a context, marshaller and unmarshaller for each configured class in order; a class
	 * whose context fails is logged and skipped.
	 */
	private void initialize(){		
		List<XMLClass> classes = configuration.getJaxbClasses();		
		StringBuffer joinList = new StringBuffer();
		
		String resource = "";
		for (XMLClass xmlClass : classes) {			
			String className = xmlClass.getClassName();
			try{								
				try{								
					log.debug("about to initialize JAXB context " + className);
					// The class name is passed as a JAXB context path, so JAXB treats it as a
					// package name and looks for an ObjectFactory or jaxb.index there.
					this.context =  JAXBContext.newInstance(className);		
					log.debug("JAXB context initialized");
				}catch(JAXBException e){
					log.error("Could not instantiate JAXB context " + className);
					try{
						// Only diagnoses whether the class is missing from the classpath; the
						// original JAXBException is rethrown, and the outer catch skips this
						// class.
						Class.forName(className);
					}catch(Exception ce){
						log.error("Cannot find class='" + className + "' in classpath. Class is not marshalleable!");
						log.debug("Cannot find class='" + className + "' in classpath. Class is not marshalleable!", ce);
					}
					throw e;
				}
				
				
				Marshaller marshaller = context.createMarshaller();
				marshaller.setProperty(Marshaller.JAXB_ENCODING, configuration.getXmlEncoding());
				marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				// Both objects are listed before any schema is set, so a SAXException from schema
				// creation leaves them in place without validation.
				marshallers.add(marshaller);
				
				Unmarshaller unMarshaller = context.createUnmarshaller();
				unMarshallers.add(unMarshaller);
				joinList.append(className).append(lineSeparator);
				
				if(configuration.isUseValidation()){
					resource = xmlClass.getXsdName();						
        			URL resourceURL = ResourceUtils.getResourceAsURL(resource);    			
        			// The class's XSD is applied in both directions, so marshal and unmarshal both
        			// reject documents that do not conform.
        			SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        			log.debug("about to create schema from URL " + resourceURL);
        			Schema validationSchema = sf.newSchema(resourceURL);
        			log.info("Schema created from URL " + resourceURL);
        			
        			marshaller.setSchema(validationSchema);
        			unMarshaller.setSchema(validationSchema);					
				}				
			}catch(JAXBException e){
				log.warn("JAXB could not be initialized for " + xmlClass.getClassName() + " due to ", e);
			}catch(SAXException e){
				log.warn("JAXB schema could not be created", e);				
			}
		}
		log.info("JAXB context created for packages:"+ lineSeparator + joinList.toString());
	}	

	@Override
	public void configure(SimpleXMLConfiguration synapseConfig) throws InvalidConfigurationException {			
		// The configuration must be stored before initialize reads it; a second configure appends
		// further marshallers and unmarshallers.
		super.configure(synapseConfig);
		initialize();
		log.debug("Configuration of " + this.getClass().getSimpleName() + " successful");
	}
}
