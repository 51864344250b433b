/*
 * Defines a session configuration that can be bound to XML through JAXB, inherits everything from
 * SimpleXMLConfiguration and only fixes its layer type.
 */
package de.melletor.eiframe.plc.channel.interfacea.configuration;

import de.melletor.eiframe.common.type.ELayerType;
import de.melletor.eiframe.layer.session.simplexml.SimpleXMLConfiguration;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * InterfaceA Session Configuration
 */
@XmlType
@XmlRootElement
public class InterfaceASessionConfiguration extends SimpleXMLConfiguration {


	public InterfaceASessionConfiguration() {
		// Set in the no-argument constructor, so every instance reports the session layer,
		// including one created by JAXB through this constructor.
		this.layerType = ELayerType.SESSION;
	}

}
