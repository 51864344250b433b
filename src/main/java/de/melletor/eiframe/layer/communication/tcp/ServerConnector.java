/*
 * Accepts a single incoming TCP connection on a local port in a background thread and hands it to
 * a new TCPDataConnection tied to the TCPCommunicationMgr. run retries binding a
 * ServerSocketChannel until it succeeds, sleeping the configured wait between failures, then
 * blocks in accept, closes the listening socket once a client arrives and reports the connection.
 * After one client or a failure run returns and isRunning drops to false, so start must be called
 * again to listen anew. terminate interrupts the thread, ending a pending accept or retry sleep.
 */
package de.melletor.eiframe.layer.communication.tcp;

import de.melletor.eiframe.common.IStoppable;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

public class ServerConnector implements IStoppable, IDataConnectionFactory, Runnable {

	private TCPCommunicationMgr dataReceiver = null;
	private TCPDataConnection dataConnection = null;
	private String resourceName = null;
	private String localIpAdress = null;
	private int socketPort = 0;
	private Thread thread = null;
	private volatile boolean isRunning = false;
	private static Logger log = Logger.getLogger(ServerConnector.class);
	private ESocketState socketState = ESocketState.UNDEFINED;

	/**
	 * maximum time to wait for the connector thread to end on terminate
	 */
	private static final long MAX_JOIN_WAIT = 5 * 1000L;
	private long SLEEP_TIME = 15 * 1000L;
	private boolean isBound;
	private ServerSocketChannel serverChannel;

	public ServerConnector(String resourceName, String localIpAdress, int port, TCPCommunicationMgr tcpCommunicationMgr) {
		this.resourceName = resourceName;
		this.localIpAdress = localIpAdress;
		this.socketPort = port;
		this.dataReceiver = tcpCommunicationMgr;
		// The manager's configuration must exist at construction; its wait is in seconds, so 15
		// becomes 15000 ms.
		this.SLEEP_TIME = dataReceiver.getConfiguration().getSocketReconnectWaitTime() * 1000;
	}

	public void connect() {
		start();
	}

	public void disconnect() throws InterruptedException {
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
		isRunning = true;
		socketState = ESocketState.WAIT_INCOMING_CONNECT;
		log.debug("Start listening: " + this);
		try {
			SocketChannel lChannel = null;
			// Throws InterruptedException only when interrupted during a retry sleep, skipping
			// accept entirely.
			serverChannel = bindUntilSuccessful();
			try {
				lChannel = serverChannel.accept();
				socketState = ESocketState.ESTABLISHED;
				log.info("Client accepted: " + lChannel);
				// Closing the listening socket after the first client means no further client is
				// accepted on this port.
				unbind();
				setSocketOptions(lChannel);
				dataConnection = new TCPDataConnection(resourceName, lChannel, dataReceiver);
				dataReceiver.onConnected(null);
				dataConnection.start();
			} catch (ClosedByInterruptException e) {
				log.debug("Got stop request");
			} catch (IOException ioex) {
				log.warn("Could not handle client connection", ioex);
				// Both channels are closed so a later start can bind the port again.
				closeQuietly(lChannel);
				closeQuietly(serverChannel);
			} catch (Exception e) {
				log.fatal("Serious Exception in Thread for ServerConnector! Please analyze!", e);
			}
		} catch (InterruptedException e1) {
			log.debug("Got stop request");
		}
		isRunning = false;
		log.debug("server connector for '" + resourceName + "' about to leave run()");
	}

	public boolean isBound() {
		try {
			// The closed check comes first because a ServerSocket still reports bound after being
			// closed; the catch turns a not-yet-created channel into false.
			if (serverChannel.socket().isClosed()) {
				return false;
			}
			return serverChannel.socket().isBound();
		} catch (Exception ignore) {
			return false;
		}
	}

	private void unbind() throws IOException {
		serverChannel.socket().close();
	}

	protected void setSocketOptions(SocketChannel lChannel) throws SocketException {
		lChannel.socket().setKeepAlive(true);
		lChannel.socket().setSoLinger(true, 0);
		lChannel.socket().setTcpNoDelay(false);
	}

	protected ServerSocketChannel bindUntilSuccessful() throws InterruptedException {
		isBound = false;
		ServerSocketChannel lServerChannel = null;
		while (!isBound) {
			try {
				socketState = ESocketState.OPEN;
				lServerChannel = ServerSocketChannel.open();
				// A null or empty local address binds to the wildcard address on the port.
				InetSocketAddress lSockAddr = (localIpAdress == null || localIpAdress.length() == 0)
						? new InetSocketAddress(socketPort) : new InetSocketAddress(localIpAdress, socketPort);
				log.debug("About to bind to '" + lSockAddr + "' " + this);
				// Set before bind so the port can be reused while an earlier connection on it is
				// still closing.
				lServerChannel.socket().setReuseAddress(true);
				socketState = ESocketState.BIND;
				lServerChannel.socket().bind(lSockAddr);
				log.info("Successfully bound to '" + lSockAddr + "' " + this + ", waiting for client to connect...");
				isBound = true;
			} catch (IOException e) {
				log.warn("Could NOT BIND to : " + this, e);
				// Each failed attempt closes its channel and the next loop opens a fresh one.
				closeQuietly(lServerChannel);
				internalSleep();
				// internalSleep restores the interrupt flag, so this check ends the retry loop;
				// Thread.interrupted also clears the flag.
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
			}
		}
		return lServerChannel;
	}

	@Override
	public void start() throws IllegalThreadStateException {
		log.debug("Start Request for : " + this);
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(this);
			thread.setName("TCPServerConnector :" + socketPort);
		}
		isRunning = true;
		thread.start();
	}

	@Override
	public boolean terminate() throws InterruptedException {
		log.debug("Terminate Request for : " + this);
		boolean lResult = false;
		thread.interrupt();
		// Joining its own thread would only wait out the full five seconds, so that case skips the
		// join.
		if (thread != Thread.currentThread()) {
			thread.join(MAX_JOIN_WAIT);
		}
		// True only when the thread ended within the wait.
		lResult = !thread.isAlive();
		return lResult;
	}

	private void internalSleep() {
		try {
			Thread.sleep(SLEEP_TIME);
		} catch (InterruptedException e1) {
			log.debug("Connector will closed due to external request");
			// Restores the interrupt status so bindUntilSuccessful can see the stop request.
			Thread.currentThread().interrupt();
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException ignore) {
			// nothing more to do
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " at local port=" + socketPort + " in state=" + socketState.toString();
	}

}
