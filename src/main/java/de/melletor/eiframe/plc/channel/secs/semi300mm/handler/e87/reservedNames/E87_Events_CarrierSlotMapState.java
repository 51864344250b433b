/*
 * Gives each carrier slot map transition event a fixed string that getName returns;
 * E87_CarrierSlotMapStateTransitions copies each name into the constant with the same identifier,
 * alongside its from and to states.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

/**
 * 
 * possible transitions for carrier slot map status
 * 
 */
public enum E87_Events_CarrierSlotMapState implements IReservedSECSNames {

	NoState2SlotMapNotRead("CSM_12_NoState2SlotMapNotRead"),  
	SlotMapNotRead2SlotMapVerificationOk("CSM_13_SlotMapNotRead2SlotMapVerificationOk"),
	SlotMapNotRead2WaitingForHost("CSM_14_SlotMapNotRead2WaitingForHost"), 
	WaitingForHost2SlotMapVerificationOk("CSM_15_WaitingForHost2SlotMapVerificationOk"), 
	WaitingForHost2SlotMapVerificationFail("CSM_16_WaitingForHost2SlotMapVerificationFail");

	/**
	 * Holds the string passed to the constructor; getName hands it back unchanged.
	 */
	private String eventName = null;

	E87_Events_CarrierSlotMapState(String eventName) {
		this.eventName = eventName;
	}

	@Override
	public String getName() {
		return eventName;
	}

}
