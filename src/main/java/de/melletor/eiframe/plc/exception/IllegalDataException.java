/*
 * Checked exception carrying a message and, optionally, the exception that caused it.
 */
package de.melletor.eiframe.plc.exception;

public class IllegalDataException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public IllegalDataException(String msg) {
		super(msg);
	}
	
	public IllegalDataException(String message, Exception e) {
		super(message, e);
	}

}
