/*
 * Names the SECS events for control job state changes. Each constant carries the event name that
 * getName reports, and the transition table uses these names to label its transitions.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e94.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

public enum E94_Events_ControlJobState implements IReservedSECSNames{
	NoState2Queued ("CJ_1_NoState2Queued"),
	Queued2NoState("CJ_2_Queued2NoState"),
	Queued2Selected("CJ_3_Queued2Selected"),
	Selected2Queued("CJ_4_Selected2Queued"),
	
	Selected2Executing("CJ_5_Selected2Executing"),
	Selected2WaitingForStart("CJ_6_Selected2WaitingForStart"),
	WaitingForStart2Executing("CJ_7_WaitingForStart2Executing"),
	
	Executing2Paused("CJ_8_Executing2Paused"),
	Paused2Executing("CJ_9_Paused2Executing"),
	Executing2Completed("CJ_10_Executing2Completed"),
	/**
	 * These two constants differ only in their numbered prefix, so getName returns a distinct
	 * event name for each.
	 */
	Active2Completed_Stop("CJ_11_Active2Completed"),
	Active2Completed_Abort("CJ_12_Active2Completed"),
	
	Completed2NoState("CJ_13_Completed2NoState");
	
	private String eventName;

	private E94_Events_ControlJobState(String eventName){
		this.eventName=eventName;
	}

	@Override
	public String getName() {
		return this.eventName;
	}
}
