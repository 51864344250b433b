/*
 * Tests that run the PLC connector as a separate Java process in a temporary working folder, with
 * copies of the config/plc files whose PLC port is replaced. A DCP stack in server mode plays the
 * PLC and collects what the connector sends into toPLC. The connector is controlled and observed
 * over JMX on a free RMI port. startConnectorAndPLC must run before areYouThere and jmx, because
 * those two use the ports and the PLC stack it sets up. The @After method ends the process and the
 * PLC link. Two tests need no running connector: one starts the process with a bad argument, the
 * other checks that the redirected System.err goes to log4j.
 */
package de.melletor.eiframe.plc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.plc.util.logging.LoggerPrintStream;
import de.melletor.eiframe.session.dcp.DCPMessageID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.DCPStackTest;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPIntVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Logger;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.SimpleLayout;
import org.junit.After;
import org.junit.Test;

/**
 * PLCConnector started as a program (own JVM, own working folder) with the shipped config/plc
 * files, a free PLC port and a free RMI port.
 */
public class PLCConnectorTest {

	/**
	 * This is the JMX ObjectName under which the connector MBean is queried and invoked.
	 */
	private static final String CONNECTOR = "de.melletor:service=PLCConnector";

	/**
	 * The connector's main class is started with the same java executable and class path as the
	 * test. The working folder is the temporary folder, so the relative config paths resolve
	 * inside it. Standard error is merged into standard output, and both go to console.txt.
	 */
	private static Process start(File folder, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(PLCConnector.class.getName());
		for (String arg : args) {
			command.add(arg);
		}
		return new ProcessBuilder(command).directory(folder).redirectErrorStream(true).redirectOutput(new File(folder, "console.txt")).start();
	}

