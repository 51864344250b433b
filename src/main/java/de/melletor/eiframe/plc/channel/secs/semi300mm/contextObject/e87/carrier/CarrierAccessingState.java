/*
 * Maps carrier accessing status codes to enum constants usable as states of a SimpleStateMachine.
 * NO_STATE carries 255, while the E87 states carry 0 to 3.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier;

import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;

/**
 * <b>CarrierAccessingState</b>
 * <ul>
 * <li><b>NO_STATE</b> (255)
 * <li><b>NOT_ACCESSED</b> (0)
 * <li><b>IN_ACCESS</b> (1)
 * <li><b>CARRIER_COMPLETE</b> (2)
 * <li><b>CARRIER_STOPPED</b> (3)
 * </ul>
 */
public enum CarrierAccessingState implements IState {
	NO_STATE(255), NOT_ACCESSED(0), IN_ACCESS(1), CARRIER_COMPLETE(2), CARRIER_STOPPED(3);

	/**
	 * The initializer is always overwritten by the constructor argument.
	 */
	private int accessStatus = 255;

	CarrierAccessingState(int accessStatus) {
		this.accessStatus = accessStatus;
	}

	@Override
	public short getValue() {
		return (short) accessStatus;
	}

	/**
	 * Compares each constant's value with the argument cast to short. getStatus(1) gives
	 * IN_ACCESS, and a code with no constant, such as 7, gives null.
	 */
	public static CarrierAccessingState getStatus(int accessStatus) {
		CarrierAccessingState result = null;
		CarrierAccessingState[] values = CarrierAccessingState.values();
		for (CarrierAccessingState accessingState : values) {
			if (accessingState.getValue() == (short) accessStatus) {
				result = accessingState;
				break;
			}
		}
		return result;
	}
}
