/*
 * Maps the start method to the boolean sent as E5Boolean, with Auto as true and UserStart as
 * false.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob;

public enum CtrlJobStartMethod {

	Auto(true),
	UserStart(false);

	private boolean startMethod = false;

	private CtrlJobStartMethod(boolean startMethod) {
		this.startMethod = startMethod;
	}

	public boolean getValue() {
        return startMethod;
    }

    /**
     * Both boolean values have a constant, so this never returns null.
     */
    public static CtrlJobStartMethod getMethod(boolean startMethod) {
    	CtrlJobStartMethod result = null;
    	CtrlJobStartMethod[] values = CtrlJobStartMethod.values();
        for (CtrlJobStartMethod p : values) {
            if (p.getValue() == startMethod) {
                result = p;
                break;
            }
        }
        return result;
    }

}
