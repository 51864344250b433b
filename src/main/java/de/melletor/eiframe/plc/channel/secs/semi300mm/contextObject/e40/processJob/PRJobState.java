/*
 * Lists the E40 process job states with their numeric codes, including the super states EXECUTING
 * and PAUSE. It maps codes back to constants and states to and from their super states, and
 * exposes the code to the state machine through IState.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob;

import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;

import java.util.ArrayList;
import java.util.List;

/**
 * E40 PRJobState: states and their super states
 * 
 *  SETTING_UP, WAITING_FOR_START, PROCESSING, PROCESS_COMPLETE    EXECUTING
 * 
 *  PAUSING, PAUSED    PAUSE
 * 
 */
public enum PRJobState implements IState {
	NO_STATE(255), // 255 is not an E40 PRJobState. It is only used for internal stateMachine implementation
	QUEUED(0),
	SETTING_UP(1),
	WAITING_FOR_START(2),
	PROCESSING(3),
	PROCESS_COMPLETE(4),
	PAUSING(6),
	PAUSED(7),
	STOPPING(8),
	ABORTING(9),
	EXECUTING(10),
	PAUSE(13)
	;
	
	private int jobState = 255;
	
	PRJobState(int jobState) {
		this.jobState = jobState;
	}

	@Override
	public short getValue() 
	{
		return (short) jobState;
	}
	
	/**
	 * Linear search by code: getStatus((short) 7) gives PAUSED, while 5, 11 or 12, which no
	 * constant uses, give null.
	 */
	public static PRJobState getStatus(short jobState) 
	{
		PRJobState result = null;

		PRJobState[] values = PRJobState.values();
		for (PRJobState prJobState : values) {
			if (prJobState.getValue() == jobState) {
				result = prJobState;
				break;
			}
		}
		return result;
	}
	
	/**
	 * The result depends only on the argument, not on the constant it is called on. EXECUTING
	 * gives SETTING_UP, WAITING_FOR_START, PROCESSING, PROCESS_COMPLETE in that order; PAUSE gives
	 * PAUSING, PAUSED; any other state gives an empty list.
	 */
	public List<PRJobState> getStatesfromSuperState(PRJobState superState) 
	{
		List<PRJobState> result = new ArrayList<PRJobState>();

		switch (superState) {
	        case EXECUTING:
	            int[] executing = new int[] {SETTING_UP.getValue(), WAITING_FOR_START.getValue(), 
	            		PROCESSING.getValue(), PROCESS_COMPLETE.getValue()};
	            for (int i : executing) {
	            	result.add(getStatus((short)i));
	            }
	            break;
	        case PAUSE:
	            int[] pause = new int[] {PAUSING.getValue(), PAUSED.getValue()};
	            for (int i : pause) {
	            	result.add(getStatus((short)i));
	            }
	            break;
	        default:
	            break;
		}
		return result;
	}
	
	/**
	 * Inverse of getStatesfromSuperState: PAUSED gives PAUSE, while QUEUED, STOPPING, ABORTING,
	 * NO_STATE or a super state gives null.
	 */
	public PRJobState getSuperStateFromState(PRJobState state) 
	{
		PRJobState result = null;

		switch (state) {
	        case SETTING_UP:
	        case WAITING_FOR_START:
	        case PROCESSING:
	        case PROCESS_COMPLETE:
	            result = EXECUTING;
	            break;
	        case PAUSING:
	        case PAUSED:
	            result = PAUSE;
	            break;
	        default:
	            break;
		}
		return result;
	}

}
