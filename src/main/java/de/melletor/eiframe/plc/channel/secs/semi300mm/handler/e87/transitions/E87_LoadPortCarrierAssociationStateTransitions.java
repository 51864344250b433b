/*
 * Pairs each load port carrier association event with the LoadPortCarrierAssociationState it
 * leaves and the one it enters, typed as IState. After the start from NO_STATE to NOT_ASSOCIATED,
 * the port moves between NOT_ASSOCIATED and ASSOCIATED, and can also go from ASSOCIATED to
 * ASSOCIATED again. The event name is copied once at enum initialization.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPortCarrierAssociationState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames.E87_Events_LoadPortCarrierAssociationState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateTransition;

/**
 * 
 * possible transitions for LoadPortCarrierAssociationState
 * 
 */
public enum E87_LoadPortCarrierAssociationStateTransitions implements IReservedSECSNames, IStateTransition {
	NoState2NotAssociated(E87_Events_LoadPortCarrierAssociationState.NoState2NotAssociated,  LoadPortCarrierAssociationState.NO_STATE, LoadPortCarrierAssociationState.NOT_ASSOCIATED), 
	NotAssociated2Associated(E87_Events_LoadPortCarrierAssociationState.NotAssociated2Associated, LoadPortCarrierAssociationState.NOT_ASSOCIATED, LoadPortCarrierAssociationState.ASSOCIATED), 
	Associated2NotAssociated(E87_Events_LoadPortCarrierAssociationState.Associated2NotAssociated,  LoadPortCarrierAssociationState.ASSOCIATED, LoadPortCarrierAssociationState.NOT_ASSOCIATED), 
	/**
	 * From and to are the same state, so this constant records an event without a change of state
	 * value.
	 */
	Associated2Associated(E87_Events_LoadPortCarrierAssociationState.Associated2Associated, LoadPortCarrierAssociationState.ASSOCIATED, LoadPortCarrierAssociationState.ASSOCIATED);

	private String eventName = null;
	private IState from = null;
	private IState to = null;



	E87_LoadPortCarrierAssociationStateTransitions(IReservedSECSNames event, IState from,IState to) {
		// Unguarded call: a null event fails class initialization with a NullPointerException.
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
