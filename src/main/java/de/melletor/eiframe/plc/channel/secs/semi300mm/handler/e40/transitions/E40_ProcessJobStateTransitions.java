package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e40.transitions;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob.PRJobState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e40.reservedNames.E40_Events_ProcessJobState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateTransition;

/**
 * E40 ProcessJob state transitions, each with its source state, target state
 * and the event reported for it.
 */
public enum E40_ProcessJobStateTransitions implements IReservedSECSNames, IStateTransition
{
	// PJ_1 NoState --> Queued
	NoState2Queued(E40_Events_ProcessJobState.NoState2Queued, PRJobState.NO_STATE, PRJobState.QUEUED),
	// PJ_2 Queued --> SettingUp
	Queued2SettingUp(E40_Events_ProcessJobState.Queued2SettingUp, PRJobState.QUEUED, PRJobState.SETTING_UP),
	// PJ_3 SettingUp -- > WaitingForStart
	SettingUp2WaitingForStart(E40_Events_ProcessJobState.SettingUp2WaitingForStart, PRJobState.SETTING_UP, PRJobState.WAITING_FOR_START),
	// PJ_4 SettingUp --> Processing
	SettingUp2Processing(E40_Events_ProcessJobState.SettingUp2Processing, PRJobState.SETTING_UP, PRJobState.PROCESSING),
	// PJ_5 WaitingForStart --> Processing
	WaitingForStart2Processing(E40_Events_ProcessJobState.WaitingForStart2Processing, PRJobState.WAITING_FOR_START, PRJobState.PROCESSING),
	// PJ_6 Processing --> ProcessComplete
	Processing2ProcessComplete(E40_Events_ProcessJobState.Processing2ProcessComplete, PRJobState.PROCESSING, PRJobState.PROCESS_COMPLETE),
	// PJ_7 Process Complete --> no state
	ProcessComplete2NoState(E40_Events_ProcessJobState.ProcessComplete2NoState, PRJobState.PROCESS_COMPLETE, PRJobState.NO_STATE),
	
	// PJ_8 SettingUp --> Pausing
	SettingUp2Pausing(E40_Events_ProcessJobState.Executing2Pausing, PRJobState.SETTING_UP, PRJobState.PAUSING),
	// PJ_8 WaitingForStart --> Pausing
	WaitingForStart2Pausing(E40_Events_ProcessJobState.Executing2Pausing, PRJobState.WAITING_FOR_START, PRJobState.PAUSING),
	// PJ_8 Processing --> Pausing
	Processing2Pausing(E40_Events_ProcessJobState.Executing2Pausing, PRJobState.PROCESSING, PRJobState.PAUSING),
	// PJ_8 ProcessComplete --> Pausing
	ProcessComplete2Pausing(E40_Events_ProcessJobState.Executing2Pausing, PRJobState.PROCESS_COMPLETE, PRJobState.PAUSING),
	// PJ_9 Pausing --> Paused
	Pausing2Paused(E40_Events_ProcessJobState.Pausing2Paused, PRJobState.PAUSING, PRJobState.PAUSED),
	// PJ_10 Pausing --> SettingUp
	Pausing2SettingUp(E40_Events_ProcessJobState.Pause2Executing, PRJobState.PAUSING, PRJobState.SETTING_UP),
	// PJ_10 Pausing --> WaitingForStart
	Pausing2WaitingForStart(E40_Events_ProcessJobState.Pause2Executing, PRJobState.PAUSING, PRJobState.WAITING_FOR_START),
	// PJ_10 Pausing --> Processing
	Pausing2Processing(E40_Events_ProcessJobState.Pause2Executing, PRJobState.PAUSING, PRJobState.PROCESSING),
	// PJ_10 Pausing --> ProcessComplete
	Pausing2ProcessComplete(E40_Events_ProcessJobState.Pause2Executing, PRJobState.PAUSING, PRJobState.PROCESS_COMPLETE),	
	// PJ_10 Paused --> SettingUp
	Paused2SettingUp(E40_Events_ProcessJobState.Pause2Executing, PRJobState.PAUSED, PRJobState.SETTING_UP),
	// PJ_10 Paused --> WaitingForStart
	Paused2WaitingForStart(E40_Events_ProcessJobState.Pause2Executing, PRJobState.PAUSED, PRJobState.WAITING_FOR_START),
	// PJ_10 Paused --> Processing
	Paused2Processing(E40_Events_ProcessJobState.Pause2Executing, PRJobState.PAUSED, PRJobState.PROCESSING),
	// PJ_10 Paused --> ProcessComplete
	Paused2ProcessComplete(E40_Events_ProcessJobState.Pause2Executing, PRJobState.PAUSED, PRJobState.PROCESS_COMPLETE),	
	
