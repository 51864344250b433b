package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

public enum E87_Events_Additional_Carrier implements IReservedSECSNames {

	// does not belong to a transition
	CarrierCreated("CarrierCreated"), CarrierDestroyed("CarrierDestroyed"),  CarrierClamped("CarrierClamped"), CarrierUnclamped("CarrierUnclamped"),  CarrierClosed("CarrierClosed"), CarrierOpened("CarrierOpened"),  
	// does not belong to a transition 
	CarrierLocationChanged("CarrierLocationChanged"),

	/**
	 * These names carry no transition number prefix, and each string equals its constant name, so
	 * a renamed constant needs its string changed too.
	 */
	CarrierIDReadFail("CarrierIDReadFail"), UnknownCarrierID("UnknownCarrierID"),

	// does not belong to a transition 
	IDReaderAvailable("IDReaderAvailable"), IDReaderUnavailable("IDReaderUnavailable");

	

	private String eventName = null;

	E87_Events_Additional_Carrier(String eventName){
		this.eventName=eventName;
	}
	
	@Override
	public String getName() {
		return eventName;
	}

}
