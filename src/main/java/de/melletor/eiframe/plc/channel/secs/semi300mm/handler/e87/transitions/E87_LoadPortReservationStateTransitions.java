/*
 * Pairs each load port reservation event with the LoadPortReservationState it leaves and the one
 * it enters, typed as IState. NO_STATE leads only to NOT_RESERVED, after which the port toggles
 * between NOT_RESERVED and RESERVED; the event name is copied at enum initialization.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPortReservationState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames.E87_Events_LoadPortReservationState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateTransition;

/**
 * 
 * possible transitions for LoadPortReservationState
 * 
 */
public enum E87_LoadPortReservationStateTransitions implements IReservedSECSNames, IStateTransition {
	NoState2NotReserved(E87_Events_LoadPortReservationState.NoState2NotReserved,  LoadPortReservationState.NO_STATE, LoadPortReservationState.NOT_RESERVED), 
	NotReserved2Reserved(E87_Events_LoadPortReservationState.NotReserved2Reserved, LoadPortReservationState.NOT_RESERVED, LoadPortReservationState.RESERVED), 
	/**
	 * Together with NotReserved2Reserved this forms a two-state cycle with no transition back to
	 * NO_STATE.
	 */
	Reserved2NotReserved(E87_Events_LoadPortReservationState.Reserved2NotReserved,  LoadPortReservationState.RESERVED, LoadPortReservationState.NOT_RESERVED);
		
	
	private String eventName = null;
	private IState from = null;
	private IState to = null;


	E87_LoadPortReservationStateTransitions (IReservedSECSNames event, IState from, IState to) {
		// No null check here, so a null event fails class initialization with a
		// NullPointerException.
		this.eventName = event.getName();
		this.from = from;
		this.to = to;
	}

	@Override
	public String getName() {
		return eventName;
	}

	@Override
	public IState getFrom() {
		return from;
	}

	@Override
	public IState getTo() {
		return to;
	}

}
