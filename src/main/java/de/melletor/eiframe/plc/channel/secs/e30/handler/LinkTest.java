/*
 * Runs a link test as a state of a state machine: it sends a DCP link test message to a PLC layer,
 * then blocks the calling thread until a reply arrives or the timeout passes. Replies reach the
 * object through handle, which records the acknowledgement and clears the running flag so the
 * polling loop in run stops early. startLinkTest guards against overlapping tests through tryStart
 * and returns whether an acknowledgement came. A PLC layer must be set before a test is started.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.fsm.State;
import de.melletor.eiframe.common.fsm.StateMachine;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.session.dcp.message.DCPLinkTestReplyMessage;
import de.melletor.eiframe.session.dcp.message.DCPLinktestMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

import javax.management.NotificationBroadcasterSupport;

import org.apache.log4j.Logger;

/**
 * Shares the running flag between the thread blocked in run and the thread that delivers replies
 * to handle.
 */
public class LinkTest extends State<IMessage<?>, IMessage<?>> {

	private static long sequenceNumber = 0;

	Logger log = Logger.getLogger(getClass());

	private volatile boolean isRunning = false;

	private boolean _ackReceived = false;

	private int _ackTimeout;

	protected NotificationBroadcasterSupport broadCaster = new NotificationBroadcasterSupport();

	private ILayer<DCPMessage, IMessage<?>> _toPlcLayer;

	public LinkTest(int ackTimeout, ILayer<DCPMessage, IMessage<?>> toPlcLayer) {
		this._ackTimeout = ackTimeout;
		this._toPlcLayer = toPlcLayer;
	}

	/**
	 * Leaves the timeout at 0 and the layer null, so set_toPlcLayer must be called before run.
	 */
	public LinkTest() {
	}

	public boolean isRunning() {
		return isRunning;
	}

	public boolean ackReceived() {
		return _ackReceived;
	}

	@Override
	public void handle(StateMachine machine, IMessage<?> message) {

		// All other message types are ignored and do not affect the test.
		if (message instanceof DCPLinkTestReplyMessage) {
			_ackReceived = true;
			stopConnectPolling();

		}

	}

	/**
	 * Returns false at once, without sending, when another link test is already running.
	 */
	public boolean startLinkTest() {
		if (tryStart()) {
			run();
			return _ackReceived;
		} else {
			return false;
		}
	}

	/**
	 * Synchronized so the check and the set happen as one step, and only one of two concurrent
	 * callers can start a test.
	 */
	private synchronized boolean tryStart() {
		if (isRunning) {
			return false;
		}
		isRunning = true;
		return true;
	}

	@Override
	public void stopConnectPolling() {
		// Clearing the flag makes the polling loop in run exit at its next check, at most about
		// one second later.
		isRunning = false;
	}

	public void run() {

		log.info("Link test started to: " + _toPlcLayer.getStackName());
		// Set again here because run can also be called directly, skipping tryStart.
		isRunning = true;

		// Reset before sending, so the result reflects only a reply to this test.
		_ackReceived = false;

		DCPLinktestMessage linkTestMessage = new DCPLinktestMessage();

		_toPlcLayer.send(linkTestMessage);

		int i = 0;

		// This polls once a second for up to _ackTimeout + 1 sleeps, e.g. a timeout of 5 waits
		// about 6 s. A timeout of 0 still sleeps once, and an interrupt ends the wait early.
		while (i++ <= _ackTimeout && isRunning == true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
		}

		// Cleared on every exit path, so a later tryStart can succeed.
		isRunning = false;

		log.info("Link test finished with: " + _ackReceived + " from: "
				+ _toPlcLayer.getStackName());

	}

	public int get_ackTimeout() {
		return _ackTimeout;
	}

	public void set_ackTimeout(int _ackTimeout) {
		this._ackTimeout = _ackTimeout;
	}

	public ILayer<DCPMessage, IMessage<?>> get_toPlcLayer() {
		return _toPlcLayer;
	}

	public void set_toPlcLayer(ILayer<DCPMessage, IMessage<?>> _toPlcLayer) {
		this._toPlcLayer = _toPlcLayer;
	}

}
