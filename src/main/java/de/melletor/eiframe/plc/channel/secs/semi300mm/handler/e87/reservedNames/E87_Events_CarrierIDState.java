/*
 * Gives each CarrierIDState transition event a fixed string that getName returns;
 * E87_CarrierIDStateTransitions copies these names for its eight constants, under matching
 * identifiers except NoState2IDVerificationFail.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

/**
 * 
 * possible transitions for CarrierIDState
 * 
 */
public enum E87_Events_CarrierIDState implements IReservedSECSNames {
	NoState2IDNotRead("CID_2_NoState2IDNotRead"), 
	NoState2WaitingForHost("CID_3_NoState2WaitingForHost"), 
	NoState2IDVerificationOk("CID_4_NoState2IDVerificationOk"),
	NoState2IDVerificationFailed("CID_5_NoState2IDVerificationFailed"), 
	IDNotRead2IDVerificationOk("CID_6_IDNotRead2IDVerificationOk"),
	IDNotRead2WaitingForHost("CID_7_IDNotRead2WaitingForHost"), 
	WaitingForHost2IDVerificationOk("CID_8_WaitingForHost2IDVerificationOk"), 
	WaitingForHost2IDVerificationFailed("CID_9_WaitingForHost2IDVerificationFailed"), 
	/**
	 * Text after the CID_10 and CID_11 prefixes repeats that of IDNotRead2WaitingForHost and
	 * IDNotRead2IDVerificationOk, so only the number keeps these names distinct.
	 */
	IDNotRead2WaitingForHost_CIDReaderNotAvailable("CID_10_IDNotRead2WaitingForHost"),
	IDNotRead2IDVerificationOk_CIDReaderNotAvailable("CID_11_IDNotRead2IDVerificationOk");

	private String eventName = null;

	E87_Events_CarrierIDState(String eventName) {
		this.eventName = eventName;
	}

	@Override
	public String getName() {
		return eventName;
	}

}
