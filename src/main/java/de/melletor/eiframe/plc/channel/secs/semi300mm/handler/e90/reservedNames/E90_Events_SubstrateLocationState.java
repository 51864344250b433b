/*
 * Maps the two substrate location occupancy transitions to fixed reserved event strings, which
 * getName returns in place of the constant identifiers.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

public enum E90_Events_SubstrateLocationState implements IReservedSECSNames
{
	Unoccupied2Occupied("SL_1_Unoccupied2Occupied"),
	Occupied2Unoccupied("SL_2_Occupied2Unoccupied");

	private String eventName;

	E90_Events_SubstrateLocationState(String eventName)
	{
		this.eventName = eventName;
	}
	
	@Override
	public String getName()
	{
		return eventName;
	}
}
