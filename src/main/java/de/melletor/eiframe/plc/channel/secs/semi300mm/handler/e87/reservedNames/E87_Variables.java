/*
 * Lists reserved variable names for this handler; unlike the event enums, the constant identifier
 * itself is the name, with no separate string field.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

/**
 * 
 * reserved names for variables 
 * @see de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames
 * 
 */
public enum E87_Variables implements IReservedSECSNames {
	PortID,
	PortTransferState,
	PortTransferStateList,
	AccessMode,
	LoadPortReservationState,
	LoadPortReservationStateList,
	PortAssociationState,
	PortAssociationStateList,
	PortStateInfo,
	PortStateInfoList,
	LocationID,
	CarrierID,
	CarrierLocationMatrix,
	CarrierIDState,
	SlotMapState,
	CarrierAccessingState,
	SlotMap,
	
	Reason,
	CarrierReadingAvailable,
	CIDReaderAvailable,
	BypassReadID,
	LoadPortHasMultiLocations;
	


	@Override
	public String getName() {
		// Uses Enum.name(), so renaming a constant, for example PortID, changes the reserved name
		// it reports.
		return name();
	}
		
}
