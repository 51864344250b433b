/*
 * Lists reserved E90 variable names, and unlike the event enums getName returns each constant's
 * identifier.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

public enum E90_Variables implements IReservedSECSNames 
{
	SubstID,
	SubstSubstLocID,
	SubstSource,
	SubstDestination,
	SubstHistory,
	SubstLotID,
	SubstMtrlStatus,
	SubstState,
	SubstProcState,
	SubstIDState,
	SubstType,
	SubstUsage,
	AcquiredID,
	SubstLocID,
	SubstLocState,
	SubstLocSubstID,
	SubstrateReadingAvailable,
	SIDReaderAvailable;

	@Override
	public String getName()
	{
		// Because name() is used, renaming a constant changes the variable name it reports.
		return this.name();
	}	
}
