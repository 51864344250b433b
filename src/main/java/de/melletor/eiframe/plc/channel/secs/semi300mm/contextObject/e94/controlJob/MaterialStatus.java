/*
 * Maps the material status values Good, Reject, Aborted and Monitor to the codes 0 to 3 sent as
 * U1.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob;

public enum MaterialStatus {

	Good(0),
	Reject(1),
	Aborted(2),
	Monitor(3);

	private int materialStatusID = 0;

	private MaterialStatus(int materialStatusID) {
		this.materialStatusID = materialStatusID;
	}

	public short getValue() {
        return (short) materialStatusID;
    }

    /**
     * Searches the constants in order; any other code, such as 4, returns null.
     */
    public static MaterialStatus getStatus(short materialStatusID) {
    	MaterialStatus result = null;
        MaterialStatus[] values = MaterialStatus.values();
        for (MaterialStatus p : values) {
            if (p.getValue() == materialStatusID) {
                result = p;
                break;
            }
        }
        return result;
    }

}
