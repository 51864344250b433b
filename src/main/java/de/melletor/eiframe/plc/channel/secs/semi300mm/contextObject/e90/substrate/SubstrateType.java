/*
 * Lists the kinds of substrate with their numeric codes; unlike the state enums it does not
 * implement IState and has no NO_STATE constant.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate;

/**
 * The types a substrate can be of.
 */

public enum SubstrateType 
{
	WAFER        (0), 
    FLAT_PANNEL  (1), 
    CD           (2),
    MASK           (3);

	private int substrateTypeID = 0;

	private SubstrateType(int substrateTypeID) 
	{
		this.substrateTypeID = substrateTypeID;
	}

	public short getValue() 
	{
		return (short) substrateTypeID;
	}

	/**
	 * Maps a code back to its type, so 2 gives CD; any code outside 0 to 3 returns null.
	 */
	public static SubstrateType getStatus(int substrateTypeID) 
	{
		SubstrateType result = null;
		for(SubstrateType p : SubstrateType.values()) 
		{
			if(p.getValue() == substrateTypeID) 
			{
				result = p;
				break;
			}
		}
		return result;
	}
}
