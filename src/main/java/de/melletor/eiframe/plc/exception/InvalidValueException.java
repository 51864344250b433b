/*
 * Checked exception that carries only a message, with no cause.
 */
package de.melletor.eiframe.plc.exception;

public class InvalidValueException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public InvalidValueException(String msg) {
		super(msg);
	}

}
