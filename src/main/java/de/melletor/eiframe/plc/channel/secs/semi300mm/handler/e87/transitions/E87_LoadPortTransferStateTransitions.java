/*
 * Holds the fixed table of load port transfer state transitions that are allowed, each pairing a
 * from state, a to state and the reserved event name reported when that transition happens. The
 * event name is resolved to a string once, when each constant is built, and getName returns that
 * string instead of the constant's own name. The enum implements both IStateTransition and
 * IReservedSECSNames, so one constant serves as a state machine edge and as a named event.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPortTransferState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames.E87_Events_LoadPortTransferState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateTransition;

/**
 * Represents transitions from a state to another state of enum {@link LoadPortTransferState}.
 */
public enum E87_LoadPortTransferStateTransitions implements IReservedSECSNames, IStateTransition
{
	NoState2OutOfService(E87_Events_LoadPortTransferState.NoState2OutOfService, 		LoadPortTransferState.NO_STATE, 		LoadPortTransferState.OUT_OF_SERVICE),
	NoState2InService(E87_Events_LoadPortTransferState.NoState2InService, 				LoadPortTransferState.NO_STATE, 		LoadPortTransferState.IN_SERVICE),
	
	OutOfService2InService(E87_Events_LoadPortTransferState.OutOfService2InService, 	LoadPortTransferState.OUT_OF_SERVICE, 	LoadPortTransferState.IN_SERVICE),
																				
	/**
	 * These three constants share the InService2OutOfService event, so leaving TRANSFER_BLOCKED,
	 * READY_TO_LOAD or READY_TO_UNLOAD for OUT_OF_SERVICE reports the same event name; only
	 * getFrom tells them apart.
	 */
	TransferBlocked2OutOfService(E87_Events_LoadPortTransferState.InService2OutOfService, LoadPortTransferState.TRANSFER_BLOCKED, 	LoadPortTransferState.OUT_OF_SERVICE),
	ReadyToLoad2OutOfService(E87_Events_LoadPortTransferState.InService2OutOfService, 		LoadPortTransferState.READY_TO_LOAD, 	LoadPortTransferState.OUT_OF_SERVICE),
	ReadyToUnload2OutOfService(E87_Events_LoadPortTransferState.InService2OutOfService, 	LoadPortTransferState.READY_TO_UNLOAD, 	LoadPortTransferState.OUT_OF_SERVICE),
																				
	InService2TransferReady(E87_Events_LoadPortTransferState.InService2TransferReady, 				LoadPortTransferState.IN_SERVICE, 		LoadPortTransferState.TRANSFER_READY),
	InService2TransferBlocked(E87_Events_LoadPortTransferState.InService2TransferBlocked, 			LoadPortTransferState.IN_SERVICE, 		LoadPortTransferState.TRANSFER_BLOCKED),
	
	TransferReady2ReadyToLoad(E87_Events_LoadPortTransferState.TransferReady2ReadyToLoad, 			LoadPortTransferState.TRANSFER_READY, 		LoadPortTransferState.READY_TO_LOAD),
	TransferReady2ReadToUnload(E87_Events_LoadPortTransferState.TransferReady2ReadyToUnload, 		LoadPortTransferState.TRANSFER_READY, 		LoadPortTransferState.READY_TO_UNLOAD),
	ReadyToLoad2TransferBlocked(E87_Events_LoadPortTransferState.ReadyToLoad2TransferBlocked,		LoadPortTransferState.READY_TO_LOAD, 		LoadPortTransferState.TRANSFER_BLOCKED), 		
	ReadyToUnload2TransferBlocked(E87_Events_LoadPortTransferState.ReadyToUnload2TransferBlocked,	LoadPortTransferState.READY_TO_UNLOAD, 		LoadPortTransferState.TRANSFER_BLOCKED), 		
	TransferBlocked2ReadyToLoad(E87_Events_LoadPortTransferState.TransferBlocked2ReadyToLoad,		LoadPortTransferState.TRANSFER_BLOCKED, 	LoadPortTransferState.READY_TO_LOAD),
	TransferBlocked2ReadyToUnLoad(E87_Events_LoadPortTransferState.TransferBlocked2ReadyToUnLoad, 	LoadPortTransferState.TRANSFER_BLOCKED, 	LoadPortTransferState.READY_TO_UNLOAD), 		
	TransferBlocked2TransferReady(E87_Events_LoadPortTransferState.TransferBlocked2TransferReady,	LoadPortTransferState.TRANSFER_BLOCKED, 	LoadPortTransferState.TRANSFER_READY);
	
	/**
	 * Stores the resolved event string rather than the event constant, so getName yields that
	 * event's name; for example, NoState2OutOfService reports
	 * E87_Events_LoadPortTransferState.NoState2OutOfService.getName(), not its own identifier.
	 */
	private String eventName;
	private LoadPortTransferState from;
	private LoadPortTransferState to;
	
	E87_LoadPortTransferStateTransitions(IReservedSECSNames eventName, LoadPortTransferState from, LoadPortTransferState to)
	{
		// This runs during enum class initialization, so a null event argument would throw
		// NullPointerException there and leave the whole enum unusable.
		this.eventName = eventName.getName();
		this.from = from;
		this.to = to;	
	}
	
	@Override
	public LoadPortTransferState getFrom()
	{
		return from;
	}

	@Override
	public LoadPortTransferState getTo()
	{
		return to;
	}

	@Override
	public String getName()
	{
		return eventName;
	}
}
