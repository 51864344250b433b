/*
 * Session layer that converts between XML message objects and byte messages by delegating to a
 * SimpleStaxJaxbXMLTranslator created in its constructor. The setters cast the inherited
 * translator field and forward filters and handlers to it. getProtocol yields null and start does
 * nothing.
 */
package de.melletor.eiframe.layer.session.simpleStaxJaxbxml;

import de.melletor.eiframe.layer.AbstractLayer;
import de.melletor.eiframe.layer.AbstractProtocol;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.layer.session.simplexml.SimpleXMLConfiguration;
import de.melletor.eiframe.layer.session.simplexml.XMLMessage;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

import java.util.List;
import java.util.Map;

import javax.xml.stream.EventFilter;

public class SimpleStaxJaxbXMLLayer extends AbstractLayer<XMLMessage, ByteMessage, SimpleXMLConfiguration> {

	public SimpleStaxJaxbXMLLayer() {
		super(false, false);
		translator = new SimpleStaxJaxbXMLTranslator();
	}

	/**
	 * Replaces the translator's whole filter map, so class filters added earlier are lost; call
	 * setClassFilter afterwards to add filters to the given map.
	 */
	public void setEventFilter(Map<String, EventFilter> filters) {
		((SimpleStaxJaxbXMLTranslator)translator).setEventFilter(filters);
	}

	public void setClassFilter(Map<String, List<Class<?>>> clazzfilters) {
		((SimpleStaxJaxbXMLTranslator)translator).setClassFilter(clazzfilters);
	}

	public void addHandler(ISimpleStaxJaxbHandler handler) {
		((SimpleStaxJaxbXMLTranslator)translator).addHandler(handler);
	}

	@Override
	public AbstractProtocol<DCPMessage, ByteMessage, DCPSessionConfiguration> getProtocol() {
		return null;
	}

	@Override
	public void start() throws IllegalThreadStateException {}
}
