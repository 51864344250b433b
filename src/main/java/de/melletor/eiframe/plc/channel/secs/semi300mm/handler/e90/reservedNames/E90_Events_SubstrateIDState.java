/*
 * Maps each substrate ID state transition to a fixed reserved event string, which getName returns
 * in place of the constant name.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

public enum E90_Events_SubstrateIDState implements IReservedSECSNames
{
	NoState2NotConfirmed ("SID_16_NoState2NotConfirmed"),
	NotConfirmed2Confirmed("SID_17_NotConfirmed2Confirmed"),
	/**
	 * This and the next constant share the NotConfirmed2WaitingForHost part of their event strings
	 * but differ in the rest, so the SID read failure path reports its own event.
	 */
	NotConfirmed2WaitingForHost_SIDReadFailed("SID_18_NotConfirmed2WaitingForHost"),
	NotConfirmed2WaitingForHost("SID_19_NotConfirmed2WaitingForHost"),
	WaitingForHost2Confirmed("SID_20_WaitingForHost2Confirmed"),
	WaitingForHost2ConfirmationFailed("SID_21_WaitingForHost2ConfirmationFailed");
	
	private String eventName;

	E90_Events_SubstrateIDState(String eventName)
	{
		this.eventName = eventName;
	}
	
	@Override
	public String getName()
	{
		return eventName;
	}
}
