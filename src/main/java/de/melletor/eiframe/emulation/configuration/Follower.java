package de.melletor.eiframe.emulation.configuration;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType
public class Follower {

	private String name = "";

	/**
	 * Constructor
	 */
	public Follower() {
	}

	/**
	 * Constructor
	 * @param name
	 */
	public Follower(String name) {
		this.name = name;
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

}
