/*
 * Root XML element holding a list of events. The constructor allocates the list, and the getter
 * re-creates it if setEvent was given null, so getEvent never returns null.
 */
package de.melletor.eiframe.plc.configuration.plc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Events {

	private List<Event> events = null;
	
	public Events() {
		events = new ArrayList<Event>();
	}
	
	public void setEvent(List<Event> events) {
		this.events = events;
	}
	
	@XmlElement
	public List<Event> getEvent() {
		if (events == null) {
			events = new ArrayList<Event>();
		}
		return events;
	}
}
