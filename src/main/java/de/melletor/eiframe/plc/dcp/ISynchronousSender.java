package de.melletor.eiframe.plc.dcp;

import de.melletor.eiframe.session.dcp.message.DCPMessage;

import java.util.concurrent.TimeoutException;

/**
 * Sends a DCP message synchronously and returns the reply,
 * or throws a TimeoutException if no reply arrives in time.
 */
public interface ISynchronousSender {
	/**
	 * Blocks the caller until the reply arrives or the timeout elapses.
	 */
	DCPMessage send(DCPMessage message, long timeout) throws TimeoutException;
}
