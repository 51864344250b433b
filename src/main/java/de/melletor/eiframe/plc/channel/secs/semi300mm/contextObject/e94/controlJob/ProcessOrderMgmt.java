/*
 * Maps the process order modes of a control job to the numeric codes 0, 1 and 2 that getValue
 * returns as a short.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob;

/**
 * Defines the process order management of a control job
 */
public enum ProcessOrderMgmt
{
	LIST(0), 
	ARRIVAL(1), 
	OPTIMIZE(2);
	
	private int processOrder = 0;
	
	private ProcessOrderMgmt(int processOrderMgmtID)
	{
		this.processOrder = processOrderMgmtID;
	}
	
	public short getValue()
	{
		return (short)this.processOrder;
	}
	
	/**
	 * Searches all constants in turn and returns null for any code without a match, for example 3.
	 */
	public static ProcessOrderMgmt getStatus(short processOrderMgmtID)
	{
		ProcessOrderMgmt result = null;
		
		ProcessOrderMgmt[] values = ProcessOrderMgmt.values();
		for (ProcessOrderMgmt p : values)
		{
			if (p.getValue() == processOrderMgmtID)
			{
				result = p;
				break;
			}
		}
		return result;
	}
}
