/*
 * Runs a background thread that keeps opening outgoing TCP connections to a configured address and
 * port, handing each established channel to a new TCPDataConnection tied to the
 * TCPCommunicationMgr. start reads the reconnect wait from the manager's configuration, creates
 * the thread when needed and raises the running flag; run loops while that flag is set, sleeping
 * after every attempt. terminate clears the flag and interrupts the thread to end the sleep, then
 * waits up to five seconds for it. disconnect also tells the manager it is disconnected.
 */
package de.melletor.eiframe.layer.communication.tcp;

import de.melletor.eiframe.common.IStoppable;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

public class ClientConnector implements IStoppable, IDataConnectionFactory, Runnable {

	private TCPCommunicationMgr dataReceiver = null;
	private TCPDataConnection dataConnection = null;
	private String resourceName = null;
	private String socketIPAdress = null;
	private int socketPort = 0;
	private Thread thread = null;
	/**
	 * Volatile because terminate writes it from the caller's thread while the connector thread
	 * reads it in run.
	 */
	private volatile boolean isRunning = false;
	private ESocketState socketState = ESocketState.UNDEFINED;
	private static Logger log = Logger.getLogger(ClientConnector.class);

	/**
	 * maximum time to wait for the connector thread to end on terminate
	 */
	private static final long MAX_JOIN_WAIT = 5 * 1000L;

	/**
	 * Default of 100 seconds, replaced in start by the configured wait in seconds times 1000, so
	 * 30 becomes 30000 ms.
	 */
	private long SLEEP_TIME = 100 * 1000L;

	public ClientConnector(String resourceName, String IPaddress, int port, TCPCommunicationMgr dataReceiver) {
		this.resourceName = resourceName;
		socketIPAdress = IPaddress;
		socketPort = port;
		this.dataReceiver = dataReceiver;
	}

	public void connect() {
		start();
	}

	public void disconnect() {
		terminate();
		dataReceiver.onDisconnected(null);
	}

	@Override
	public TCPDataConnection getDataConnection() {
		return dataConnection;
	}

	@Override
	public boolean isRunning() {
		return isRunning;
	}

	@Override
	public final void run() {
		SocketChannel lChannel = null;
		socketState = ESocketState.TRIAL_OUTGOING_CONNECT;
		log.info("Start connecting: " + this);
		InetSocketAddress address = new InetSocketAddress(socketIPAdress, socketPort);
		while (isRunning) {
			try {
				socketState = ESocketState.OPEN;
				log.info("About to connect to '" + address + "' " + this);
				// Blocks until connected or throws IOException, which the first catch logs before
				// retrying.
				lChannel = SocketChannel.open(address);
				lChannel.socket().setKeepAlive(true);
				// Linger on with a zero timeout makes close reset the connection and discard
				// unsent data.
				lChannel.socket().setSoLinger(true, 0);
				lChannel.socket().setTcpNoDelay(false);
				if (lChannel != null && lChannel.isConnected() && lChannel.socket() != null && lChannel.socket().isConnected()) {
					log.info("TCP connection established to '" + lChannel.socket() + "'");
					dataConnection = new TCPDataConnection(resourceName, lChannel, dataReceiver);
					dataReceiver.onConnected(null);
					dataConnection.start();
				} else {
					log.fatal("internal error", new Exception());
				}
			} catch (IOException e) {
				log.warn("Could not connect to " + address + ". Retry in " + SLEEP_TIME + " ms. " + e.getClass() + ": " + e.getMessage());
			} catch (Exception e) {
				log.fatal("Unhandled exception. Please analyze!", e);
			} finally {
				// Sleeps after every attempt, whether it connected, failed or threw.
				internalSleep();
			}
		}
	}

	@Override
	public void start() throws IllegalThreadStateException {
		TCPMgrConfiguration cfg = dataReceiver.getConfiguration();
		if (cfg != null) {
			this.SLEEP_TIME = cfg.getSocketReconnectWaitTime() * 1000;
		}
		// A Thread can be started only once, so a finished thread is replaced. Calling start() while
		// the thread still runs throws IllegalThreadStateException.
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(this);
			thread.setName("TCPClientConnector " + socketIPAdress + ":" + socketPort);
		}
		log.info("Start Request for : " + this);
		isRunning = true;
		thread.start();
	}

	@Override
	public boolean terminate() {
		log.info("Terminate Request for : " + this);
		boolean lResult = false;
		isRunning = false;
		// The interrupt ends the sleep early; internalSleep swallows it and the loop then sees
		// isRunning false and exits.
		thread.interrupt();
		try {
			thread.join(MAX_JOIN_WAIT);
			// True only when the thread ended within the five-second wait.
			lResult = !thread.isAlive();
		} catch (InterruptedException e) {
			log.info("Termination of ClientConnector! Reason might be that Connection was established and ClientConnector is not needed anymore!");
		}
		return lResult;
	}

	private void internalSleep() {
		try {
			Thread.sleep(SLEEP_TIME);
		} catch (InterruptedException e1) {
			log.info("Connector will closed due to external request");
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " for remote IP " + socketIPAdress + ":" + socketPort + " in state=" + socketState.toString();
	}
}
