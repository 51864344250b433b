package de.melletor.eiframe.session.dcp;

/**
 * The reply the EI sends to the PLC for an event report.
 */
public enum DCPEventReply {
	/** the event was accepted */
	Accepted(0),
	/** the event was rejected */
	Rejected(1);

	private final short value;

	DCPEventReply(int value) {
		this.value = (short) value;
	}

	/**
	 * @return the reply as sent to the PLC
	 */
	public short getValue() {
		return value;
	}
}
