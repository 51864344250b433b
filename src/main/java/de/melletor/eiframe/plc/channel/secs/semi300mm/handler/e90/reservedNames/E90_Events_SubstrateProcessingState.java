/*
 * Maps each substrate processing state transition to a fixed reserved event string given at
 * construction, which getName returns unchanged instead of the constant's own identifier.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.reservedNames;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;

public enum E90_Events_SubstrateProcessingState implements IReservedSECSNames
{
	NoState2NeedsProcessing("SP_10_NoState2NeedsProcessing"),
	NeedsProcessing2InProcess("SP_11_NeedsProcessing2InProcess"),
	InProcess2ProcessingComplete("SP_12_InProcess2ProcessingComplete"),
	InProcess2NeedsProcessing("SP_13_InProcess2NeedsProcessing"),
	NeedsProcessing2ProcessingComplete("SP_14_NeedsProcessing2ProcessingComplete");
	
	private String eventName;

	E90_Events_SubstrateProcessingState(String eventName)
	{
		this.eventName = eventName;
	}
	
	@Override
	public String getName()
	{
		return eventName;
	}
	
}
