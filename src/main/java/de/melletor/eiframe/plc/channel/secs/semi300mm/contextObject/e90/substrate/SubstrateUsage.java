/*
 * Lists the usages a substrate can have, each with a numeric code for conversion in both
 * directions.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate;

/**
 * The usages a substrate can have.
 */

public enum SubstrateUsage 
{
	PRODUCT      (0), 
    TEST         (1), 
    FILLER       (2);

	private int substrateUsageID = 0;

	private SubstrateUsage(int substrateUsageID) 
	{
		this.substrateUsageID = substrateUsageID;
	}

	public short getValue() 
	{
		return (short) substrateUsageID;
	}

	/**
	 * Returns the usage whose code matches, so 1 gives TEST; codes other than 0, 1 and 2 return
	 * null, because this enum has no NO_STATE fallback.
	 */
	public static SubstrateUsage getStatus(int substrateUsageID) 
	{
		SubstrateUsage result = null;
		for(SubstrateUsage p : SubstrateUsage.values()) 
		{
			if(p.getValue() == substrateUsageID) 
			{
				result = p;
				break;
			}
		}
		return result;
	}
}
