/*
 * Checked SECS2Exception subtype for a structurally invalid message; each of its three
 * constructors only forwards the message and/or cause to the parent.
 */
package de.melletor.inframe.secs.secs2;

public class InvalidMessageStructure extends SECS2Exception {

	public InvalidMessageStructure(Throwable cause) {
		super(cause);
	}

	public InvalidMessageStructure(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidMessageStructure(String message) {
		super(message);
	}

}
