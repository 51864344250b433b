/*
 * Supplies each ProcessJob state transition event with its reported name, returned by getName from
 * IReservedSECSNames. Each name carries a PJ_ number prefix running from 1 to 18 in declaration
 * order.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e40.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

/**
 * E40 Events for the ProcessJob state transitions.
 * 
 */
public enum E40_Events_ProcessJobState implements IReservedSECSNames
{
	NoState2Queued("PJ_1_NoState2Queued"),
	Queued2SettingUp("PJ_2_Queued2SettingUp"),
	SettingUp2WaitingForStart("PJ_3_SettingUp2WaitingForStart"),
	SettingUp2Processing("PJ_4_SettingUp2Processing"),
	WaitingForStart2Processing("PJ_5_WaitingForStart2Processing"),
	Processing2ProcessComplete("PJ_6_Processing2ProcessComplete"),
	ProcessComplete2NoState("PJ_7_ProcessComplete2NoState"),
	/**
	 * One name covers leaving any executing state; E40_ProcessJobStateTransitions reuses it for
	 * four source states.
	 */
	Executing2Pausing("PJ_8_Executing2Pausing"),
	Pausing2Paused("PJ_9_Pausing2Paused"),
	Pause2Executing("PJ_10_Pause2Executing"),
	Executing2Stopping("PJ_11_Executing2Stopping"),
	Pause2Stopping("PJ_12_Pause2Stopping"),
	Executing2Aborting("PJ_13_Executing2Aborting"),
	Stopping2Aborting("PJ_14_Stopping2Aborting"),
	Pause2Aborting("PJ_15_Pause2Aborting"),
	Aborting2NoState("PJ_16_Aborting2NoState"),
	Stopping2NoState("PJ_17_Stopping2NoState"),
	Queued2NoState("PJ_18_Queued2NoState");

	/**
	 * Set once by the constructor; getName returns this string rather than the constant's Java
	 * name.
	 */
	private String eventName;
	
	private E40_Events_ProcessJobState(String eventName)
	{
		this.eventName = eventName;
	}

	@Override
	public String getName()
	{
		return eventName;
	}
}
