/*
 * A name/value pair written as two XML attributes and attached to alarms and events.
 */
package de.melletor.eiframe.plc.configuration.plc;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = {"name", "value"})
public class Custom {
	
	private String name = "";

	private String value = "";

	@XmlAttribute
	public String getName() {
		return name;
	}

	// Trims surrounding whitespace before storing, so " speed " is later found as "speed"; a null
	// argument throws NullPointerException.
	public void setName(String customName) {
		this.name = customName.trim();
	}

	@XmlAttribute
	public String getValue() {
		return value;
	}

	public void setValue(String customValue) {
		this.value = customValue.trim();
	}
}
