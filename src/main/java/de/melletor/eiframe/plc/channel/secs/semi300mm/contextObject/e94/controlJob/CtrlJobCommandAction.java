/*
 * Pairs the two job-handling actions for a command with the codes 0 and 1, and looks them up by
 * code.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob;

public enum CtrlJobCommandAction {

	SaveJobs(0),
	RemoveJobs(1);

	private int action = 0;

	private CtrlJobCommandAction(int action) {
		this.action = action;
	}

	public int getValue() {
        return action;
    }

    /**
     * Searches the two constants in order; any code other than 0 or 1 returns null.
     */
    public static CtrlJobCommandAction getCtrlJobCommandAction(int action) {
        CtrlJobCommandAction result = null;
        CtrlJobCommandAction[] values = CtrlJobCommandAction.values();
        for (CtrlJobCommandAction p : values) {
            if (p.getValue() == action) {
                result = p;
                break;
            }
        }
        return result;
    }

}
