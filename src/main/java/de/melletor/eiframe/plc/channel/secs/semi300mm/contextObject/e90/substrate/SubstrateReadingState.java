/*
 * Lists the ID reading states of a substrate with numeric codes that getValue returns as a short
 * and getStatus maps back to a constant.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate;

import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;

/**
 * The ID reading states a substrate can be in.
 */

public enum SubstrateReadingState implements IState
{
    /**
     * Code 255 sits outside the 0 to 3 range used by the actual reading states.
     */
    NO_STATE (255),
    NOT_CONFIRMED (0),
    WAITING_FOR_HOST (1),
    CONFIRMED (2),
    CONFIRMATION_FAILED (3);

    private int readingStateID;
 	
 	SubstrateReadingState(int readingStateID) 
 	{
 		this.readingStateID = readingStateID;
 	}
 	
 	public short getValue() 
 	{
 		return (short) readingStateID;
 	}
 	
    /**
     * Linear scan over the constants: 3 yields CONFIRMATION_FAILED, 255 yields NO_STATE, and any
     * other unmatched code yields null.
     */
    public static SubstrateReadingState getStatus(int processingStateID) 
    {
        
        SubstrateReadingState result = null;
        for(SubstrateReadingState p : SubstrateReadingState.values()) 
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
