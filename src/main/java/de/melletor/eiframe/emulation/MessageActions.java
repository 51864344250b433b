package de.melletor.eiframe.emulation;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.layer.AbstractMessage;

import org.apache.log4j.Logger;

/**
 * Connection and message sending actions of an emulator towards the host.
 *
 * @param <M> message type
 */
public class MessageActions<M extends AbstractMessage<?>> {

	/**
	 * constructor full qualified to prepare messageFactory
	 * 
	 * @param equipmentStack instance of stack which is supposed to send or receive messages
	 * @param messageFactory back-reference of emulator to be able to create messages
	 */
	public MessageActions(ILayer equipmentStack, IMessageFactory<M> messageFactory) {
		super();
		this.messageFactory = messageFactory;
		this.log = Logger.getLogger(this.getClass());
		this.equipmentStack = equipmentStack;
	}

	/**
	 * connectToHost method can be used in children instance to trigger connection
	 * of virtual equipment to host via EquipmentInterface stack!
	 */
	public final void connectToHost() {

		// Acts only when not yet connected and a stack is set; otherwise the call does nothing.
		if (!connected && equipmentStack != null) {
			try {
				// An interrupt here is logged as a warning and the method returns normally.
				equipmentStack.connect();
				connected = true;
			} catch (InterruptedException e) {
				String warnMessage = String.format("Interrupt Exception while Connecting to host! Non Critical");
				log.warn(warnMessage);
			}
		}
	}

	/**
	 * disconnectFromHost executes in case equipmentStack is properly set the command needed to disconnect emulator from full stack of equi- pment
	 * interface!
	 */
	public final void disconnectFromHost() {

		if (connected && equipmentStack != null) {
			try {
				equipmentStack.disconnect();
				connected = false;
			} catch (InterruptedException e) {
				String warnMessage = String.format("Interrupt Exception while Disconnecting from host! Non Critical");
				log.warn(warnMessage);
			}
		}
	}

	/**
	 * sendMessage with verification functions!! Sends only if connected!!
	 * 
	 * @param message message to be sent if connection is established to host
	 * @return boolean indicating if message was sent!
	 */
	public final boolean sendMessage(M message) {
		boolean result = false;

		// Returns false without throwing when not connected or no stack is set, so callers must
		// check the result.
		if (connected && equipmentStack != null) {
			equipmentStack.send(message);
			result = true;
		} else {
			String logMessage = String.format("Message not been sent since Equipment is NOT connected or EI Stack not set!");
			log.warn(logMessage);
		}

		return result;
	}

	private Logger log = null;
	private final IMessageFactory<M> messageFactory;
	private ILayer equipmentStack;
	private boolean connected = false;

}
