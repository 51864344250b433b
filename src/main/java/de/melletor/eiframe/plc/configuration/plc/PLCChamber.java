/*
 * One chamber of the PLC configuration: its name, id and offset are XML attributes, and its
 * alarms, variables, events and remote commands are nested elements. The constructor creates all
 * four containers, so a fresh chamber serializes with empty groups. Unlike the lazy list getters
 * elsewhere, these getters return null if a setter was given null.
 */
package de.melletor.eiframe.plc.configuration.plc;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
public class PLCChamber {

	private Alarms alarms = null;

	private Variables variables = null;

	private Events events = null;

	private RemoteCommands commands = null;
	
	private String chamberName = "";

	/**
	 * The id and offset both start at 0; PLCConfiguration.getChamber looks chambers up by this id.
	 */
	private Long chamberID = new Long(0);

	private Long offset = new Long(0);
	
	public PLCChamber() {
		alarms = new Alarms();
		variables = new Variables();
		events = new Events();
		commands = new RemoteCommands();
	}
	
	@XmlElement
	public Alarms getAlarms() {
		return alarms;
	}

	public void setAlarms(Alarms alarms) {
		this.alarms = alarms;
	}

	public void setVariables(Variables variables) {
		this.variables = variables;
	}
	
	@XmlElement
	public Variables getVariables() {
		return variables;
	}

	public void setEvents(Events events) {
		this.events = events;
	}

	@XmlElement
	public Events getEvents() {
		return events;
	}

	public void setCommands(RemoteCommands commands) {
		this.commands = commands;
	}
	
	@XmlElement
	public RemoteCommands getCommands() {
		return commands;
	}

	public void setChamberName(String chamberName) {
		this.chamberName = chamberName;
	}
	
	@XmlAttribute
	public String getChamberName() {
		return chamberName;
	}
	
	public void setChamberID(Long chamberID) {
		this.chamberID = chamberID;
	}

	@XmlAttribute
	public Long getChamberID() {
		return chamberID;
	}

	public void setOffset(Long offset) {
		this.offset = offset;
	}

	@XmlAttribute
	public Long getOffset() {
		return offset;
	}
}
