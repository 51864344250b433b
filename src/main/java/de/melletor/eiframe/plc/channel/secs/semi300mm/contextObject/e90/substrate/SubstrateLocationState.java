package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate;

import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;

/**
 * The states a substrate location can be in.
 */

public enum SubstrateLocationState  implements IState{

	UNOCCUPIED(0),    //No substrate at the location
	OCCUPIED (1);   //A substrate is at the location

	private int locationState = 0;

	private SubstrateLocationState(int locationState) 
	{
		this.locationState = locationState;
	}

	public short getValue() 
	{
		return (short) locationState;
	}

	/**
	 * Maps a SECS code back to a state. Any code other than 0 or 1 gives null, which
	 * setE5SubstLocState passes on.
	 */
	public static SubstrateLocationState getStatus(int locationState) 
	{
		SubstrateLocationState result = null;
		for(SubstrateLocationState p : SubstrateLocationState.values()) 
		{
			if(p.getValue() == locationState) 
			{
				result = p;
				break;
			}
		}
		return result;
	}
}
