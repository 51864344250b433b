/*
 * Alarm of an emulated equipment that JAXB writes as a root element, with id, state, set and text
 * as attributes. XMLMessageFactory.getAlarm fills it through the setters.
 */
package de.melletor.eiframe.emulation.message;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Alarm of an emulated equipment.
 */
@XmlRootElement
public class Alarm {

	private long id = 0;
	private long state = 0;
	private boolean set = false;
	private String text = "";

	/**
	 * Constructor
	 */
	public Alarm() {
	}

	public void setId(long id) {
		this.id = id;
	}

	@XmlAttribute
	public long getId() {
		return id;
	}

	public void setState(long state) {
		this.state = state;
	}

	@XmlAttribute
	public long getState() {
		return state;
	}

	public void setSet(boolean set) {
		this.set = set;
	}

	@XmlAttribute
	public boolean isSet() {
		return set;
	}

	public void setText(String text) {
		this.text = text;
	}

	@XmlAttribute
	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		// State is left out, so alarms that differ only in state print the same, e.g. "Alarm 7
		// set=true Door open".
		return "Alarm " + id + " set=" + set + " " + text;
	}
}
