package de.melletor.eiframe.plc;

import static org.junit.Assert.assertEquals;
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
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Logger;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.SimpleLayout;
import org.junit.Test;

/**
 * PLCConnector started as a program (own JVM, own working folder) with the shipped config/plc
 * files, a free PLC port and a free RMI port.
 */
public class PLCConnectorTest {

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

	private static void copy(String from, File to, String text, String replacement) throws Exception {
		to.getParentFile().mkdirs();
		String content = new String(Files.readAllBytes(new File(from).toPath()), StandardCharsets.UTF_8);
		Files.write(to.toPath(), content.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void startsWithNewConfigurationsConnectsToThePLCAndServesItsConfigurations() throws Exception {
		int plcPort = DCPStackTest.freePort();
		int rmiPort = DCPStackTest.freePort();
		File folder = Files.createTempDirectory("plcconnector").toFile();
		copy("config/plc/plc.xml", new File(folder, "config/plc/plc.xml"), "<remotePort>5000<", "<remotePort>" + plcPort + "<");
		copy("config/plc/log4j.xml", new File(folder, "config/plc/log4j.xml"), "", "");
		copy("config/plc/plc.xml", new File(folder, "new/plc.xml"), "<remotePort>5000<", "<remotePort>" + plcPort + "<");
		copy(new File(folder, "new/plc.xml").getPath(), new File(folder, "new/plc.xml"), "defaultValue=\"20.5\"", "defaultValue=\"21.5\"");

		final BlockingQueue<DCPMessage> toPLC = new LinkedBlockingQueue<DCPMessage>();
		ILayer plc = DCPStackTest.stack("PLCSIMU", "SERVER", plcPort);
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
		Process connector = start(folder, "-config=config/plc/plc.xml", "-rmi=" + rmiPort, "-newConfigs", "new/plc.xml");
		try {
			for (int i = 0; i < 200 && !plc.isConnected(); i++) {
				Thread.sleep(100);
			}
			List<DCPVariable<?>> areYouThere = new ArrayList<DCPVariable<?>>();
			areYouThere.add(new DCPByteVariable(-301L, (short) 1));
			plc.send(new DCPDataMessage(DCPPackageID.Internal, DCPMessageID.AreYouThere.getValue(), areYouThere));

			// the ECV of the new configuration reaches the PLC
			DCPMessage message;
			do {
				message = toPLC.poll(10, TimeUnit.SECONDS);
			} while (message != null && message.getMessageID() != 500);
			assertNotNull(message);
			assertEquals(21.5f, message.getVariable(500).getValue());

			Map<String, byte[]> configurations = null;
			for (int i = 0; i < 100 && configurations == null; i++) {
				try (JMXConnector jmx = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + rmiPort + "/jmxrmi"))) {
					MBeanServerConnection server = jmx.getMBeanServerConnection();
					configurations = (Map<String, byte[]>) server.getAttribute(new ObjectName("de.melletor:service=PLCConnector"), "Configurations");
				} catch (java.io.IOException notYet) {
					Thread.sleep(100);
				}
			}
			assertEquals("[log4j.xml, plc.xml]", new java.util.TreeSet<String>(configurations.keySet()).toString());
			assertTrue(new String(configurations.get("plc.xml"), StandardCharsets.UTF_8).contains("defaultValue=\"21.5\""));

			File[] backups = new File(folder, "backup").listFiles();
			assertEquals(1, backups.length);
			assertTrue(new String(Files.readAllBytes(new File(backups[0], "plc.xml").toPath()), StandardCharsets.UTF_8).contains("defaultValue=\"20.5\""));
			assertTrue(new File(folder, "PLCConnector.pid").exists());
			assertTrue(new File(folder, "logs/System.txt").exists());
		} finally {
			connector.destroy();
			connector.waitFor(10, TimeUnit.SECONDS);
			plc.disconnect();
		}
	}

	@Test
	public void badArgumentPrintsTheUsage() throws Exception {
		File folder = Files.createTempDirectory("plcconnector").toFile();
		Process connector = start(folder, "-config=config/plc/plc.xml", "-bogus");
		assertTrue(connector.waitFor(30, TimeUnit.SECONDS));
		assertEquals(255, connector.exitValue());
		assertTrue(new String(Files.readAllBytes(new File(folder, "console.txt").toPath()), StandardCharsets.UTF_8).contains("Usage: "));
	}

	@Test
	public void redirectedConsoleGoesToLog4j() {
		ByteArrayOutputStream logged = new ByteArrayOutputStream();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), logged);
		Logger.getRootLogger().addAppender(appender);
		PrintStream err = System.err;
		try {
			System.setErr(new LoggerPrintStream(true));
			System.err.println("to the log");
		} finally {
			System.setErr(err);
			Logger.getRootLogger().removeAppender(appender);
		}
		assertTrue(logged.toString().matches("(?s)ERROR - " + PLCConnectorTest.class.getName() + ":\\d+ to the log.*"));
	}
}
