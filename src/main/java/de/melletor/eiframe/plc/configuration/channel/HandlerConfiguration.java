/*
 * JAXB type carrying a single handler class name for XML binding.
 */
package de.melletor.eiframe.plc.configuration.channel;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType
public class HandlerConfiguration {
	String	handlerClassName;
	
	/**
	 * Annotating the getter maps the name to an XML attribute, not an element.
	 */
	@XmlAttribute
	public String getHandlerClassName() {
		return handlerClassName;
	}
	
	public void setHandlerClassName(String handlerClassName) {
		this.handlerClassName = handlerClassName;
	}
	
}
