/*
 * Maps each substrate transport state transition to a fixed reserved event string, which getName
 * returns in place of the constant name.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

public enum E90_Events_SubstrateTransportState implements IReservedSECSNames
{
	NoState2AtSource("ST_1_NoState2AtSource"),
	AtSource2AtWork("ST_2_AtSource2AtWork"),
	AtWork2AtSource("ST_3_AtWork2AtSource"),
	/**
	 * A transition that starts and ends in AtWork still has its own event string.
	 */
	AtWork2AtWork("ST_4_AtWork2AtWork"),
	AtWork2AtDestination("ST_5_AtWork2AtDestination"),
	AtDestination2AtWork("ST_6_AtDestination2AtWork"),
	AtDestination2SubstrateDestroyed("ST_7_AtDestination2SubstrateDestroyed"),
	AtDestination2AtSource("ST_8_AtDestination2AtSource");

	
	private String eventName;
	
	E90_Events_SubstrateTransportState(String eventName)
	{
		this.eventName = eventName;
	}
	
	@Override
	public String getName()
	{
		return eventName;
	}
	
}
