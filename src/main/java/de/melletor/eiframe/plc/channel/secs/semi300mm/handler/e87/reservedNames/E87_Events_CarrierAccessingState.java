/*
 * Gives each CarrierAccessingState transition event a fixed string that getName returns;
 * E87_CarrierAccessingStateTransitions reads these names once, while building its constants, and
 * stores them.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

/**
 * 
 * possible transitions for 
 * - CarrierAccessingState
 * 
 */
public enum E87_Events_CarrierAccessingState implements IReservedSECSNames {
	NoState2NotAccessed("CA_17_NoState2NotAccessed"),
	NotAccessed2InAccess("CA_18_NotAccessed2InAccess"), 
	InAccess2CarrierComplete("CA_19_InAccess2CarrierComplete"), 
	InAccess2CarrierStopped("CA_20_InAccess2CarrierStopped");

	

	/**
	 * Set once by the constructor and never reassigned afterward.
	 */
	private String eventName = null;

	E87_Events_CarrierAccessingState(String eventName) {
		this.eventName = eventName;
	}

	@Override
	public String getName() {
		return eventName;
	}

}
