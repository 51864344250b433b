package de.melletor.eiframe.plc.exception;

/**
 * Checked exception for values or messages whose format does not fit; the second constructor keeps the underlying exception as its cause.
 */
public class InvalidFormatException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public InvalidFormatException(String msg) {
		super(msg);
	}
	
	public InvalidFormatException(String message, Exception e) {
		super(message, e);
	}

}
