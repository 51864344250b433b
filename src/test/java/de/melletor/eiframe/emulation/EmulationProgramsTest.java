/*
 * Runs EIEmulator and EmulatorServer against files written to a fresh temp directory and checks
 * them from the outside, over a socket acting as the host or through captured log4j output.
 * capture must attach its writer before a program starts, so that early lines are caught. waitFor
 * polls that writer. freePort gives each listener its own port, and connect retries while the
 * emulator is still binding.
 */
package de.melletor.eiframe.emulation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/**
 * EIEmulator and EmulatorServer started as their mains start them, with the shipped example
 * files on free ports.
 */
public class EmulationProgramsTest {

	@Test
	public void eiEmulatorSendsMaterialEventsToHostAndPassesMaterialToFollower() throws Exception {
		StringWriter workerLog = capture("SimpleXMLEmulatorWorker");
		Path dir = Files.createTempDirectory("emulation");
		// The row name is prepended. The %d and first %s fill the port and the config file, and
		// the last %s gets EQB for EQA and "-" for EQB, so only EQA hands material on.
		String row = ";127.0.0.1;%d;./config/emulation/%s.xml;de.melletor.eiframe.emulation.SimpleXMLEquipmentEmulator;"
				+ "de.melletor.eiframe.emulation.SimpleXMLEmulatorWorker;%s;true;Compose;T;yyMMdd;0000;0.1;-\n";
		// Kept because the test connects to EQA as its host; EQB's port only has to be free.
		int port = freePort();
		Path csv = Files.writeString(dir.resolve("EmulationConfig.csv"),
				"EQA" + String.format(row, port, "EQA", "EQB") + "EQB" + String.format(row, freePort(), "EQB", "-"));
		EIEmulator emulator = new EIEmulator(200, csv.toString(), dir.resolve("log4j.xml").toString());
		emulator.start();
		try (Socket host = connect(port)) {
			// A silent emulator makes read throw after 10 s instead of hanging the test.
			host.setSoTimeout(10000);
			InputStream in = host.getInputStream();
			String received = "";
			// TCP may split the XML, so chunks are joined until the closing tag arrives.
			while (!received.contains("</event>")) {
				byte[] buffer = new byte[4096];
				received += new String(buffer, 0, in.read(buffer), StandardCharsets.UTF_8);
			}
			// T plus yyMMdd (6 digits) plus the 4-digit counter from 0000 gives the ten digits.
			assertTrue(received, received.matches("(?s).*<event name=\"MaterialProcessed\">.*<key>MaterialID</key>\\s*<value>T\\d{10}</value>.*"));

			host.getOutputStream().write("<event name=\"Start\"/>".getBytes(StandardCharsets.UTF_8));
			waitFor(workerLog, "Host message for EQA: Event Start {}");
			assertTrue(emulator.getEmulator("EQB").getWIPBeforeEmulator() > 0);
			assertFalse(emulator.getEmulator("EQB").isEmulating());
		} finally {
			emulator.stop();
		}
	}

	@Test
	public void emulatorServerFeedsLotMaterialsToTestEmulatorAgent() throws Exception {
		StringWriter agentLog = capture("EQP1");
		Path dir = Files.createTempDirectory("emulation");
		String config = Files.readString(Path.of("comptest/res/config/EmulatorConfig.xml"));
		for (String name : new String[] { "GEN", "EQP1" }) {
			String shipped = "./comptest/res/config/" + name + "-stack.xml";
			// Every localPort in the copy is replaced, and the config is pointed at the copy
			// instead of the shipped file.
			Path stack = Files.writeString(dir.resolve(name + "-stack.xml"),
					Files.readString(Path.of(shipped)).replaceAll("<localPort>\\d+", "<localPort>" + freePort()));
			config = config.replace(shipped, stack.toString());
		}
		Path configFile = Files.writeString(dir.resolve("EmulatorConfig.xml"), config);
		EmulatorServer server = new EmulatorServer(configFile.toString(), dir.resolve("log4j.xml").toString());
		server.start();
		try {
			waitFor(agentLog, "Consuming Material='LOT_000000000001'");
		} finally {
			server.stop();
		}
		// Thread.interrupted also clears the flag, so a stop that leaves the thread interrupted
		// fails here and does not leak into later tests.
		assertFalse(Thread.interrupted());
	}

	private static StringWriter capture(String loggerName) {
		StringWriter out = new StringWriter();
		Logger logger = Logger.getLogger(loggerName);
		logger.setLevel(Level.INFO);
		// Without additivity off, these lines would also go to the parent appenders.
		logger.setAdditivity(false);
		logger.addAppender(new WriterAppender(new SimpleLayout(), out));
		return out;
	}

	private static void waitFor(StringWriter log, String text) throws InterruptedException {
		// 100 polls of 100 ms each wait about 10 s before the assertion prints the whole log.
		for (int i = 0; i < 100 && !log.toString().contains(text); i++) {
			Thread.sleep(100);
		}
		assertTrue(log.toString(), log.toString().contains(text));
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** the emulator binds its port on its own thread */
	private static Socket connect(int port) throws Exception {
		for (int i = 0;; i++) {
			try {
				return new Socket("127.0.0.1", port);
			} catch (java.net.ConnectException e) {
				// After 51 refused attempts, about 5 s in all, the last ConnectException is
				// thrown.
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}
}
