/*
 * Maps the eight control job commands to the integer codes 1 to 8 and back again.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob;

public enum CtrlJobCommand {

	CJStart(1),
	CJPause(2),
	CJResume(3),
	CJCancel(4),
	CJDeselect(5),
	CJStop(6),
	CJAbort(7),
	CJHOQ(8);

	private int command = 0;

	private CtrlJobCommand(int command) {
		this.command = command;
	}

	public int getValue() {
        return command;
    }

    /**
     * Searches the constants in order; any code outside 1 to 8, including 0, returns null.
     */
    public static CtrlJobCommand getCtrlJobCommand(int command) {
        CtrlJobCommand result = null;
        CtrlJobCommand[] values = CtrlJobCommand.values();
        for (CtrlJobCommand p : values) {
            if (p.getValue() == command) {
                result = p;
                break;
            }
        }
        return result;
    }

}
