/*
 * Translates between JAXB objects and XML bytes using one JAXB context per package, built in
 * configure from the configured class names. marshal tries each package context until one produces
 * output. unMarshal reads the bytes with StAX once per package: it unmarshals either the root
 * element or, where an event filter exists, every accepted element. Filtered elements go to the
 * registered handlers, or become parsed messages when none is registered. configure must run
 * first, since both directions read the contexts map it fills.
 */
package de.melletor.eiframe.layer.session.simpleStaxJaxbxml;

import de.melletor.eiframe.common.configuration.IConfigurable;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.exception.TranslatorException;
import de.melletor.eiframe.layer.AbstractTranslator;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.layer.session.simplexml.SimpleXMLConfiguration;
import de.melletor.eiframe.layer.session.simplexml.XMLClass;
import de.melletor.eiframe.layer.session.simplexml.XMLMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.EventFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class SimpleStaxJaxbXMLTranslator 
		extends 
			AbstractTranslator<XMLMessage, ByteMessage, SimpleXMLConfiguration> 
		implements 
			IConfigurable<SimpleXMLConfiguration> {
	
	/**
	 * Maps package name to JAXB context; HashMap iteration order, not configuration order, decides
	 * which package is tried first.
	 */
	private Map<String, JAXBContext> contexts = null;
	/**
	 * Maps package name to the StAX filter selecting elements to unmarshal; packages without an
	 * entry take the root-element path.
	 */
	private Map<String, EventFilter> filters = null;
	/**
	 * Called in insertion order for each filtered element; when empty, filtered elements are
	 * returned as messages instead.
	 */
	private List<ISimpleStaxJaxbHandler> handlers = null;
	private String lineSeparator = System.getProperty("line.separator");
	
	public SimpleStaxJaxbXMLTranslator(){
		contexts = new HashMap<>();
		filters = new HashMap<>();
		handlers = new ArrayList<>();
	}

	@Override
	public ByteMessage marshal(XMLMessage fromUpperLayer) throws TranslatorException {
		ByteMessage result = null;
		boolean isFound = false;
		List<String> parseFaults = new ArrayList<>();
		try {
			Set<String> keysPackages = contexts.keySet();
			for (String packageName : keysPackages) {										
				// Set only after a successful marshal, so the finally block builds a result only after
				// a successful attempt, and its break stops at that first success.
				isFound = false;
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	
				Object message = fromUpperLayer.getMessage();
				try{
					Marshaller marshaller = getMarshaller(packageName);									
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
		// Reached without a result when every context failed, after an IOException, or when no
		// context exists, in which case no faults are listed.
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
		List<XMLMessage> unMarshalResult = getUnMarshalResult(fromLowerLayer);
		for (XMLMessage xmlMessage : unMarshalResult) {
			addParsedMessage(xmlMessage);
		}
	}
	
	/**
	 * Unmarshals the message with the JAXB context of each configured package.
	 * If an event filter is registered for a package, every element accepted by
	 * the filter is unmarshalled and either passed to the registered handlers or,
	 * when there are none, added to the result. Without a filter the first
	 * successfully unmarshalled element is returned.
	 */
	private List<XMLMessage> getUnMarshalResult(ByteMessage fromLowerLayer) throws TranslatorException {
		// A new factory per call; external entities are disabled so the parser does not resolve
		// external resources.
		XMLInputFactory staxFactory = XMLInputFactory.newInstance();
		staxFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		List<XMLMessage> result = new ArrayList<>();
		UnmarshalException lastUnmarshalException = null;
		try {
			Set<String> packageNames = contexts.keySet();
			for (String packageName : packageNames) {
				Unmarshaller unmarshaller = getUnMarshaller(packageName);

				// Each package gets its own reader over the full byte array, because an earlier
				// attempt consumes its reader.
				XMLEventReader staxReader = staxFactory.createXMLEventReader(new ByteArrayInputStream(fromLowerLayer.getMessage()));
				EventFilter eventFilter = filters.get(packageName);
				try {
					if (eventFilter != null) {
						XMLEventReader staxFiltRd = staxFactory.createFilteredReader(staxReader, eventFilter);
						// The filtered peek skips rejected events; the loop ends when no accepted
						// event remains, so one message can yield several elements.
						while (staxFiltRd.peek() != null) {
							// Reads from the unfiltered reader so that the element's nested
							// content, which the filter rejects, still reaches JAXB.
							Object element = unmarshaller.unmarshal(staxReader);
							if(handlers.isEmpty()){
								result.add(new XMLMessage(element));								
							} else {
								try {
									for (ISimpleStaxJaxbHandler handler : handlers) {
										handler.handleXmlElement(element);
									}
								} catch (Exception e) {
									log.fatal("unhandled exception",e);				
								}
							}
						}					
					} else {
						// Without a filter the root is unmarshalled, and the first package that
						// succeeds returns at once, skipping the rest.
						if (staxReader.peek() != null) {
							Object element = unmarshaller.unmarshal(staxReader);
							result.add(new XMLMessage(element));
							return result;
						}						
					}					
				} catch (UnmarshalException e) {
					lastUnmarshalException = e;
				} 
			}
		} catch (Exception e) {
			log.error("Could not unmarshal message due to", e);
			throw new TranslatorException("");
		}
		//at this point we definitivly know that we were not able to unmarshall the incoming message to any class
		if(result.size() == 0){
			log.error("Could not find any matching translator for received message. This might have beend caused by", lastUnmarshalException);			
		}
		return result;
	}
	
	/**
	 * Prints the package part of a sample name using initialize's substring rule: ab.cc.de.fg
	 * prints ab.cc.de.
	 */
	public static void main(String[] args){
	String className = "ab.cc.de.fg";
	System.out.println(className.substring(0, className.lastIndexOf('.')));		
	}
	
	/**
	 * A class that cannot be loaded, or whose package yields no context, is logged and skipped.
	 * Several classes in one package leave one map entry.
	 */
	private void initialize(){
		List<XMLClass> classes = configuration.getJaxbClasses();		
		StringBuffer joinList = new StringBuffer();
		
		String resource = "";
		for (XMLClass xmlClass : classes) {			
			String className = xmlClass.getClassName();
			try{								
				log.debug("about to initialize JAXB for class '" + className + "'");
				Class.forName(className);
				// Everything before the last dot, so a.b.Order gives a.b; a name without a dot
				// makes substring throw, uncaught here.
				String packageName = className.substring(0, className.lastIndexOf('.'));
				log.debug("about to create JAXB context for package '" + packageName + "'");
				// This is a package context path, so JAXB needs an ObjectFactory or jaxb.index in
				// that package.
				JAXBContext context = JAXBContext.newInstance(packageName);
				log.debug("JAXB context initialized");
				contexts.put(packageName, context);
				joinList.append(className).append(lineSeparator);
			}catch(ClassNotFoundException e){
				log.error("Cannot find class='" + className + "' in classpath. Class is not marshalleable!");
				log.debug("Cannot find class='" + className + "' in classpath. Class is not marshalleable!", e);
			}catch(JAXBException e){
				log.warn("Could not create JAXB context for class '" + className + "'", e);
			} catch(IllegalArgumentException e){
				log.warn("Could not locate xsd schema as configured: " + resource);
			}
		}
		log.info("JAXB Context created for packages:"+ lineSeparator + joinList.toString());
	}

	private Marshaller getMarshaller(String packageName) throws JAXBException {
		JAXBContext jaxbContext = contexts.get(packageName);
		Marshaller marshaller = jaxbContext.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, configuration.getXmlEncoding());
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		return marshaller;
	}
	
	private Unmarshaller getUnMarshaller(String packageName) throws JAXBException, PropertyException {
		JAXBContext jaxbContext = contexts.get(packageName);
		return jaxbContext.createUnmarshaller();
	}

	/**
	 * Keeps the caller's map itself, so later setClassFilter calls put into it; a null map makes
	 * unmarshalling fail with a TranslatorException.
	 */
	public void setEventFilter(Map<String, EventFilter> filters) {
		this.filters = filters;		
	}

	public void setClassFilter(Map<String, List<Class<?>>> clazzfilters) {
		for (Entry<String, List<Class<?>>> entry : clazzfilters.entrySet()) {
			String packageName = entry.getKey();
			final List<Class<?>> clazzes = entry.getValue();
			
			EventFilter filter = new EventFilter() {
				@Override
				public boolean accept(XMLEvent event) {
					// Accepts only start elements whose local name equals a listed simple class
					// name, ignoring case and prefix: for OrderItem both orderitem and
					// ns:OrderItem match.
					if (event.isStartElement()) {
						StartElement startElement = event.asStartElement();
						String name = startElement.getName().getLocalPart();
						for (Class<?> classFilter : clazzes) {
							if (name.equalsIgnoreCase(classFilter.getSimpleName())) {
								return true;
							}
						}
					}
					return false;
				}
			};
			// Replaces any filter already set for this package.
			filters.put(packageName, filter);
		}
	}

	public void addHandler(ISimpleStaxJaxbHandler handler) {
		handlers.add(handler);		
	}

	@Override
	public void configure(SimpleXMLConfiguration synapseConfig) throws InvalidConfigurationException {
		// The configuration must be stored before initialize reads it. A second configure adds to
		// or overwrites the contexts without clearing them.
		super.configure(synapseConfig);
		initialize();
		log.debug("Configuration of " + this.getClass().getSimpleName() + " successful");
	}

}
