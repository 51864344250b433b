package de.melletor.eiframe.session.secslib;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.configuration.secs.SECSGEMConfiguration;
import de.melletor.eiframe.layer.AbstractLayer;
import de.melletor.eiframe.layer.AbstractProtocol;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.inframe.secs.utils.HSMSCtrlMessagesLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * SESSION layer between the SECS channel and a TCP layer: the equipment (passive) side of HSMS-SS
 * (SEMI E37.1). Select.req is answered with Select.rsp, Linktest.req with Linktest.rsp, and
 * Separate.req closes the connection. Data messages go up as {@link SECSLIBMessage}s;
 * {@link SECSLIBMessage}s and {@link SECSLIBReplyMessage}s are sent down, a reply with the system
 * bytes of its primary. The upper layer is told of the connection after the host has selected
 * (plus SECS.delayOnConnectedAfterHSMSSelect seconds); a lost connection is opened again unless
 * the upper layer disconnected.
 */
public class SECSLIBSession extends AbstractLayer<SECSLIBMessage, ByteMessage, SECSGEMConfiguration> {

	/** HSMS SType of the control messages handled */
	static final int SELECT_REQ = 1;
	static final int SELECT_RSP = 2;
	static final int LINKTEST_REQ = 5;
	static final int LINKTEST_RSP = 6;
	static final int SEPARATE_REQ = 9;

	/** session id of control messages */
	private static final int CONTROL_SESSION_ID = 0xFFFF;

	/** milliseconds until a lost connection is opened again */
	private static final long RECONNECT_DELAY = 1000;

	/** runs reconnects, delayed connect notifications and disconnects asked for by the host */
	private final Timer timer = new Timer("SECSLIBSession", true);

	private volatile boolean selected = false;
	private ReconnectTask reconnectTask = null;
	private volatile TimerTask selectedTask = null;

	public SECSLIBSession() {
		super(true, false);
		translator = new SECSLIBTranslator(this);
	}

	@Override
	public void disconnect() throws InterruptedException {
		if (reconnectTask != null) {
			reconnectTask.cancel();
		}
		super.disconnect();
	}

	/**
	 * The TCP connection is up; the upper layer is told after the host's Select.req.
	 */
	@Override
	public void onConnected(ILayer<ByteMessage, IMessage<?>> layer) {
		((SECSLIBTranslator) translator).reset();
		log.info("TCP connection to the SECS host established, waiting for Select.req");
	}

	@Override
	public void onDisconnected(ILayer<ByteMessage, IMessage<?>> layer) {
		selected = false;
		if (selectedTask != null) {
			selectedTask.cancel();
		}
		super.onDisconnected(layer);
		if (!disconnectRequested) {
			reconnectTask = new ReconnectTask(this);
			timer.schedule(reconnectTask, RECONNECT_DELAY);
		}
	}

	/**
	 * Handles an HSMS control message received from the host.
	 *
	 * @param sType the SType of the message
	 * @param systemBytes the system bytes of the message, echoed in the response
	 */
	void onControlMessage(int sType, int systemBytes) {
		switch (sType) {
		case SELECT_REQ:
			HSMSCtrlMessagesLogger.log("Received Select.req, selected before: " + selected);
			// SelectStatus 0: communication established, 1: already active
			sendControlMessage(SELECT_RSP, selected ? 1 : 0, systemBytes);
			if (!selected) {
				selected = true;
				int delay = configuration.getSecs().getDelayOnConnectedAfterHSMSSelect();
				if (delay > 0) {
					timer.schedule(selectedTask = new TimerTask() {
						@Override
						public void run() {
							onSelected();
						}
					}, delay * 1000L);
				} else {
					onSelected();
				}
			}
			break;
		case LINKTEST_REQ:
			HSMSCtrlMessagesLogger.log("Received Linktest.req");
			sendControlMessage(LINKTEST_RSP, 0, systemBytes);
			break;
		case SEPARATE_REQ:
			HSMSCtrlMessagesLogger.log("Received Separate.req, closing the connection");
			selected = false;
			if (selectedTask != null) {
				selectedTask.cancel();
			}
			// not on the reading thread, which the disconnect waits for
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						lowerLayer.disconnect();
					} catch (InterruptedException e) {
						log.warn("disconnect interrupted", e);
					}
				}
			}, 0);
			break;
		default:
			log.warn("HSMS control message SType=" + sType + " is not supported, ignored");
		}
	}

	private void onSelected() {
		super.onConnected(lowerLayer);
	}

	private void sendControlMessage(int sType, int status, int systemBytes) {
		lowerLayer.send(new ByteMessage(SECSLIBTranslator.frame(CONTROL_SESSION_ID, 0, status, sType, systemBytes, new byte[0])));
	}

	@Override
	public AbstractProtocol<DCPMessage, ByteMessage, DCPSessionConfiguration> getProtocol() {
		// no protocol state machine: the control messages are answered in onControlMessage
		return null;
	}
}
