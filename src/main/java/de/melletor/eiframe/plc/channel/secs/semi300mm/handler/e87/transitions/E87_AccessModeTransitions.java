/*
 * Pairs each AccessMode transition event with its from and to states. The constructor copies the
 * event's name at enum initialization, so getName returns the same string as the matching
 * E87_Events_AccessMode constant, while getFrom and getTo return the stored AccessMode values
 * typed as IState. NO_STATE appears only as a source here, never as a target.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.AccessMode;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames.E87_Events_AccessMode;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateTransition;

/**
 * 
 * possible transitions for AccessMode
 * 
 */
public enum E87_AccessModeTransitions implements IReservedSECSNames, IStateTransition {
	NoState2Auto(E87_Events_AccessMode.NoState2Auto, AccessMode.NO_STATE, AccessMode.AUTO), 
	NoState2Manual(E87_Events_AccessMode.NoState2Manual,  AccessMode.NO_STATE, AccessMode.MANUAL), 
	Manual2Auto(E87_Events_AccessMode.Manual2Auto, AccessMode.MANUAL, AccessMode.AUTO), 
	Auto2Manual(E87_Events_AccessMode.Auto2Manual, AccessMode.AUTO, AccessMode.MANUAL);

	
	private String eventName = null;
	private IState from = null;
	private IState to = null;


	/**
	 * Calls getName on the event without a null check, so a null event would throw a
	 * NullPointerException during class initialization.
	 */
	E87_AccessModeTransitions (IReservedSECSNames event, IState from, IState to) {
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
