/*
 * Lists the substrate transport transitions among AT_SOURCE, AT_WORK and AT_DESTINATION, each with
 * the event name that reports it. NO_STATE occurs only as the starting point, leading to
 * AT_SOURCE. AT_WORK can move to any of the three locations, including itself, and AT_DESTINATION
 * can go back to AT_WORK or AT_SOURCE. AT_SOURCE can move only to AT_WORK. Each entry stores its
 * event name and endpoints in its constructor for the getters.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.transitions;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.SubstrateTransportState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.reservedNames.E90_Events_SubstrateTransportState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateTransition;

public enum E90_SubstrateTransportStateTransitions implements IReservedSECSNames, IStateTransition {	

	NoState2AtSource(E90_Events_SubstrateTransportState.NoState2AtSource, SubstrateTransportState.NO_STATE, SubstrateTransportState.AT_SOURCE),
	AtSource2AtWork(E90_Events_SubstrateTransportState.AtSource2AtWork, SubstrateTransportState.AT_SOURCE, SubstrateTransportState.AT_WORK),
	AtWork2AtSource(E90_Events_SubstrateTransportState.AtWork2AtSource, SubstrateTransportState.AT_WORK, SubstrateTransportState.AT_SOURCE),
	/**
	 * The from state and to state are equal here, so a change from AT_WORK to AT_WORK matches this
	 * entry and produces its own event.
	 */
	AtWork2AtWork(E90_Events_SubstrateTransportState.AtWork2AtWork, SubstrateTransportState.AT_WORK, SubstrateTransportState.AT_WORK),
	AtWork2AtDestination(E90_Events_SubstrateTransportState.AtWork2AtDestination, SubstrateTransportState.AT_WORK, SubstrateTransportState.AT_DESTINATION),
	AtDestination2AtWork(E90_Events_SubstrateTransportState.AtDestination2AtWork, SubstrateTransportState.AT_DESTINATION, SubstrateTransportState.AT_WORK),
	/**
	 * With this entry, AT_SOURCE can be reached directly from AT_DESTINATION without passing
	 * through AT_WORK.
	 */
	AtDestination2AtSource(E90_Events_SubstrateTransportState.AtDestination2AtSource, SubstrateTransportState.AT_DESTINATION, SubstrateTransportState.AT_SOURCE);

	private String eventName;
	private SubstrateTransportState from;
	private SubstrateTransportState to;

	@Override
	public String getName(){
		return eventName;
	}

	@Override
	public SubstrateTransportState getFrom() {
		return from;
	}

	@Override
	public SubstrateTransportState getTo() {
		return to;
	}

	E90_SubstrateTransportStateTransitions(IReservedSECSNames event, SubstrateTransportState from, SubstrateTransportState to){
		this.eventName = event.getName();
		this.from = from;
		this.to = to;
	}		
}
