/*
 * Lists the two moves a substrate location can make, between UNOCCUPIED and OCCUPIED, and pairs
 * each with the name of the event that reports it. The constructor reads the event's name once, so
 * getName returns that name while getFrom and getTo give the two endpoint states through
 * IStateTransition.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.transitions;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.SubstrateLocationState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.reservedNames.E90_Events_SubstrateLocationState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateTransition;

public enum E90_SubstrateLocationTransitions  implements IReservedSECSNames, IStateTransition {

	Unoccupied2Occupied(E90_Events_SubstrateLocationState.Unoccupied2Occupied, SubstrateLocationState.UNOCCUPIED, SubstrateLocationState.OCCUPIED),
	Occupied2Unoccupied(E90_Events_SubstrateLocationState.Occupied2Unoccupied, SubstrateLocationState.OCCUPIED, SubstrateLocationState.UNOCCUPIED);	
	
	private String eventName;
	private SubstrateLocationState from;
	private SubstrateLocationState to;
	

	@Override
	public String getName() {
		return eventName;
	}
	
	@Override
	public SubstrateLocationState getFrom() {
		return from;
	}

	@Override
	public SubstrateLocationState getTo() {
		return to;
	}	
	
	/**
	 * The event is only read for its name here, so a null event fails at enum initialisation.
	 */
	E90_SubstrateLocationTransitions(IReservedSECSNames event, SubstrateLocationState from, SubstrateLocationState to){
		this.eventName = event.getName();
		this.from = from;
		this.to = to;
	}
}
