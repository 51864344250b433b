/*
 * Lists the transport states of a substrate, each paired with a numeric code that can be read with
 * getValue and looked up with getStatus.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate;

import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;

/**
 * The transport states a substrate can be in.
 */

public enum SubstrateTransportState  implements IState {

    NO_STATE          (255),
    AT_SOURCE         (0),   //At Source;
    AT_WORK           (1),   //At Workspace;
    AT_DESTINATION    (2);   //At Destination

	private int transportStateID;

	private SubstrateTransportState(int transportStateID) 
	{
		this.transportStateID = transportStateID;
	}

	public short getValue() 
	{
		return (short) transportStateID;
	}

	/**
	 * Returns the constant whose code matches the argument, for example 1 gives AT_WORK; a code
	 * with no constant, such as 3, returns null.
	 */
	public static SubstrateTransportState getStatus(int transportStateID) 
	{
		SubstrateTransportState result = null;
		for(SubstrateTransportState p : SubstrateTransportState.values()) 
		{
			if(p.getValue() == transportStateID) 
			{
				result = p;
				break;
			}
		}
		return result;
	}
}
