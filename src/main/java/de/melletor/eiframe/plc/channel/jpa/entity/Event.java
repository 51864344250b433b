/*
 * Declares an entity whose id and timestamp getters both return null.
 */
package de.melletor.eiframe.plc.channel.jpa.entity;

public class Event {

	public String getEventId() {
		return null;
	}
	
	public Object getTimeStamp() {
		return null;
	}
}
