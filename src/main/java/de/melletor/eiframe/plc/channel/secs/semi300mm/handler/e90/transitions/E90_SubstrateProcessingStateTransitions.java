/*
 * Lists every allowed substrate processing state change with its from state, its to state and the
 * event name that reports it. Work flows from NO_STATE to NEEDS_PROCESSING to IN_PROCESS, can
 * return from IN_PROCESS to NEEDS_PROCESSING, and can end in one of six final states from either
 * NEEDS_PROCESSING or IN_PROCESS. Only NO_STATE, NEEDS_PROCESSING and IN_PROCESS appear as from
 * states, so no entry here leaves a final state. getName, getFrom and getTo expose the values that
 * the constructor stores.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.transitions;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.SubstrateProcessingState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.reservedNames.E90_Events_SubstrateProcessingState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateTransition;

public enum E90_SubstrateProcessingStateTransitions implements IReservedSECSNames, IStateTransition {	

	NoState2NeedsProcessing(E90_Events_SubstrateProcessingState.NoState2NeedsProcessing, SubstrateProcessingState.NO_STATE, SubstrateProcessingState.NEEDS_PROCESSING),
	NeedsProcessing2InProcess(E90_Events_SubstrateProcessingState.NeedsProcessing2InProcess, SubstrateProcessingState.NEEDS_PROCESSING, SubstrateProcessingState.IN_PROCESS),
	
	/**
	 * These six entries all report the same event, InProcess2ProcessingComplete, so getName alone
	 * cannot tell them apart. Only the to state separates them, for example IN_PROCESS to REJECTED
	 * against IN_PROCESS to LOST.
	 */
	InProcess2Processed(E90_Events_SubstrateProcessingState.InProcess2ProcessingComplete, SubstrateProcessingState.IN_PROCESS, SubstrateProcessingState.PROCESSED),
	InProcess2Rejected(E90_Events_SubstrateProcessingState.InProcess2ProcessingComplete, SubstrateProcessingState.IN_PROCESS, SubstrateProcessingState.REJECTED),
	InProcess2Aborted(E90_Events_SubstrateProcessingState.InProcess2ProcessingComplete, SubstrateProcessingState.IN_PROCESS, SubstrateProcessingState.ABORTED),
	InProcess2Lost(E90_Events_SubstrateProcessingState.InProcess2ProcessingComplete, SubstrateProcessingState.IN_PROCESS, SubstrateProcessingState.LOST),
	InProcess2Stopped(E90_Events_SubstrateProcessingState.InProcess2ProcessingComplete, SubstrateProcessingState.IN_PROCESS, SubstrateProcessingState.STOPPED),
	InProcess2Skipped(E90_Events_SubstrateProcessingState.InProcess2ProcessingComplete, SubstrateProcessingState.IN_PROCESS, SubstrateProcessingState.SKIPPED),
	
	InProcess2NeedsProcessing(E90_Events_SubstrateProcessingState.InProcess2NeedsProcessing, SubstrateProcessingState.IN_PROCESS, SubstrateProcessingState.NEEDS_PROCESSING),
	
	/**
	 * The same pattern applies when processing ends before it starts. All six entries share
	 * NeedsProcessing2ProcessingComplete, and each from and to pair in this enum occurs only once.
	 */
	NeedsProcessing2Processed(E90_Events_SubstrateProcessingState.NeedsProcessing2ProcessingComplete, SubstrateProcessingState.NEEDS_PROCESSING, SubstrateProcessingState.PROCESSED),
	NeedsProcessing2Rejected(E90_Events_SubstrateProcessingState.NeedsProcessing2ProcessingComplete, SubstrateProcessingState.NEEDS_PROCESSING, SubstrateProcessingState.REJECTED),
	NeedsProcessing2Aborted(E90_Events_SubstrateProcessingState.NeedsProcessing2ProcessingComplete, SubstrateProcessingState.NEEDS_PROCESSING, SubstrateProcessingState.ABORTED),
	NeedsProcessing2Lost(E90_Events_SubstrateProcessingState.NeedsProcessing2ProcessingComplete, SubstrateProcessingState.NEEDS_PROCESSING, SubstrateProcessingState.LOST),
	NeedsProcessing2Stopped(E90_Events_SubstrateProcessingState.NeedsProcessing2ProcessingComplete, SubstrateProcessingState.NEEDS_PROCESSING, SubstrateProcessingState.STOPPED),
	NeedsProcessing2Skipped(E90_Events_SubstrateProcessingState.NeedsProcessing2ProcessingComplete, SubstrateProcessingState.NEEDS_PROCESSING, SubstrateProcessingState.SKIPPED);		
	
	private String eventName;
	private SubstrateProcessingState from;
	private SubstrateProcessingState to;

	@Override
	public String getName(){
		return eventName;
	}

	@Override
	public SubstrateProcessingState getFrom() {
		return from;
	}

	@Override
	public SubstrateProcessingState getTo() {
		return to;
	}

	/**
	 * Only the event's name is kept, so the event object itself is not retained after
	 * construction.
	 */
	E90_SubstrateProcessingStateTransitions(IReservedSECSNames event, SubstrateProcessingState from, SubstrateProcessingState to){
		this.eventName = event.getName();
		this.from = from;
		this.to = to;
	}		
}
