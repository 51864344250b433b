package de.melletor.eiframe.emulation.message;

import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Event of an emulated equipment, e.g. a processed material, with its named values as text.
 */
@XmlRootElement
public class Event {

	private String name = "";
	private Map<String, String> values = new TreeMap<>();

	/**
	 * Constructor
	 */
	public Event() {
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute
	public String getName() {
		return name;
	}

	public void setValues(Map<String, String> values) {
		this.values = values;
	}

	public Map<String, String> getValues() {
		return values;
	}

	@Override
	public String toString() {
		return "Event " + name + " " + values;
	}
}
