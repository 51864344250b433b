/*
 * Lists the TCP connection roles a configuration can name, bound by JAXB to the same strings in
 * XML.
 */
package de.melletor.eiframe.layer.communication.tcp;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum(String.class)
public enum EConnectionMode {
	@XmlEnumValue(value = "CLIENT")
	CLIENT,
	@XmlEnumValue(value = "SERVER")
	SERVER,
	@XmlEnumValue(value = "ALTERNATING")
	ALTERNATING;
}
