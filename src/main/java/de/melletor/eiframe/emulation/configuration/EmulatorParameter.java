package de.melletor.eiframe.emulation.configuration;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType
public class EmulatorParameter {

	private String name = "";
	private String value = "";

	/**
	 * Constructor
	 */
	public EmulatorParameter() {
	}

	/**
	 * @return name
	 */
	@XmlAttribute
	public String getName() {
		return name;
	}

	/**
	 * Sets the name
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return value
	 */
	@XmlAttribute
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}

}
