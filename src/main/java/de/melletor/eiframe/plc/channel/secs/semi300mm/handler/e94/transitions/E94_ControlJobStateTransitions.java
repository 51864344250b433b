/*
 * Lists the allowed control job state transitions for a simple state machine. Each constant pairs
 * a source and a target CtrlJobState with the event name taken from the matching
 * E94_Events_ControlJobState constant. getFrom and getTo return the pair, and getName returns the
 * event name.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e94.transitions;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob.CtrlJobState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e94.reservedNames.E94_Events_ControlJobState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateTransition;

public enum E94_ControlJobStateTransitions implements IReservedSECSNames, IStateTransition {
	NoState2Queued(E94_Events_ControlJobState.NoState2Queued, 	CtrlJobState.NO_STATE,CtrlJobState.QUEUED),
	Queued2NoState(E94_Events_ControlJobState.Queued2NoState, 	CtrlJobState.QUEUED, CtrlJobState.NO_STATE),
	Queued2Selected(E94_Events_ControlJobState.Queued2Selected, CtrlJobState.QUEUED, CtrlJobState.SELECTED),
	Selected2Queued(E94_Events_ControlJobState.Selected2Queued, CtrlJobState.SELECTED, CtrlJobState.QUEUED),
	
	/**
	 * From SELECTED a job either starts executing directly or first waits for a start.
	 * WAITING_FOR_START leads only to EXECUTING.
	 */
	Selected2Executing(E94_Events_ControlJobState.Selected2Executing, 				CtrlJobState.SELECTED, 			CtrlJobState.EXECUTING),
	Selected2WaitingForStart(E94_Events_ControlJobState.Selected2WaitingForStart, 	CtrlJobState.SELECTED, 			CtrlJobState.WAITING_FOR_START),
	WaitingForStart2Executing(E94_Events_ControlJobState.WaitingForStart2Executing, CtrlJobState.WAITING_FOR_START, CtrlJobState.EXECUTING),
	
	Executing2Paused(E94_Events_ControlJobState.Executing2Paused, 					CtrlJobState.EXECUTING, 		CtrlJobState.PAUSED),
	Paused2Executing(E94_Events_ControlJobState.Paused2Executing, 					CtrlJobState.PAUSED, 			CtrlJobState.EXECUTING),
	
	/**
	 * In this table COMPLETED is reached only from EXECUTING and leads only to NO_STATE.
	 */
	Executing2Completed(E94_Events_ControlJobState.Executing2Completed,				CtrlJobState.EXECUTING,			CtrlJobState.COMPLETED),
	Completed2NoState(E94_Events_ControlJobState.Completed2NoState, CtrlJobState.COMPLETED, CtrlJobState.NO_STATE);

	private String eventName;
	private CtrlJobState from;
	private CtrlJobState to;
	
	@Override
	public String getName() {
		return eventName;
	}

	@Override
	public CtrlJobState getFrom() {
		return from;
	}

	@Override
	public CtrlJobState getTo() {
		return to;
	}
	
	/**
	 * The event name string is copied out of the event constant when the enum loads, so later
	 * lookups use the stored string rather than the event constant.
	 */
	private E94_ControlJobStateTransitions(IReservedSECSNames event, CtrlJobState from, CtrlJobState to){
		this.eventName=event.getName();
		this.from=from;
		this.to=to;
	}
}
