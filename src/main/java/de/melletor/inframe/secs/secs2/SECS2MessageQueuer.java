/*
 * Decouples message receipt from processing. onSECSMessageReceived puts incoming messages on a
 * bounded queue without blocking. run, executed on its own thread, takes them one at a time and
 * forwards them to the upper-layer receiver. setSECS2MessageReceiver must be called before run
 * dequeues its first message. The loop ends when its thread is interrupted while waiting, and
 * resetStopRequest clears the flag so run can be started again.
 */
package de.melletor.inframe.secs.secs2;

import java.util.concurrent.ArrayBlockingQueue;

import org.apache.log4j.Logger;

public class SECS2MessageQueuer implements SECS2MessageReceiver, Runnable {

	private volatile boolean stopRequest = false;

	private Logger logger = Logger.getLogger(getClass());

	private SECS2MessageReceiver upperLayer;

	private ArrayBlockingQueue<SECS2Message> queue;

	private int maxQSize;

	/**
	 * The capacity must be positive, since ArrayBlockingQueue rejects zero or less with
	 * IllegalArgumentException.
	 */
	public SECS2MessageQueuer(int maxQueueSize) {
		logger.debug("incoming queue size=" + maxQueueSize);
		queue = new ArrayBlockingQueue<SECS2Message>(maxQueueSize);
		maxQSize = maxQueueSize;
	}

	public void setSECS2MessageReceiver(SECS2MessageReceiver upperLayer) {
		this.upperLayer = upperLayer;
	}

	/**
	 * add throws IllegalStateException when the queue already holds maxQueueSize messages; the
	 * message is then logged and dropped, so the sending thread is never blocked.
	 */
	@Override
	public void onSECSMessageReceived(SECS2Message message) {
		try {
			queue.add(message);

			if (logger.isDebugEnabled()) {
				logger.debug("queued " + message.getSFString() + ", queue size is now " + queue.size() + "; queue max size = " + maxQSize);
			}
		} catch (IllegalStateException e) {
			logger.fatal("could not queue " + message.getSFString() + " due to ", e);
		}
	}

	public synchronized void resetStopRequest() {
		stopRequest = false;
	}

	@Override
	public void run() {
		while (!stopRequest) {
			try {
				// Blocks until a message arrives; an interrupt here is the only path that sets
				// stopRequest to true.
				SECS2Message message = queue.take();

				if (logger.isDebugEnabled()) {
					logger.debug("Dequeued " + message.getSFString() + ", queue size is now " + queue.size() + "; queue max size = " + maxQSize);
				}

				// Exceptions from the upper layer are logged and swallowed so that one failing
				// message does not end the delivery loop.
				try {
					upperLayer.onSECSMessageReceived(message);

					if (logger.isDebugEnabled()) {
						logger.debug("upper layer called");
					}
				} catch (Exception e) {
					logger.error("unhandled exception", e);
				}
			} catch (InterruptedException e) {
				logger.debug("SECS2MessageQueuer was requested to stop, leaving run(), stopRequest=" + stopRequest, e);
				stopRequest = true;
			}
		}
		logger.warn("SECS2MessageQueuer leaving run, stopRequest=" + stopRequest);
	}
}
