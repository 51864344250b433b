/*
 * The two roles one end of a SECS connection can take, bound as an XML type.
 */
package de.melletor.eiframe.configuration.secs;

import javax.xml.bind.annotation.XmlType;

@XmlType
public enum EntityType {
	HOST,
	EQUIPMENT;
}
