/*
 * Checked, message-only exception that the connector's upload and restart operations throw on
 * failure.
 */
package de.melletor.eiframe.plc;

public class PLCConnectorException extends Exception {

	private static final long serialVersionUID = 1L;

	public PLCConnectorException(String message) {
		super(message);
	}

}
