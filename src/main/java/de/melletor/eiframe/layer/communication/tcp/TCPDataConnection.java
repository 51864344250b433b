/*
 * Wraps one connected SocketChannel: a thread started by start reads chunks in a loop and hands
 * each to the manager's onData as a ByteMessage, while send writes on the caller's thread. When
 * the peer closes or a read fails, read closes the channel and clears running, so run ends and
 * calls the manager's onDisconnected. terminate closes the channel from outside so the blocking
 * read fails, then interrupts the thread and waits for it. socketState moves through OPEN, CLOSING
 * and CLOSED and appears in toString.
 */
package de.melletor.eiframe.layer.communication.tcp;

import de.melletor.eiframe.common.IStoppable;
import de.melletor.eiframe.common.configuration.IConfigurable;
import de.melletor.eiframe.common.connection.IConnector;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.util.bitsandbytes.HexDump;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

public class TCPDataConnection implements IConnector, IConfigurable<TCPMgrConfiguration>, IStoppable, Runnable {
	private SocketChannel channel = null;
	private TCPCommunicationMgr tcpCommunicationMgr = null;
	private String resourceName = null;
	/** milliseconds to wait for the Thread */
	private static final long MAX_JOIN_WAIT = 5000;
	private Thread thread = null;
	/**
	 * Volatile because terminate clears it on the caller's thread while the reader thread loops on
	 * it.
	 */
	private volatile boolean running = false;

	private static Logger log = Logger.getLogger(TCPDataConnection.class);
	private ESocketState socketState = ESocketState.UNDEFINED;
	/**
	 * Reset at each send, then set to what the single write returned, so it stays 0 when sending
	 * fails.
	 */
	private volatile int bytesWritten = 0;


	/**
	 * Constructor for the data connection
	 * 
	 * @param resourceName
	 * @param channel
	 * @param tcpCommunicationMgr
	 */
	public TCPDataConnection(String resourceName, SocketChannel channel, TCPCommunicationMgr tcpCommunicationMgr) {
		log.debug("TCPDataConnection started having resourceName = " + resourceName);
		this.resourceName = resourceName;
		this.channel = channel;
		this.tcpCommunicationMgr = tcpCommunicationMgr;
		socketState = ESocketState.OPEN;
		this.thread = new Thread(this);
		// The name is fixed here, e.g. "<resourceName> State=OPEN", and does not follow later
		// state changes.
		this.thread.setName(this.toString());
	}

	@Override
	public void connect() throws InterruptedException {
		// no action if usually connected
	}

	@Override
	public void disconnect() {
		terminate();

	}

	@Override
	public final boolean isRunning() {
		return this.running;
	}

	@Override
	public final void run() {
		log.debug("Start reading data from socket channel " + this);
		// An unchecked exception from read leaves running true after the finally block has closed
		// the channel, so the next pass fails with ClosedChannelException and ends the loop.
		while (this.running) {
			try {
				read(); // <-- read from socket
			} catch (InterruptedException e) {
				log.debug("Thread has been interrupted " + this);
			} catch (Exception e) {
				log.fatal("unhandled exception", e);
			}
		}
		log.debug("Finished reading data from socket channel. Thread is about to end. Channel/socket might be closed. "
				+ this);
		// Runs on the reader thread after every exit from the loop, including one caused by
		// terminate.
		this.tcpCommunicationMgr.onDisconnected(null);
	}

