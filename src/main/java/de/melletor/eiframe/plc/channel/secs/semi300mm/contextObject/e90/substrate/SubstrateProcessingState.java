/*
 * Lists the processing states of a substrate, each tied to a numeric code that getValue returns as
 * a short and getStatus turns back into the constant.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate;

import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;

/**
 * The processing states a substrate can be in.
 */
public enum SubstrateProcessingState  implements IState
{

    /**
     * Used instead of null
     */
    NO_STATE (255),
    
    /**
     * Status values
     */
    NEEDS_PROCESSING (0),
    IN_PROCESS (1),
    PROCESSED (2),
    ABORTED (3),
    STOPPED (4),
    REJECTED (5),
    LOST (6),
    SKIPPED (7);
 		
    private int processingStateID;
 	
 	SubstrateProcessingState(int processingStateID) 
 	{
 		this.processingStateID = processingStateID;
 	}
 	
 	/**
 	 * Every code lies in 0..255, so the cast to short keeps each value unchanged.
 	 */
 	public short getValue() 
 	{
 		return (short) processingStateID;
 	}
 	
    /**
     * Checks the constants in declaration order and returns the first whose code equals the
     * argument, so 2 gives PROCESSED; an unknown code such as 8 gives null rather than NO_STATE,
     * so callers must test for null.
     */
    public static SubstrateProcessingState getStatus(int processingStateID) 
    {
        
        SubstrateProcessingState result = null;
        for(SubstrateProcessingState p : SubstrateProcessingState.values()) 
        {
            if(p.getValue() == processingStateID) 
            {
                result = p;
            	break;
            }
        }
        return result;
    }
}
