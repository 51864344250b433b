/*
 * Defines the control job states with their numeric codes and looks them up by code. It also links
 * the four sub-states SELECTED, WAITING_FOR_START, EXECUTING and PAUSED to the ACTIVE super state
 * in both directions.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob;

import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;

import java.util.ArrayList;
import java.util.List;

public enum CtrlJobState implements IState {

	NO_STATE(255),
	QUEUED(0),
    SELECTED(1),
    WAITING_FOR_START(2),
    EXECUTING(3),
    PAUSED(4),
    COMPLETED(5),
    ACTIVE(11);


    private int controlJobState = 255;


	private CtrlJobState(int controlJonState) {
		this.controlJobState = controlJonState;
	}


	@Override
	public short getValue() {
		// Narrowing to short keeps every code here unchanged, 255 included.
		return (short) controlJobState;
	}

	/**
	 * An unknown code such as 6 or 10 returns null, while 11 gives ACTIVE.
	 */
	public static CtrlJobState getStatus(short controlJobState) {
    	CtrlJobState result = null;
    	CtrlJobState[] values = CtrlJobState.values();
        for (CtrlJobState p : values) {
            if (p.getValue() == controlJobState) {
                result = p;
                break;
            }
        }
        return result;
    }


	/**
	 * Only the argument matters, even though this is an instance method. ACTIVE yields SELECTED,
	 * WAITING_FOR_START, EXECUTING and PAUSED in that order, and every other state yields an empty
	 * list.
	 */
	public List<CtrlJobState> getStatesfromSuperState(CtrlJobState superState){
		List<CtrlJobState> result = new ArrayList<CtrlJobState>();
		switch (superState) {
		case ACTIVE:
			int executing[] = {SELECTED.getValue(), WAITING_FOR_START.getValue(), EXECUTING.getValue(), PAUSED.getValue()};
			for (int i : executing) {
				result.add(getStatus((short)i));
			}
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * QUEUED and COMPLETED map to themselves and the four sub-states map to ACTIVE. NO_STATE and
	 * ACTIVE give null, and a null argument throws NullPointerException in the switch.
	 */
	public static CtrlJobState getSuperStateFromState(CtrlJobState state){
		CtrlJobState result = null;
		switch (state) {
		case QUEUED:
			result = QUEUED;
			break;
		case SELECTED:
		case WAITING_FOR_START:
		case EXECUTING:
		case PAUSED:
			result = ACTIVE;
			break;
		case COMPLETED:
			result = COMPLETED;
			break;
		default:
			break;
		}
		return result;
	}

}