	private void read() throws Exception {
		log.debug("Start reading data from socket channel " + this);
		try {
			ByteBuffer buf = ByteBuffer.allocateDirect(165535);
			buf.clear();
			int numRead = 0;

			do {
				if (!channel.isOpen()) {
					socketState = ESocketState.CLOSED;
					log.error("TCP socket channel is NOT open! " + this);
				}

				numRead = channel.read(buf); // <--- blocking read

				if (numRead > 0) {
					// Copies exactly numRead bytes; each chunk becomes its own message, so
					// messages follow TCP reads rather than sender messages: 10 bytes sent at once
					// may arrive as chunks of 4 and 6, giving two ByteMessages.
					byte[] data = new byte[numRead];
					buf.flip();
					buf.get(data);
					buf.clear();
					if (log.isDebugEnabled()) {
						log.debug(HexDump.dumpHexDataAsString(data, "received " + data.length + " bytes from socket"));
					}
					if (this.tcpCommunicationMgr != null) {
						ByteMessage msg = new ByteMessage(data);
						this.tcpCommunicationMgr.onData(tcpCommunicationMgr, msg.getMessageName(), msg);
					} else {
						log.error("Upper layer which should receive data read from socket is not set for Data Connection!");
					}

				}
			} while (numRead > -1);

			if (numRead == -1) {
				running = false;
			}

			log.warn("Other side has closed socket '" + channel.socket() + "' via TCP FIN " + this);

		} catch (ClosedChannelException e) {
			log.warn(e.getClass().getName() + ": Cannot perform intended I/O on socket '" + channel.socket() + "' "
					+ this);
			running = false; // <- blocking read will fail!
			return;
		} catch (IOException e) {
			log.warn(e.getClass().getName() + " during read from socket '" + channel.socket()
					+ "' (likely TCP-RST from other side) " + this + " -> " + e.getMessage());
			running = false; // <- blocking read will fail!
			return;
		} finally {
			// Runs on every exit, including the returns above and unchecked exceptions; each close
			// has its own try so one failure does not skip the other. An interrupt during the
			// sleep throws InterruptedException up to run.
			socketState = ESocketState.CLOSING;
			log.debug("About to close socket " + this);
			try {
				channel.socket().close();
			} catch (Exception e) {
				log.debug("unexpected exception", e);
			}
			try {
				channel.close();
			} catch (Exception e) {
				log.debug("unexpected exception", e);
			}
			Thread.sleep(500);
			socketState = ESocketState.CLOSED;
			log.debug("socket closed " + this);

		}

	}

	/**
	 * Send a {@link ByteMessage} to underlying media
	 * 
	 * @param data
	 */
	public void send(ByteMessage data) {
		bytesWritten = 0;

		byte[] dta = data.getMessage();
		if (log.isDebugEnabled()) {
			log.debug(HexDump.dumpHexDataAsString(dta, "about to send data:"));
		}
		ByteBuffer buf = ByteBuffer.allocateDirect(dta.length);
		try {
			buf.put(dta);
			buf.flip();

			// When not connected nothing is written and bytesWritten stays 0; the exceptions below
			// are only logged.
			if (channel.isConnected()) {
				bytesWritten = channel.write(buf); // <--- write to socket
			} else {
				socketState = ESocketState.CLOSED;
				log.warn("Channel not connected: Could not send data to " + this);
			}
		} catch (ClosedChannelException e) {
			log.warn("Could not send data to " + this + " due to " + e.getClass().getName() + ": " + e.getMessage());
		} catch (IOException e) {
			log.warn("Could not send data to " + this + " due to " + e.getClass().getName() + ": " + e.getMessage());
		}
	}

	/**
	 * the number of bytes written via socket
	 * 
	 * @return
	 */
	public int getByteWritten() {
		return bytesWritten;
	}

	@Override
	public synchronized void start() throws IllegalThreadStateException {
		// Set before the thread starts so run does not exit at once; start may be called only
		// once, as a second Thread.start throws IllegalThreadStateException.
		this.running = true;
		this.thread.start();
	}

	@Override
	public synchronized boolean terminate() {
		boolean lResult = false;

		try {
			socketState = ESocketState.CLOSING;
			log.debug("about to close socket channel (" + channel.socket() + ") " + this);
			channel.socket().close();
			channel.close();
			socketState = ESocketState.CLOSED;
			log.info("Socket channel (" + channel.socket() + ") closed. " + this);
		} catch (IOException e) {
			log.error("Error closing Socket Channel!", e);
		}


		this.running = false;
		this.thread.interrupt();
		try {
			this.thread.join(TCPDataConnection.MAX_JOIN_WAIT);
			// True only if the reader thread ended within MAX_JOIN_WAIT, or was never started; an
			// interrupted join leaves it false.
			lResult = !this.thread.isAlive();
		} catch (InterruptedException e) {
			log.info(this.thread.getName() + " gets stopped!");
		}

		return lResult;
	}

	@Override
	public void configure(TCPMgrConfiguration synapseConfig) throws InvalidConfigurationException {
		log.debug("Configuration of " + this.getClass().getSimpleName() + " successful");
	}

	@Override
	public String toString() {
		String result = resourceName + " State=" + socketState.toString();
		return result;
	}

}
