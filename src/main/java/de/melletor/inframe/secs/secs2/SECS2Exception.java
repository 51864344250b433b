/*
 * Base checked exception for the SECS-II layer; InvalidMessageStructure extends it, and the
 * driver's connect and setupSECSDriver declare it.
 */
package de.melletor.inframe.secs.secs2;

public class SECS2Exception extends Exception {

	public SECS2Exception(Throwable cause) {
		super(cause);
	}

	public SECS2Exception(String message, Throwable cause) {
		super(message, cause);
	}

	public SECS2Exception(String message) {
		super(message);
	}

}
