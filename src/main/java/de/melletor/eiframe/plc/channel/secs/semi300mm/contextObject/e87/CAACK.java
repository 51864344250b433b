/*
 * Carrier action acknowledge codes. Each constant holds its numeric code, 0 to 6 in declaration
 * order, and getId returns that code as a short.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87;

/**
 * <b>Carrier Action Acknowledge Code (CAACK)</b>
 * <ul>
 * <li><b>AcknowledgeCommandHasBeenPerformed</b> (0)
 * <li><b>InvalidCommand</b> (1)
 * <li><b>CannotPerformNow</b> (2)
 * <li><b>InvalidDataOrArgument</b> (3)
 * <li><b>AcknowledgedCompletionSignaledLater</b> (4)
 * <li><b>RejectedInvalidState</b> (5)
 * <li><b>CommandPerformedWithErrors</b> (6)
 * </ul>
 * 
 */
public enum CAACK {
	AcknowledgeCommandHasBeenPerformed(0), InvalidCommand(1), CannotPerformNow(2), InvalidDataOrArgument(3),
	AcknowledgedCompletionSignaledLater(4), RejectedInvalidState(5), CommandPerformedWithErrors(6);

	int id = 0;

	CAACK(int id) {
		this.id = id;
	}

	/**
	 * The code is narrowed to short, which all codes fit; e.g. RejectedInvalidState gives 5.
	 */
	public short getId() {
		return (short) id;
	}
}
