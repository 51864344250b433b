/*
 * Gives each load port transfer transition event a fixed string that getName returns. Several
 * constants share a numeric prefix, with LPT_1, LPT_4 and LPT_5 each appearing twice, so the full
 * string, not the prefix, is what tells them apart.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

/**
 * 
 * possible transitions for load port
 * 
 */
public enum E87_Events_LoadPortTransferState implements IReservedSECSNames {
	NoState2OutOfService("LPT_1_NoState2OutOfService"),
	NoState2InService("LPT_1_NoState2InService"),
	OutOfService2InService("LPT_2_OutOfService2InService"),
	InService2OutOfService("LPT_3_InService2OutOfService"),
	InService2TransferReady("LPT_4_InService2TransferReady"),
	InService2TransferBlocked("LPT_4_InService2TransferBlocked"),
	TransferReady2ReadyToLoad("LPT_5_TransferReady2ReadyToLoad"),
	TransferReady2ReadyToUnload("LPT_5_TransferReady2ReadToUnload"),
	ReadyToLoad2TransferBlocked("LPT_6_ReadyToLoad2TransferBlocked"),
	ReadyToUnload2TransferBlocked("LPT_7_ReadyToUnload2TransferBlocked"),
	TransferBlocked2ReadyToLoad("LPT_8_TransferBlocked2ReadyToLoad"),
	TransferBlocked2ReadyToUnLoad("LPT_9_TransferBlocked2ReadyToUnLoad"),
	TransferBlocked2TransferReady("LPT_10_TransferBlocked2TransferReady");

	/**
	 * Set only in the constructor; getName returns it unchanged.
	 */
	private String eventName = null;

	E87_Events_LoadPortTransferState(String eventName) {
		this.eventName = eventName;
	}

	@Override
	public String getName() {
		return eventName;
	}

}