	// PJ_11 SetingUp --> Stopping
	SetingUp2Stopping(E40_Events_ProcessJobState.Executing2Stopping, PRJobState.SETTING_UP, PRJobState.STOPPING),
	// PJ_11 WaitingForStart --> Stopping
	WaitingForStart2Stopping(E40_Events_ProcessJobState.Executing2Stopping, PRJobState.WAITING_FOR_START, PRJobState.STOPPING),
	// PJ_11 Processing --> Stopping
	Processing2Stopping(E40_Events_ProcessJobState.Executing2Stopping, PRJobState.PROCESSING, PRJobState.STOPPING),
	// PJ_11 ProcessComplete --> Stopping
	ProcessComplete2Stopping(E40_Events_ProcessJobState.Executing2Stopping, PRJobState.PROCESS_COMPLETE, PRJobState.STOPPING),
	// PJ_12 Pausing --> Stopping
	Pausing2Stopping(E40_Events_ProcessJobState.Pause2Stopping, PRJobState.PAUSING, PRJobState.STOPPING),
	// PJ_12 Paused --> Stopping
	Paused2Stopping(E40_Events_ProcessJobState.Pause2Stopping, PRJobState.PAUSED, PRJobState.STOPPING),
	
	// PJ_13 SettingUp --> Aborting
	SettingUp2Aborting(E40_Events_ProcessJobState.Executing2Aborting, PRJobState.SETTING_UP, PRJobState.ABORTING),
	// PJ_13 WaitingForStart --> Aborting
	WaitingForStart2Aborting(E40_Events_ProcessJobState.Executing2Aborting, PRJobState.WAITING_FOR_START, PRJobState.ABORTING),
	// PJ_13 Processing --> Aborting
	Processing2Aborting(E40_Events_ProcessJobState.Executing2Aborting, PRJobState.PROCESSING, PRJobState.ABORTING),
	// PJ_13 ProcessComplete --> Aborting
	ProcessComplete2Aborting(E40_Events_ProcessJobState.Executing2Aborting, PRJobState.PROCESS_COMPLETE, PRJobState.ABORTING),
	// PJ_14 Stopping --> Aborting
	Stopping2Aborting(E40_Events_ProcessJobState.Stopping2Aborting, PRJobState.STOPPING, PRJobState.ABORTING),
	// PJ_15 Pausing --> Aborting
	Pausing2Aborting(E40_Events_ProcessJobState.Pause2Aborting, PRJobState.PAUSING, PRJobState.ABORTING),
	// PJ_15 Paused --> Aborting
	Paused2Aborting(E40_Events_ProcessJobState.Pause2Aborting, PRJobState.PAUSED, PRJobState.ABORTING),
	
	// PJ_16 Aborting --> no state
	Aborting2NoState(E40_Events_ProcessJobState.Aborting2NoState, PRJobState.ABORTING, PRJobState.NO_STATE),
	// PJ_17 Stopping --> no state
	Stopping2NoState(E40_Events_ProcessJobState.Stopping2NoState, PRJobState.STOPPING, PRJobState.NO_STATE),
	// PJ_18 Queued --> no state
	Queued2NoState(E40_Events_ProcessJobState.Queued2NoState, PRJobState.QUEUED, PRJobState.NO_STATE);

	/**
	 * This is copied from the event at construction, so several transitions share one name. For
	 * example, "PJ_8_Executing2Pausing" is used by four of them. Only from and to tell these
	 * transitions apart.
	 */
	private String eventName;
	private IState from;
	private IState to;
	
	/**
	 * Only the event's name is kept. Any IReservedSECSNames is accepted, but every entry here
	 * passes an E40_Events_ProcessJobState.
	 */
	private E40_ProcessJobStateTransitions(IReservedSECSNames event, IState from, IState to)
	{
		this.eventName = event.getName();
		this.from = from;
		this.to = to;
	}

	/**
	 * This is not unique across constants: the PJ_8, PJ_10 to PJ_13 and PJ_15 entries each repeat
	 * an event name. Anything keyed by this value alone would merge those transitions.
	 */
	@Override
	public String getName()
	{
		return eventName;
	}

	/**
	 * These are PRJobState values held as IState. In this table, NO_STATE is left only by
	 * NoState2Queued, and reached only from PROCESS_COMPLETE, ABORTING, STOPPING and QUEUED.
	 */
	@Override
	public IState getFrom()
	{
		return from;
	}

	/**
	 * For PJ_10, the target state is the only thing that differs between the entries. The chosen
	 * constant decides whether a resumed job returns to SettingUp, WaitingForStart, Processing or
	 * ProcessComplete.
	 */
	@Override
	public IState getTo()
	{
		return to;
	}
}
