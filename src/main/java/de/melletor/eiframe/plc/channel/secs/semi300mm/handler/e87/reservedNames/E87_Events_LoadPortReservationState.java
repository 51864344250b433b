/*
 * Gives each LoadPortReservationState transition event a fixed string that getName returns;
 * E87_LoadPortReservationStateTransitions copies these names and pairs each with its from and to
 * states.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

/**
 * 
 * possible transitions for LoadPortReservationState
 * 
 */
public enum E87_Events_LoadPortReservationState implements IReservedSECSNames {
	NoState2NotReserved("LPR_1_NoState2NotReserved"), 
	NotReserved2Reserved("LPR_2_NotReserved2Reserved"), 
	Reserved2NotReserved("LPR_3_Reserved2NotReserved");

	/**
	 * Assigned only in the constructor.
	 */
	private String eventName = null;

	E87_Events_LoadPortReservationState(String eventName) {
		this.eventName = eventName;
	}

	@Override
	public String getName() {
		return eventName;
	}

}
