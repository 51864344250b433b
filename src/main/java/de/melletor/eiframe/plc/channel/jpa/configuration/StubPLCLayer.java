/*
 * Implements the DCP layer interface without any transport. The single-argument send records the
 * message, which callers read back with getLastSendDCPMessage and reset with
 * clearLastSendDCPMessage. isConnected reports whatever setConnected last set. Every other method
 * either does nothing or returns null, and each instance keeps its own two fields.
 */
package de.melletor.eiframe.plc.channel.jpa.configuration;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.AbstractProtocol;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

public class StubPLCLayer implements ILayer<DCPMessage, IMessage<?>> {

	/**
	 * Only the latest message is kept: each single-argument send overwrites it, and it is null
	 * before the first send and after a clear.
	 */
	private DCPMessage lastSendDCPMessage = null;

	/**
	 * Starts false and changes only through setConnected; connect and disconnect leave it
	 * untouched.
	 */
	private boolean connected = false;

	/**
	 * @see de.melletor.eiframe.common.ILayer#addWorkflowListener(de.melletor.eiframe.common.IEIListener,
	 *      java.lang.String)
	 */
	@Override
	public ILayer<?, ?> addWorkflowListener(IEIListener<DCPMessage> listener, String subject) {

		// Listeners are not stored, and the null return gives callers nothing to chain on.
		return null;
	}

	/**
	 * @see de.melletor.eiframe.common.ILayer#onData(de.melletor.eiframe.common.ILayer,
	 *      java.lang.String, de.melletor.eiframe.common.message.IMessage)
	 */
	@Override
	public void onData(ILayer fromDevice, String subject, IMessage<?> receivedMessage) {

	}

	/**
	 * @see de.melletor.eiframe.common.ILayer#isConnected()
	 */
	@Override
	public boolean isConnected() {

		return connected;
	}

	/**
	 * @see de.melletor.eiframe.common.ILayer#onConnected(de.melletor.eiframe.common.ILayer)
	 */
	@Override
	public void onConnected(ILayer<IMessage<?>, IMessage<?>> layer) {

	}

	/**
	 * @see de.melletor.eiframe.common.ILayer#onDisconnected(de.melletor.eiframe.common.ILayer)
	 */
	@Override
	public void onDisconnected(ILayer<IMessage<?>, IMessage<?>> layer) {

	}

	/**
	 * @see de.melletor.eiframe.common.ILayer#register(de.melletor.eiframe.common.ILayer)
	 */
	@Override
	public ILayer<DCPMessage, IMessage<?>> register(ILayer<IMessage<?>, DCPMessage> upperLayer) {

		// Upper layers are not recorded, and the null return cannot be used as the registered
		// layer.
		return null;
	}

	/**
	 * @see de.melletor.eiframe.common.ILayer#registerLowerLayer(de.melletor.eiframe.common.ILayer)
	 */
	@Override
	public void registerLowerLayer(ILayer<IMessage<?>, IMessage<?>> lowerLayer) {

	}

	/**
	 * @see de.melletor.eiframe.common.ILayer#removeWorkflowListener(de.melletor.eiframe.common.IEIListener,
	 *      java.lang.String)
	 */
	@Override
	public ILayer<?, ?> removeWorkflowListener(IEIListener<DCPMessage> listener, String subject) {

		return null;
	}

	/**
	 * @see de.melletor.eiframe.common.ILayer#send(de.melletor.eiframe.common.message.IMessage)
	 */
	@Override
	public int send(DCPMessage messageToSend) {

		// Keeps the reference to the caller's message, so later changes to that object are visible
		// through getLastSendDCPMessage.
		this.lastSendDCPMessage = messageToSend;
		// Returns 0 for every message, including null.
		return 0;
	}

	/**
	 * @see de.melletor.eiframe.common.ILayer#send(de.melletor.eiframe.common.message.IMessage,
	 *      java.lang.Object, long, java.lang.String)
	 */
	@Override
	public void send(DCPMessage messageToSend, Object transactionID, long timeOut, String transactionName) {

	}

	/**
	 * @see de.melletor.eiframe.common.ILayer#unregister(de.melletor.eiframe.common.ILayer)
	 */
	@Override
	public ILayer<DCPMessage, IMessage<?>> unregister(ILayer<IMessage<?>, DCPMessage> upperLayer) {

		return null;
	}

	/**
	 * @see de.melletor.eiframe.common.ILayer#getReceiverName()
	 */
	@Override
	public String getReceiverName() {
		return null;
	}

	/**
	 * Does not set the connected flag; only setConnected changes what isConnected returns.
	 */
	@Override
	public void connect() throws InterruptedException {

	}

	@Override
	public void disconnect() throws InterruptedException {

	}

	/**
	 * @param connected
	 *            The connected to set.
	 */
	public void setConnected(boolean connected) {

		this.connected = connected;
	}

	/**
	 * @return Returns the last sent DCPMessage.
	 */
	public DCPMessage getLastSendDCPMessage() {

		return lastSendDCPMessage;
	}

	/**
	 * Deletes the last sent message
	 */
	public void clearLastSendDCPMessage() {

		lastSendDCPMessage = null;
	}

	/**
	 * @see de.melletor.eiframe.common.ILayer#getStackName()
	 */
	@Override
	public String getStackName() {

		// Returns null, and setStackName discards its argument, so a name set on this layer is
		// never returned.
		return null;
	}

	/**
	 * @see de.melletor.eiframe.common.ILayer#setStackName(java.lang.String)
	 */
	@Override
	public void setStackName(String stackName) {

	}

	/**
	 * @see de.melletor.eiframe.common.ILayer#notifyHandlingFailed(de.melletor.eiframe.common.message.IMessage)
	 */
	@Override
	public void notifyHandlingFailed(DCPMessage messageToHandle) {

	}

	@Override
	public AbstractProtocol<DCPMessage, ByteMessage, DCPSessionConfiguration> getProtocol() {
		// No protocol object is exposed, so callers of getProtocol receive null.
		return null;
	}

}
