/*
 * Gives each LoadPortCarrierAssociationState transition event a fixed string that getName returns;
 * E87_LoadPortCarrierAssociationStateTransitions copies these names when pairing each event with
 * its states.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

/**
 * 
 * possible transitions for LoadPortCarrierAssociationState
 * 
 */
public enum E87_Events_LoadPortCarrierAssociationState implements IReservedSECSNames {
	NoState2NotAssociated("LPCA_1_NoState2Associated"), 
	NotAssociated2Associated("LPCA_2_NotAssociated2Associated"), 
	Associated2NotAssociated("LPCA_3_Associated2NotAssociated"), 
	/**
	 * Its transition constant goes from ASSOCIATED to ASSOCIATED, so it names an event with no
	 * change of state.
	 */
	Associated2Associated("LPCA_4_Associated2Associated");

	private String eventName = null;

	E87_Events_LoadPortCarrierAssociationState(String eventName) {
		this.eventName = eventName;
	}

	@Override
	public String getName() {
		return eventName;
	}

}