	/**
	 * The source path is resolved against the test's own working folder, so the shipped config
	 * files are read from the project. Passing "" and "" copies the content unchanged.
	 */
	private static void copy(String from, File to, String text, String replacement) throws Exception {
		to.getParentFile().mkdirs();
		String content = new String(Files.readAllBytes(new File(from).toPath()), StandardCharsets.UTF_8);
		Files.write(to.toPath(), content.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * This queue holds every DCP message the connector sends to the simulated PLC, in arrival
	 * order.
	 */
	private final BlockingQueue<DCPMessage> toPLC = new LinkedBlockingQueue<DCPMessage>();
	private File folder;
	private ILayer plc;
	private Process connector;
	/**
	 * The RMI port is kept in a field because jmx and the monitor test build their service URLs
	 * from it after startup.
	 */
	private int rmiPort;

	/**
	 * the PLC on a free port, the connector started on config/plc with the arguments given
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void startConnectorAndPLC(String... args) throws Exception {
		// Both ports are fresh free ports for each test, so parallel or leftover connectors do not
		// collide.
		int plcPort = DCPStackTest.freePort();
		rmiPort = DCPStackTest.freePort();
		folder = Files.createTempDirectory("plcconnector").toFile();
		File config = new File(folder, "config/plc/plc.xml");
		// The port 5000 of the shipped file is replaced by the simulated PLC's port.
		copy("config/plc/plc.xml", config, "<remotePort>5000<", "<remotePort>" + plcPort + "<");
		// a link that reconnects of itself would do so within the test
		copy(config.getPath(), config, "<reconnectDelay>30<", "<reconnectDelay>1<");
		// The log4j configuration is copied unchanged, so the connector finds it next to plc.xml.
		copy("config/plc/log4j.xml", new File(folder, "config/plc/log4j.xml"), "", "");
		// new/plc.xml is made from the already rewritten config, so it differs only in the default
		// value, 21.5 instead of 20.5. The tests use it as the new configuration.
		copy(config.getPath(), new File(folder, "new/plc.xml"), "defaultValue=\"20.5\"", "defaultValue=\"21.5\"");

		// The simulated PLC is a DCP stack in server mode on plcPort, and the connector connects
		// to it as a client.
		plc = DCPStackTest.stack("PLCSIMU", "SERVER", plcPort);
		plc.addWorkflowListener(new IEIListener<DCPMessage>() {
			public String getReceiverName() {
				return "PLC";
			}

			public void onData(ILayer fromDevice, String subject, DCPMessage message) {
				toPLC.add(message);
			}

			public void onConnected(ILayer<DCPMessage, IMessage<?>> layer) {
			}

			public void onDisconnected(ILayer<DCPMessage, IMessage<?>> layer) {
			}
		}, "");
		plc.connect();
		// The config path and RMI port come first, and the test's own arguments are appended after
		// them.
		List<String> arguments = new ArrayList<String>(Arrays.asList("-config=config/plc/plc.xml", "-rmi=" + rmiPort));
		arguments.addAll(Arrays.asList(args));
		connector = start(folder, arguments.toArray(new String[0]));
	}

	/**
	 * sends AreYouThere once the connector is connected; returns the ECV 500 the connector sends back
	 */
	@SuppressWarnings("unchecked")
	private Object areYouThere() throws Exception {
		// The connector needs time to start, so this waits up to 200 × 100 ms = 20 s for the link
		// before sending.
		for (int i = 0; i < 200 && !plc.isConnected(); i++) {
			Thread.sleep(100);
		}
		List<DCPVariable<?>> areYouThere = new ArrayList<DCPVariable<?>>();
		// The AreYouThere message carries a single byte variable.
		areYouThere.add(new DCPByteVariable(-301L, (short) 1));
		plc.send(new DCPDataMessage(DCPPackageID.Internal, DCPMessageID.AreYouThere.getValue(), areYouThere));
		DCPMessage message;
		// Messages other than ID 500 are skipped. A 10 s timeout yields null, which ends the loop
		// and makes the assertion fail.
		do {
			message = toPLC.poll(10, TimeUnit.SECONDS);
		} while (message != null && message.getMessageID() != 500);
		assertNotNull(message);
		// The value of variable 500 in the reply is the default value from the running
		// configuration, compared as a float by the callers.
		return message.getVariable(500).getValue();
	}

	private JMXConnector jmx() throws Exception {
		// The RMI connector server comes up some time after the process starts, so connecting is
		// retried up to 100 times, 100 ms apart.
		for (int i = 0; i < 100; i++) {
			try {
				return JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + rmiPort + "/jmxrmi"));
			} catch (java.io.IOException notYet) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("no JMX connector server");
	}

	@After
	public void stopConnectorAndPLC() throws Exception {
		// Only tests that ran startConnectorAndPLC set this field. badArgumentPrintsTheUsage keeps
		// its process in a local variable.
		if (connector != null) {
			connector.destroy();
			connector.waitFor(10, TimeUnit.SECONDS);
			plc.disconnect();
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void startsWithNewConfigurationsConnectsToThePLCAndServesItsConfigurations() throws Exception {
		// With -newConfigs the connector takes new/plc.xml into use at startup, backing up the old
		// one first.
		startConnectorAndPLC("-newConfigs", "new/plc.xml");
		// the ECV of the new configuration reaches the PLC
		assertEquals(21.5f, areYouThere());

		Map<String, byte[]> configurations;
		try (JMXConnector jmx = jmx()) {
			configurations = (Map<String, byte[]>) jmx.getMBeanServerConnection().getAttribute(new ObjectName(CONNECTOR), "Configurations");
		}
		// The keys are sorted through a TreeSet so the compared string does not depend on map
		// order.
		assertEquals("[log4j.xml, plc.xml]", new java.util.TreeSet<String>(configurations.keySet()).toString());
		assertTrue(new String(configurations.get("plc.xml"), StandardCharsets.UTF_8).contains("defaultValue=\"21.5\""));

		// Exactly one backup folder is expected, and it holds the plc.xml that was replaced, with
		// 20.5.
		File[] backups = new File(folder, "backup").listFiles();
		assertEquals(1, backups.length);
		assertTrue(new String(Files.readAllBytes(new File(backups[0], "plc.xml").toPath()), StandardCharsets.UTF_8).contains("defaultValue=\"20.5\""));
		assertTrue(new File(folder, "PLCConnector.pid").exists());
		assertTrue(new File(folder, "logs/System.txt").exists());
	}

	@Test
	public void uploadedConfigurationsAreBackedUpWrittenAndRunAfterTheRestart() throws Exception {
		startConnectorAndPLC();
		assertEquals(20.5f, areYouThere());
		Map<String, byte[]> upload = new HashMap<String, byte[]>();
		upload.put("plc.xml", Files.readAllBytes(new File(folder, "new/plc.xml").toPath()));
		try (JMXConnector jmx = jmx()) {
			// The operation is found by name together with its signature, which is the class name
			// of Map for the single argument.
			jmx.getMBeanServerConnection().invoke(new ObjectName(CONNECTOR), "uploadNewConfigurationsAndRestartPLCConnector", new Object[] { upload }, new String[] { Map.class.getName() });
		}
		// The file is checked right after the invoke returns, so the upload must already be backed
		// up and written by then.
		assertTrue(new String(Files.readAllBytes(new File(folder, "config/plc/plc.xml").toPath()), StandardCharsets.UTF_8).contains("defaultValue=\"21.5\""));
		File[] backups = new File(folder, "backup").listFiles();
		assertEquals(1, backups.length);
		assertTrue(new String(Files.readAllBytes(new File(backups[0], "plc.xml").toPath()), StandardCharsets.UTF_8).contains("defaultValue=\"20.5\""));

		// the restarted connector drops its PLC link and connects again with the uploaded values
		for (int i = 0; i < 100 && plc.isConnected(); i++) {
			// This waits up to 10 s for the restarting connector to drop the link. The PLC side is
			// then reset and stale messages cleared, so the next AreYouThere reply is read from
			// the new run.
			Thread.sleep(100);
		}
		plc.disconnect();
		toPLC.clear();
		plc.connect();
		assertEquals(21.5f, areYouThere());
	}

	@Test
	public void stopAndStartAgainRegisterTheHandlersAnew() throws Exception {
		// areYouThere is called here only to wait until the connector is up and linked before JMX
		// is used.
		startConnectorAndPLC();
		areYouThere();
		try (JMXConnector jmx = jmx()) {
			MBeanServerConnection server = jmx.getMBeanServerConnection();
			// Running must follow stop and start on the connector MBean, read back after each
			// call.
			assertEquals(true, server.getAttribute(new ObjectName(CONNECTOR), "Running"));
			server.invoke(new ObjectName(CONNECTOR), "stop", null, null);
			assertEquals(false, server.getAttribute(new ObjectName(CONNECTOR), "Running"));
			server.invoke(new ObjectName(CONNECTOR), "start", null, null);
			assertEquals(true, server.getAttribute(new ObjectName(CONNECTOR), "Running"));

			// a PLC event reaches JMX again
			final BlockingQueue<Notification> notifications = new LinkedBlockingQueue<Notification>();
			// This listener is on the event report handler's MBean, so a notification proves the
			// handlers are registered again after the restart.
			server.addNotificationListener(new ObjectName("de.melletor:product=PLCConnector,channel=NoSecsChannel,handler=EventReportHandler"), new NotificationListener() {
				public void handleNotification(Notification notification, Object handback) {
					notifications.add(notification);
				}
			}, null, null);
			List<DCPVariable<?>> variables = new ArrayList<DCPVariable<?>>();
			// Event 44 carries a single int variable.
			variables.add(new DCPIntVariable(101L, (short) 23));
			plc.send(new DCPDataMessage(DCPPackageID.Event, 44L, variables));
			// A missing notification gives null after 10 s, and the getType call then fails the
			// test.
			assertEquals("onEvent", notifications.poll(10, TimeUnit.SECONDS).getType());
		}
		// After stop and start, the connector log must not mention InstanceAlreadyExists.
		assertFalse(new String(Files.readAllBytes(new File(folder, "logs/PLC-Connector.log").toPath()), StandardCharsets.UTF_8).contains("InstanceAlreadyExists"));
	}

	@Test
	public void monitorConnectsToTheConnectorAndTellsWhenItCannot() throws Exception {
		startConnectorAndPLC();
		// Opening and closing a JMX connection first ensures the RMI server is up before the
		// monitor connects.
		jmx().close();
		// connect returns true on the connector's RMI port and false on a free port where nothing
		// listens.
		assertTrue(new PLCMBeanConnector("127.0.0.1", String.valueOf(rmiPort), null).connect());
		assertFalse(new PLCMBeanConnector("127.0.0.1", String.valueOf(DCPStackTest.freePort()), null).connect());
	}

	@Test
	public void badArgumentPrintsTheUsage() throws Exception {
		// This folder has no copied config, and the unknown "-bogus" argument must end the process
		// within 30 s with exit value 255. The usage text must appear in console.txt.
		File folder = Files.createTempDirectory("plcconnector").toFile();
		Process connector = start(folder, "-config=config/plc/plc.xml", "-bogus");
		assertTrue(connector.waitFor(30, TimeUnit.SECONDS));
		assertEquals(255, connector.exitValue());
		assertTrue(new String(Files.readAllBytes(new File(folder, "console.txt").toPath()), StandardCharsets.UTF_8).contains("Usage: "));
	}

	@Test
	public void redirectedConsoleGoesToLog4j() {
		ByteArrayOutputStream logged = new ByteArrayOutputStream();
		// The appender writes into a byte stream in memory, so the test can read what the root
		// logger received.
		WriterAppender appender = new WriterAppender(new SimpleLayout(), logged);
		Logger.getRootLogger().addAppender(appender);
		PrintStream err = System.err;
		try {
			// With true, lines printed to this stream come out at ERROR level, prefixed with the
			// calling class and line number, as the regex below requires.
			System.setErr(new LoggerPrintStream(true));
			System.err.println("to the log");
		} finally {
			// System.err and the root logger are restored even if printing throws, so later tests
			// log normally.
			System.setErr(err);
			Logger.getRootLogger().removeAppender(appender);
		}
		assertTrue(logged.toString().matches("(?s)ERROR - " + PLCConnectorTest.class.getName() + ":\\d+ to the log.*"));
	}
}
