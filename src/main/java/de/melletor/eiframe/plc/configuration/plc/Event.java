/*
 * Describes one event by id and name, both XML attributes, plus a list of custom name/value
 * elements. Like Alarm, it creates that list lazily and finds entries by exact name.
 */
package de.melletor.eiframe.plc.configuration.plc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = {"eventID", "eventName", "custom"})
public class Event {
	
	// The id defaults to 0 and the name to empty text until set.
	private Long eventID = new Long(0);
	
	private String eventName = "";
	
	private List<Custom> customs = null;

	public void setEventID(Long eventID) {
		this.eventID = eventID;
	}
	
	@XmlAttribute
	public Long getEventID() {
		return eventID;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	
	@XmlAttribute
	public String getEventName() {
		return eventName;
	}
	
	public void setCustom(List<Custom> customs) {
		this.customs = customs;
	}
	
	@XmlElement
	public List<Custom> getCustom() {
		if (customs == null) {
			customs = new ArrayList<Custom>();
		}
		return customs;
	}

	// Returns the first custom entry whose trimmed name equals customName, or null when there is
	// no match or the list is empty.
	public Custom getCustom(String customName) {
		Custom retval = null;
		List<Custom> customs = getCustom();
		for (Custom custom : customs) {
			if (custom.getName().equals(customName)) {
				retval = custom;
				break;
			}
		}
		return retval;
	}
}
