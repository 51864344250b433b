package de.melletor.eiframe.session.dcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.common.message.ITransaction;
import de.melletor.eiframe.common.message.ITransactionObserver;
import de.melletor.eiframe.layer.StackFactory;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.layer.communication.tcp.TCPMgrConfiguration;
import de.melletor.eiframe.layer.transaction.Transaction;
import de.melletor.eiframe.layer.transaction.TransactionHolder;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPBLOBVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPDIntVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPLRealVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPStringVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;

import java.io.ByteArrayInputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Test;

/**
 * Two DCP stacks built by the StackFactory from XML exchange a data message over TCP.
 */
public class DCPStackTest {

	/**
	 * Only the data-message test adds to this list; the other tests disconnect their stacks
	 * themselves or leave them unconnected.
	 */
	private final List<ILayer> stacks = new ArrayList<ILayer>();

	/** builds a DCP stack over TCP from XML */
	public static ILayer stack(String name, String mode, int port) throws Exception {
		// The same port is used as local and remote, so a SERVER stack listens on it and a CLIENT
		// stack connects to it, both on 127.0.0.1.
		String xml = "<configurations>"
				+ "<dcpSessionConfiguration stackName='" + name + "'><ackTimeOut>5</ackTimeOut></dcpSessionConfiguration>"
				+ "<tcpMgrConfiguration stackName='" + name + "'><connectionMode>" + mode + "</connectionMode>"
				+ "<localIPAddress>127.0.0.1</localIPAddress><localPort>" + port + "</localPort>"
				+ "<remoteIPAddress>127.0.0.1</remoteIPAddress><remotePort>" + port + "</remotePort>"
				+ "<socketReconnectWaitTime>1</socketReconnectWaitTime></tcpMgrConfiguration></configurations>";
		ConfigurationPersistor persistor = new ConfigurationPersistor(
				new Class<?>[] { DCPSessionConfiguration.class, TCPMgrConfiguration.class });
		// The name is both the stackName attribute of both configurations and the key passed to
		// the StackFactory, so the two must match.
		return StackFactory.newInstance(persistor.readConfig(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))), name);
	}

	public static int freePort() throws Exception {
		// Port 0 makes the OS choose a free port, and try-with-resources closes the socket before
		// returning, so the caller can bind the port itself.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@After
	public void tearDown() throws Exception {
		for (ILayer stack : stacks) {
			stack.disconnect();
		}
	}

	@Test
	public void serverStoppedWhileItsPortIsBusyDoesNotListenLater() throws Exception {
		int port = freePort();
		ILayer server = stack("PLC", "SERVER", port);
		// Binding the port first makes the server's listen fail when it connects.
		ServerSocket busy = new ServerSocket(port);
		server.connect();
		Thread.sleep(300);
		server.disconnect();
		busy.close();
		// Waits 2 s after the port is released, so a server that was still retrying would have
		// time to bind again.
		Thread.sleep(2000);
		// A refused connection throws ConnectException, which passes the test; an accepted one
		// fails it.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			fail("the stopped server accepted a client");
		} catch (ConnectException expected) {
		}
	}

	@Test
	public void configuringTheSessionAgainLeavesOneLinkTestThread() throws Exception {
		// Never connected: the session is configured once by the factory and a second time here
		// with its own configuration.
		DCPSessionLayer session = (DCPSessionLayer) stack("AGAIN", "CLIENT", freePort());
		session.configure(session.getConfiguration());
		int linkTestThreads = 0;
		// Counts live threads by exact name. A count of 1 means the second configure replaced the
		// link-test thread rather than starting another.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("DCPLinkTest_AGAIN")) {
				linkTestThreads++;
			}
		}
		assertEquals(1, linkTestThreads);
	}

	@Test
	public void aReplyStoredAfterTheDeadlineCompletesAndTerminateEndsTheChecks() throws Exception {
		final BlockingQueue<String> outcomes = new LinkedBlockingQueue<String>();
		TransactionHolder<ByteMessage, Object> holder = new TransactionHolder<ByteMessage, Object>(new ITransactionObserver<ByteMessage, Object>() {
			public void onTransactionCompleted(ITransaction<ByteMessage, Object> transaction) {
				outcomes.add("completed " + transaction.getTransactionID());
			}

			public void onTransactionTimedOut(ITransaction<ByteMessage, Object> transaction) {
				outcomes.add("timed out " + transaction.getTransactionID());
			}
		});
		// A transaction with ID 20 is added, and after a 10 ms pause a reply with the same ID is
		// stored. The observer must report "completed 20" within 2 s.
		holder.addTransaction(new Transaction<ByteMessage, Object>(new ByteMessage(new byte[1]), 20, 0));
		Thread.sleep(10);
		holder.updateTransaction(new ByteMessage(new byte[1]), 20);
		assertEquals("completed 20", outcomes.poll(2, TimeUnit.SECONDS));

		// After terminate, a new transaction 21 must produce neither a completion nor a timeout
		// within 1 s.
		holder.terminate();
		holder.addTransaction(new Transaction<ByteMessage, Object>(new ByteMessage(new byte[1]), 21, 0));
		assertNull(outcomes.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void dataMessageArrivesWithItsValuesAndIsAcknowledged() throws Exception {
		// Guarded by its own lock both in append, on the logging threads, and in the polling loop
		// below.
		final List<String> log = new ArrayList<String>();
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				synchronized (log) {
					log.add(event.getRenderedMessage());
				}
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		});
		// DEBUG makes the session layer log the "Transaction ... completed" line the test waits
		// for.
		Logger.getLogger(DCPSessionLayer.class).setLevel(org.apache.log4j.Level.DEBUG);

		int port = freePort();
		ILayer server = stack("PLC", "SERVER", port);
		ILayer client = stack("EI", "CLIENT", port);
		assertNotNull(server);
		assertNotNull(client);
		// Registered so that tearDown disconnects both stacks even when an assertion fails.
		stacks.add(client);
		stacks.add(server);
		final BlockingQueue<DCPMessage> received = new LinkedBlockingQueue<DCPMessage>();
		// The listener is added before connect, so the first data message cannot arrive before it
		// is in place.
		server.addWorkflowListener(new IEIListener<DCPMessage>() {
			public void onData(ILayer layer, String origin, DCPMessage message) {
				received.add(message);
			}

			public String getReceiverName() {
				return "test";
			}

			public void onConnected(ILayer<DCPMessage, IMessage<?>> layer) {
			}

			public void onDisconnected(ILayer<DCPMessage, IMessage<?>> layer) {
			}
		}, "");
		server.connect();
		client.connect();
		// Waits up to 100 × 50 ms = 5 s for the client to connect.
		for (int i = 0; i < 100 && !client.isConnected(); i++) {
			Thread.sleep(50);
		}

		List<DCPVariable<?>> variables = new ArrayList<DCPVariable<?>>();
		// One variable each of double-integer, string, long-real and BLOB type, so each encoding
		// is checked after the round trip.
		variables.add(new DCPDIntVariable(-101, -7));
		variables.add(new DCPStringVariable(401, "4711123"));
		variables.add(new DCPLRealVariable(400, 55.31));
		variables.add(new DCPBLOBVariable(402, new byte[] { 1, 2, 3 }));
		client.send(new DCPDataMessage(DCPPackageID.Alarm, 101, variables));

		DCPMessage message = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(message);
		assertEquals(DCPPackageID.Alarm, message.getPackageID());
		assertEquals(101, message.getMessageID());
		assertEquals(-7, message.getVariable(-101).getValue());
		assertEquals("4711123", message.getVariable(401).getValue());
		// assertEquals(Object, Object) compares boxed Doubles exactly, so 55.31 must come back
		// bit-identical.
		assertEquals(55.31, message.getVariable(400).getValue());
		// Arrays.equals compares the contents; equals on a byte array would only compare identity.
		assertTrue(Arrays.equals(new byte[] { 1, 2, 3 }, (byte[]) message.getVariable(402).getValue()));

		boolean completed = false;
		// Polls the log for up to 100 × 50 ms = 5 s.
		for (int i = 0; i < 100 && !completed; i++) {
			Thread.sleep(50);
			synchronized (log) {
				for (String line : log) {
					// |= keeps completed true once any line has matched.
					completed |= line != null && line.matches("Transaction \\d+ completed.*");
				}
			}
		}
		assertTrue("the sender's transaction completes on the ACK", completed);
	}
}
