/*
 * Contract for a SECS driver: connection setup and teardown, sending primary and reply messages,
 * sending raw bytes, and registering a message receiver and a connection-state listener. Incoming
 * messages reach the receiver set through setSECS2MessageReceiver, and connection changes reach
 * the ConnectionBrokenListener.
 */
package de.melletor.inframe.secs.secs2;

import de.melletor.inframe.secs.secs2.data_structures.DataItem;

public interface SECSDriverInterface {
	void connect() throws SECS2Exception;

	int sendPrimary(int stream, int function, DataItem message, boolean waitbit);

	int sendPrimary(SECS2Message message);

	/**
	 * One overload takes the primary message being answered; the other takes stream, function and
	 * an id explicitly.
	 */
	void sendReply(DataItem message, SECS2Message primary);

	void sendReply(int stream, int function, DataItem message, int id);

	void disconnect();

	void setSECS2MessageReceiver(SECS2MessageReceiver receiver);

	void setupSECSDriver() throws SECS2Exception;

	boolean isConnected();

	public void setConnectionStateChangeListener(ConnectionBrokenListener listener);

	public void cancelAllCommunication();

	public void stop();

	public String getConnectionSate();

	void sendBytes(byte[] bytes) throws Exception;
}
