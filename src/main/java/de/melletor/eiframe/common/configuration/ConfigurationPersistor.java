/*
 * Converts configuration objects to and from one XML document whose root element is
 * configurations. The constructor builds a single JAXB context for all the bound classes.
 * writeConfig marshals each configuration as a child of that root and serializes the DOM to the
 * stream. readConfig reads the whole stream, parses it with DOCTYPE declarations rejected, and
 * unmarshals every child of the root with the shared unmarshaller. getConfigurationByClass then
 * picks one entry from the resulting list by exact class.
 */
package de.melletor.eiframe.common.configuration;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Marshalls and Unmarshalls {@link AbstractEIConfiguration} to/from byte[] with XML Format (DOM).
 *
 */
public class ConfigurationPersistor {
	private Logger log = null;
	private JAXBContext context = null;
	private Marshaller marshaller = null;
	private Unmarshaller unMarshaller = null;
	private List<Unmarshaller> unMarshallers = null;

	/**
	 * Binds all given classes into one context, so the marshaller and unmarshaller accept any of
	 * them. If JAXB fails, the error is only logged and fields not yet assigned stay null;
	 * currentClassAdded names the class from the per-class loop, or is null if the shared context
	 * failed.
	 */
	public ConfigurationPersistor(Class<?>[] classesToBeBound) {
		Class<?> currentClassAdded = null;
		try {
			this.log = Logger.getLogger(this.getClass());
			this.context = JAXBContext.newInstance(classesToBeBound);
			this.marshaller = this.context.createMarshaller();
			this.marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, new Boolean(true));
			this.unMarshaller = this.context.createUnmarshaller();
			this.unMarshallers = new ArrayList<Unmarshaller>();
			for (Class<?> classToCheck : classesToBeBound) {
				currentClassAdded = classToCheck;
				JAXBContext ctx = JAXBContext.newInstance(classToCheck);
				Unmarshaller unM = ctx.createUnmarshaller();
				this.unMarshallers.add(unM);
				this.log.debug("Added UnMarshaller for Configuration class " + classToCheck.getName());
			}
		} catch (JAXBException e) {
			this.log.fatal("Error creating JAXB Context for Configuration class:" + currentClassAdded, e);
		}
	}

	/**
	 * Writes already serialized bytes unchanged and leaves the stream open, unlike the list
	 * overload.
	 */
	public void writeConfig(OutputStream outStream, byte[] data) throws IOException {
		outStream.write(data);
		this.log.info("Configuration successfully written!");
	}
	
	/**
	 * An empty list still produces a document with an empty configurations root. The stream is
	 * closed after the transform, so callers cannot write to it afterwards.
	 */
	public void writeConfig(OutputStream outStream, List<AbstractEIConfiguration> configurations) throws IOException,
	InvalidConfigurationException {
		try {
			// add all configurations to one common root element
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			Document document = builder.newDocument();
			Element element = document.createElement("configurations");

			for (AbstractEIConfiguration abstractEIConfiguration : configurations) {
				marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				// Marshalling into the DOM element appends each configuration as a child, in list
				// order.
				marshaller.marshal(abstractEIConfiguration, element);
			}
			document.appendChild(element);

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			StreamResult result = new StreamResult(outStream);
			DOMSource source = new DOMSource(document);
			transformer.transform(source, result);
			outStream.close();

			this.log.info("Configuration successfully written!");

		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new InvalidConfigurationException("could not write configuration",e);
		}
	}

	/**
	 * Reads the stream byte by byte to its end without closing it; an empty stream yields an empty
	 * list instead of a parse error.
	 */
	public List<AbstractEIConfiguration> readConfig(InputStream inputStream) throws IOException,
			InvalidConfigurationException {
		List<AbstractEIConfiguration> result = new ArrayList<AbstractEIConfiguration>();
		// Read all data
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int ch;
		while ((ch = inputStream.read()) != -1) {
			baos.write(ch);
		}

		// Get byte array from ByteArrayOutputStream
		final byte[] data = baos.toByteArray();

		if (data.length > 0) {
			result = readDOM(data);
			this.log.debug("Configuration successfully read");
		}

		return result;
	}

	private List<AbstractEIConfiguration> readDOM(final byte[] data) throws IOException,
			InvalidConfigurationException {
		List<AbstractEIConfiguration> result = new ArrayList<AbstractEIConfiguration>();
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			// reject DTDs so no external entities get resolved
			domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			domFactory.setExpandEntityReferences(false);

			DocumentBuilder builder = domFactory.newDocumentBuilder();

			Document document = builder.parse(inputStream);
			XPathFactory xPathFactory = XPathFactory.newInstance();

			XPath xpath = xPathFactory.newXPath();
			// select all configuration nodes below the root node
			XPathExpression expr = xpath.compile("/configurations/*");

			// Only direct children of the root are selected, so a document with a different root
			// element yields no nodes and an empty list.
			NodeList nodes = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node currentNode = nodes.item(i);
				AbstractEIConfiguration foundConfig = null;

				// Each child must map to a bound class that extends AbstractEIConfiguration;
				// otherwise the unmarshal or cast fails and the whole read is wrapped as
				// InvalidConfigurationException.
				foundConfig = (AbstractEIConfiguration) unMarshaller.unmarshal(currentNode);
				if (foundConfig != null) {
					result.add(foundConfig);
				}
			}

			inputStream.close();
			
		} catch (Exception e) {
			throw new InvalidConfigurationException("could not read configuration",e);
		}
		return result;
	}
	
	/**
	 * Matches the exact runtime class, so subclasses of classType are not found; returns the first
	 * match, or null when there is none.
	 */
	public static <T extends AbstractEIConfiguration> T getConfigurationByClass(Class<T> classType, List<AbstractEIConfiguration> configurationList){
		T result = null;
		for (AbstractEIConfiguration abstractEIConfiguration : configurationList) {
			if(abstractEIConfiguration.getClass().equals(classType)){
				result = (T) abstractEIConfiguration;
				break;
			}
		}
		return result;
	}

}
