/*
 * Lists the substrate ID reading transitions with their reporting event names. An ID goes from
 * NO_STATE to NOT_CONFIRMED. From there it is confirmed either directly or by way of
 * WAITING_FOR_HOST, where the host's answer leads to CONFIRMED or CONFIRMATION_FAILED. Neither of
 * those two states is a from state here, so both end the sequence.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.transitions;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.SubstrateReadingState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.reservedNames.E90_Events_SubstrateIDState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateTransition;

public enum E90_SubstrateReadingTransitions implements IReservedSECSNames, IStateTransition {	

	NoState2NotConfirmed(E90_Events_SubstrateIDState.NoState2NotConfirmed, SubstrateReadingState.NO_STATE, SubstrateReadingState.NOT_CONFIRMED),
	NotConfirmed2Confirmed(E90_Events_SubstrateIDState.NotConfirmed2Confirmed, SubstrateReadingState.NOT_CONFIRMED, SubstrateReadingState.CONFIRMED),
	
	/**
	 * This branch, taken when the reading is not confirmed locally, is the only way into
	 * WAITING_FOR_HOST.
	 */
	NotConfirmed2WaitingForHost(E90_Events_SubstrateIDState.NotConfirmed2WaitingForHost, SubstrateReadingState.NOT_CONFIRMED, SubstrateReadingState.WAITING_FOR_HOST),	
	
	WaitingForHost2Confirmed(E90_Events_SubstrateIDState.WaitingForHost2Confirmed, SubstrateReadingState.WAITING_FOR_HOST, SubstrateReadingState.CONFIRMED),
	WaitingForHost2ConfirmationFailed(E90_Events_SubstrateIDState.WaitingForHost2ConfirmationFailed, SubstrateReadingState.WAITING_FOR_HOST, SubstrateReadingState.CONFIRMATION_FAILED);
	
	private String eventName;
	private SubstrateReadingState from;
	private SubstrateReadingState to;
	

	@Override
	public String getName(){
		return eventName;
	}
	
	@Override
	public SubstrateReadingState getFrom() {
		return from;
	}

	@Override
	public SubstrateReadingState getTo() {
		return to;
	}

	/**
	 * This copies the event name once at class initialisation, which makes each entry's name
	 * fixed.
	 */
	E90_SubstrateReadingTransitions(IReservedSECSNames event, SubstrateReadingState from, SubstrateReadingState to){
		this.eventName = event.getName();
		this.from = from;
		this.to = to;
	}		
}
