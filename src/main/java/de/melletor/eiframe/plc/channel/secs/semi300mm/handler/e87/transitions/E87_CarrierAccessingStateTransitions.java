/*
 * Pairs each carrier accessing event with the CarrierAccessingState it leaves and the one it
 * enters, forming the chain NO_STATE, NOT_ACCESSED, IN_ACCESS, then either CARRIER_COMPLETE or
 * CARRIER_STOPPED. No constant here leaves either final state. getFrom and getTo narrow the return
 * type to CarrierAccessingState, so callers get the concrete state without a cast.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierAccessingState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames.E87_Events_CarrierAccessingState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateTransition;

/**
 * 
 * possible transitions of CarrierAccessingState
 * 
 */
public enum E87_CarrierAccessingStateTransitions implements IReservedSECSNames, IStateTransition {
	NoState2NotAccessed(
			E87_Events_CarrierAccessingState.NoState2NotAccessed,
			CarrierAccessingState.NO_STATE, 
			CarrierAccessingState.NOT_ACCESSED), 
	NotAccessed2InAccess(
			E87_Events_CarrierAccessingState.NotAccessed2InAccess, 
			CarrierAccessingState.NOT_ACCESSED,
			CarrierAccessingState.IN_ACCESS), 
	InAccess2CarrierComplete(
			E87_Events_CarrierAccessingState.InAccess2CarrierComplete, 
			CarrierAccessingState.IN_ACCESS,
			CarrierAccessingState.CARRIER_COMPLETE), 
	InAccess2CarrierStopped(
			E87_Events_CarrierAccessingState.InAccess2CarrierStopped, 
			CarrierAccessingState.IN_ACCESS,
			CarrierAccessingState.CARRIER_STOPPED);

	/**
	 * Stays null when the constructor receives a null event; every constant listed passes a
	 * non-null one.
	 */
	private String eventName = null;
	private CarrierAccessingState from = null;
	private CarrierAccessingState to = null;

	@Override
	public String getName() {
		return eventName;
	}

	@Override
	public CarrierAccessingState getFrom() {
		return from;
	}

	@Override
	public CarrierAccessingState getTo() {
		return to;	
	}

	
	/**
	 * the event may be null, in which case no event name is set
	 */
	E87_CarrierAccessingStateTransitions(IReservedSECSNames event, CarrierAccessingState from, CarrierAccessingState to) {
		// Skipping the call avoids a NullPointerException for a null event; getName then returns
		// null.
		if (event!=null){
			this.eventName = event.getName();
		}
		this.from = from;
		this.to = to;
	}
	
	
}
