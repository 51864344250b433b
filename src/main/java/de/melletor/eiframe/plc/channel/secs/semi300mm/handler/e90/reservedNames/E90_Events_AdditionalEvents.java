/*
 * Defines one reserved SECS event whose getName returns the fixed string given at construction
 * rather than the constant's identifier.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

public enum E90_Events_AdditionalEvents implements IReservedSECSNames
{
	AnySubstrateState2SubstrateDestroyed("SO_9_SubstrateDestroyed");

	private String eventName;
	
	E90_Events_AdditionalEvents(String eventName)
	{
		this.eventName = eventName;
	}
	
	@Override
	public String getName()
	{
		return eventName;
	}
}
