/*
 * Gives each AccessMode transition event a fixed string, returned by getName;
 * E87_AccessModeTransitions copies it when pairing events with states.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

/**
 * 
 * possible transitions for AccessMode
 * 
 */
public enum E87_Events_AccessMode implements IReservedSECSNames {
	/**
	 * Shares the AM_1 prefix with the next constant; only the suffix tells them apart.
	 */
	NoState2Auto("AM_1_NoState2Auto"), 
	NoState2Manual("AM_1_NoState2Manual"), 
	Manual2Auto("AM_2_Manual2Auto"), 
	Auto2Manual("AM_3_Auto2Manual");

	private String eventName = null;

	E87_Events_AccessMode(String eventName) {
		this.eventName = eventName;
	}

	@Override
	public String getName() {
		return eventName;
	}

}
