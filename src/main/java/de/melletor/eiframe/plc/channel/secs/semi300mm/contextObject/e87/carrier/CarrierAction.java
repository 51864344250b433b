/*
 * Lists carrier actions, looked up by a name match that ignores case.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier;

public enum CarrierAction {
	Bind, CancelBind, CancelAllCarrierOut, CancelCarrier, CancelCarrierAtPort, CancelCarrierNotification, CancelCarrierOut, CarrierIn, CarrierNotification, CarrierOut, CarrierRecreate, CarrierRelease, ProceedWithCarrier, CarrierIDReadByEq;

	/**
	 * "carrierin" returns CarrierIn, and an unknown name returns null. A null argument throws
	 * NullPointerException.
	 */
	public static CarrierAction fromString(String carrierAction) {
		CarrierAction result = null;
		for (CarrierAction p : values()) {
			if (p.name().toLowerCase().equals(carrierAction.toLowerCase())) {
				result = p;
				break;
			}
		}
		return result;
	}
}
