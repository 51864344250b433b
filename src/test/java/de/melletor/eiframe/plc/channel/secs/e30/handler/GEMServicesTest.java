/*
 * Drives the PLC connector's SECS channel end to end: the static plc and toPLC queue from
 * SECSChannelTest act as the PLC, and a raw HSMS socket acts as the host. setUp builds the channel
 * from the config/secs example with a temp recipe folder, starts it, waits for the PLC and only
 * then connects the host. request sends a W-bit primary and waits for its reply, while read
 * acknowledges each equipment primary on the way and queues it for primary and event. Channel and
 * spool state carry over between tests, so each test starts with online.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import static de.melletor.eiframe.plc.channel.secs.SECSChannelTest.channel;
import static de.melletor.eiframe.plc.channel.secs.SECSChannelTest.plc;
import static de.melletor.eiframe.plc.channel.secs.SECSChannelTest.toPLC;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.melletor.eiframe.plc.channel.secs.SECSChannelTest;
import de.melletor.eiframe.plc.channel.secs.SECSSpoolingState;
import de.melletor.eiframe.plc.channel.secs.e30.SECSChannel;
import de.melletor.eiframe.plc.channel.secs.e30.spooling.JPASpoolingStore;
import de.melletor.eiframe.plc.configuration.ConfigurationBuilder;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPBoolVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPDIntVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPStringVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.eiframe.session.secslib.SECSLIBSessionTest;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5Boolean;
import de.melletor.inframe.secs.secs2.data_structures.E5I4;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;
import de.melletor.inframe.secs.secs2.data_structures.E5U4;

import java.io.File;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GEM data collection, alarms, trace, spooling, terminal and process programs of the PLC connector
 * built by the ConfigurationBuilder from the shipped config/secs example (ports and recipe folder
 * changed): a DCP stack plays the PLC, a socket the SECS host.
 */
public class GEMServicesTest {

	private static final int VERSION = 0x1000000;
	private static final E5Binary ZERO = new E5Binary(new byte[] { 0 });

	private static File recipes;
	private static Socket host;
	/**
	 * Incremented before each host-originated message, so every transaction gets its own system
	 * bytes; the first Select uses 2.
	 */
	private static int systemBytes = 1;
	/** primaries of the equipment received (and acknowledged) by the host, not yet looked at */
	private static final List<SECS2Message> primaries = new ArrayList<SECS2Message>();

	@BeforeClass
	public static void setUp() throws Exception {
		recipes = Files.createTempDirectory("recipes").toFile();
		// The spool is persistent, so it is emptied here to let the spooling test count only its
		// own three events.
		JPASpoolingStore.getInstance().purgeDB();
		// The string pairs swap the example's recipe folder for the temp directory and its polling
		// interval of 10000 for 100.
		SECSChannelTest.connector("config/secs", "Tool1_Config.xml", "<folder>recipes<", "<folder>" + recipes.getPath() + "<",
				"<pollingInterval>10000<", "<pollingInterval>100<");
		channel.start();
		SECSChannelTest.areYouThere();
		connectHost();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		host.close();
		channel.getHandler(ProcessProgramHandler.class).stop();
		channel.disableMESCommunication();
		plc.disconnect();
	}

	/** connects the host and selects the HSMS session (the port opens once the PLC is there) */
	private static void connectHost() throws Exception {
		host = SECSLIBSessionTest.connect(SECSChannelTest.hsmsPort);
		// The header fields are session id 0xFFFF, stream and function 0 and SType 1 (Select.req);
		// byte 5 of the answer is its SType, where 2 means Select.rsp.
		host.getOutputStream().write(SECSLIBSessionTest.frame(0xFFFF, 0, 0, 1, ++systemBytes, new byte[0]));
		assertEquals("Select.rsp", 2, SECSLIBSessionTest.readFrame(host)[5]);
	}

	/** reads the next data message; a primary of the equipment is acknowledged (0, S7F5 denied) and kept */
	private static SECS2Message read() throws Exception {
		// The array starts at the 10-byte HSMS header: byte 2 holds the W bit and the stream, byte
		// 3 the function, byte 5 the SType and bytes 6 to 9 the system bytes; the SECS-II data
		// follows. Control messages (SType not 0) make read return null.
		byte[] frame = SECSLIBSessionTest.readFrame(host);
		int id = ByteBuffer.wrap(frame).getInt(6);
		SECS2Message message = new SECS2Message(frame[2] & 0x7F, frame[3] & 0xFF, Arrays.copyOfRange(frame, 10, frame.length), id, frame[2] & 0x80, null);
		if (frame[5] == 0 && message.getFunction() % 2 == 1) {
			if (message.isWBit()) {
				// S7F5 gets an empty list, which the channel passes to the PLC as a refusal (1
				// under -602 in the process program test); every other W-bit primary gets ZERO.
				DataItem ack = (message.getStream() == 7 && message.getFunction() == 5) ? list() : ZERO;
				host.getOutputStream().write(SECSLIBSessionTest.frame(0, message.getStream(), message.getFunction() + 1, 0, id, ack.getItemRawData()));
			}
			primaries.add(message);
		}
		return frame[5] == 0 ? message : null;
	}

	/** sends a primary with W bit and returns the data of its reply */
	private static DataItem request(int stream, int function, DataItem item) throws Exception {
		byte[] body = (item == null) ? new byte[0] : item.getItemRawData();
		int id = ++systemBytes;
		host.getOutputStream().write(SECSLIBSessionTest.frame(0, 0x80 | stream, function, 0, id, body));
		// Only a reply with an even function and this transaction's system bytes ends the loop;
		// equipment primaries read meanwhile are already acknowledged and queued.
		while (true) {
			SECS2Message message = read();
			if (message != null && message.getFunction() % 2 == 0 && message.getTransactionId() == id) {
				return message.getDataItem();
			}
		}
	}

	/** the next primary of the equipment with this stream and function */
	private static SECS2Message primary(int stream, int function) throws Exception {
		while (true) {
			// Each queued message is removed as it is looked at, so non-matching primaries ahead
			// of the wanted one are discarded; if none matches, one more frame is read.
			for (Iterator<SECS2Message> i = primaries.iterator(); i.hasNext();) {
				SECS2Message message = i.next();
				i.remove();
				if (message.getStream() == stream && message.getFunction() == function) {
					return message;
				}
			}
			read();
		}
	}

	/** the CEID of the next S6F11 */
	private static long event() throws Exception {
		return ((E5U4) ((E5List) primary(6, 11).getDataItem()).getDataItems().get(1)).longValue();
	}

	/** communicating and on-line (REMOTE) */
	private static void online() throws Exception {
		// S1F13 establishes communication and S1F17 requests on-line; clearing the queue
		// afterwards leaves only primaries sent after this point.
		request(1, 13, new E5List());
		request(1, 17, null);
		primaries.clear();
	}

	/** the next message the PLC received with this package and message */
	private static DCPMessage received(DCPPackageID packageID, long messageID) throws Exception {
		DCPMessage message;
		do {
			message = toPLC.poll(5, TimeUnit.SECONDS);
		} while (message != null && (message.getPackageID() != packageID || message.getMessageID() != messageID));
		return message;
	}

	private static void plcSends(DCPPackageID packageID, long messageID, DCPVariable<?>... variables) {
		plc.send(new DCPDataMessage(VERSION, packageID, messageID, new ArrayList<DCPVariable<?>>(Arrays.asList(variables))));
	}

	/** the PLC event of the ScenarioPLCSimulator's SendS6F11 */
	private static void plcEvent(long ceid) {
		// The message id is the CEID; the values 1002 under 6003 and 1 under 99 are what the
		// report over VIDs 6003 and 99 shows later as I4 items.
		plcSends(DCPPackageID.Event, ceid, new DCPDIntVariable(6003L, 1002), new DCPDIntVariable(99L, 1));
	}

	private static E5List list(DataItem... items) {
		return new E5List(items);
	}

	private static E5Binary b(int code) {
		return new E5Binary(new byte[] { (byte) code });
	}

	@Test
	public void enabledEventsGoToTheHostWithTheirLinkedReports() throws Exception {
		online();
		// DATAID 1 links CEID 2 to report 100: the link fails with LRACK 5 until S2F33 defines
		// report 100 over VIDs 6003 and 99.
		E5List link = list(new E5U4(1), list(list(new E5U4(2), list(new E5U4(100)))));
		assertEquals("LRACK report not defined", b(5), request(2, 35, link));
		assertEquals(ZERO, request(2, 33, list(new E5U4(1), list(list(new E5U4(100), list(new E5U4(6003), new E5U4(99)))))));
		assertEquals(ZERO, request(2, 35, link));
		assertEquals(ZERO, request(2, 37, list(new E5Boolean(false), list(new E5U4(44)))));
		assertEquals("ERACK CEID unknown", b(1), request(2, 37, list(new E5Boolean(true), list(new E5U4(999)))));

		plcEvent(44);
		plcEvent(2);
		List<Long> ceids = new ArrayList<Long>();
		SECS2Message s6f11;
		// Collects CEIDs up to the S6F11 of event 2; event 44 was raised first, so if it had been
		// reported it would be in this list.
		do {
			s6f11 = primary(6, 11);
			ceids.add(((E5U4) ((E5List) s6f11.getDataItem()).getDataItems().get(1)).longValue());
		} while (ceids.get(ceids.size() - 1) != 2);
		assertFalse("disabled event sent", ceids.contains(44L));
		E5List report = list(list(new E5U4(100), list(new E5I4(1002), new E5I4(1))));
		assertEquals(report, ((E5List) s6f11.getDataItem()).getDataItems().get(2));
		assertEquals(report, ((E5List) request(6, 15, new E5U4(2))).getDataItems().get(2));
		assertEquals(list(), request(6, 19, new E5U4(555)));
	}

	@Test
	public void linkWithoutReportListIsAFormatError() throws Exception {
		online();
		assertEquals(b(2), request(2, 35, list(new E5U4(1), list(list(new E5U4(2))))));
	}

	@Test
	public void enabledAlarmsGoToTheHost() throws Exception {
		online();
		// The first S5F3 carries ALED 0 and a U4 with no values; then 0x80 enables alarm 1 alone,
		// and the unknown alarm 77 is refused.
		assertEquals(ZERO, request(5, 3, list(b(0), new E5U4())));
		assertEquals(ZERO, request(5, 3, list(b(0x80), new E5U4(1))));
		assertEquals("ACKC5 ALID unknown", b(1), request(5, 3, list(b(0x80), new E5U4(77))));
		E5List alarm1 = list(b(1), new E5U4(1), new E5Ascii("Scenario alarm"));
		assertEquals(list(alarm1), request(5, 7, null));

		// Alarm 101 is raised first but is not enabled, and primary returns the first S5F1 it
		// finds, so an S5F1 for 101 would fail this assertion.
		plcSends(DCPPackageID.Alarm, 101, new DCPBoolVariable(-101L, true));
		plcSends(DCPPackageID.Alarm, 1, new DCPBoolVariable(-101L, true));
		assertEquals("S5F1 of alarm 1 only", list(b(0x81), new E5U4(1), new E5Ascii("Scenario alarm")), primary(5, 1).getDataItem());
	}

	@Test
	public void traceSendsSamples() throws Exception {
		online();
		// TRID 8 names 6003, which is not a status variable, and is refused with 4; TRID 7 over SV
		// 5 with two samples is accepted, giving two S6F1 numbered 1 and 2.
		assertEquals("not an SV", b(4), request(2, 23, list(new E5U4(8), new E5Ascii("00000010"), new E5U4(2), new E5U4(1), list(new E5U4(6003)))));
		assertEquals(ZERO, request(2, 23, list(new E5U4(7), new E5Ascii("00000010"), new E5U4(2), new E5U4(1), list(new E5U4(5)))));
		for (int sample = 1; sample <= 2; sample++) {
			List<DataItem> s6f1 = ((E5List) primary(6, 1).getDataItem()).getDataItems();
			assertEquals(new E5U4(7), s6f1.get(0));
			assertEquals(new E5U4(sample), s6f1.get(1));
		}
	}

	@Test
	public void eventsAreSpooledWhileTheHostIsGoneAndSentInOrderOnRequest() throws Exception {
		online();
		// S2F15 sets EC 23 to true; the S2F37 with false and an empty list comes before 44, 2 and
		// 1 are enabled.
		assertEquals(ZERO, request(2, 15, list(list(new E5U4(23), new E5Boolean(true)))));
		assertEquals(ZERO, request(2, 37, list(new E5Boolean(false), list())));
		assertEquals(ZERO, request(2, 37, list(new E5Boolean(true), list(new E5U4(44), new E5U4(2), new E5U4(1)))));
		SpoolingHandler spooling = (SpoolingHandler) channel.getHandler(SpoolingHandler.class);

		host.close();
		// Waits up to 5 seconds for the closed connection to move spooling out of SPOOL_INACTIVE,
		// so the events below are raised while spooling is active.
		for (int i = 0; i < 50 && spooling.getSECSSpoolingState() == SECSSpoolingState.SPOOL_INACTIVE; i++) {
			Thread.sleep(100);
		}
		plcEvent(44);
		plcEvent(2);
		plcEvent(1);
		for (int i = 0; i < 50 && spooling.getSpoolingStatus().getSpoolCountActual() < 3; i++) {
			Thread.sleep(100);
		}
		assertEquals(3, spooling.getSpoolingStatus().getSpoolCountActual());

		connectHost();
		online();
		// S6F23 with RSDC 0 sends the spooled events in spooling order 44, 2, 1; once the spool is
		// empty, the same request answers RSDA 2.
		assertEquals("RSDA", ZERO, request(6, 23, new E5U1(0)));
		assertEquals(44, event());
		assertEquals(2, event());
		assertEquals(1, event());
		assertEquals("RSDA no spooled data", b(2), request(6, 23, new E5U1(0)));
	}

	@Test
	public void aStringSVWithALatin1Character() throws Exception {
		online();
		((VariableHandler) channel.getHandler(VariableHandler.class)).getVariableCache().updateParameter(401L, "Lot-\u00c4");
		// Expected bytes: list header 0x01 with length 1, then ASCII header 0x41 with length 5,
		// then "Lot-", and Ä as the single Latin-1 byte 0xC4.
		assertArrayEquals(new byte[] { 1, 1, 0x41, 5, 'L', 'o', 't', '-', (byte) 0xC4 }, request(1, 3, list(new E5U4(401))).getItemRawData());
	}

	@Test
	public void terminalMessagesBetweenHostAndPLC() throws Exception {
		online();
		toPLC.clear();
		assertEquals(ZERO, request(10, 3, list(b(1), new E5Ascii("Hello PLC"))));
		assertEquals("Hello PLC", received(DCPPackageID.Internal, 4).getVariable(-341L).getValue());
		char[] tooLong = new char[81];
		Arrays.fill(tooLong, 'x');
		assertEquals("ACKC10 not displayed", b(1), request(10, 3, list(b(1), new E5Ascii(new String(tooLong)))));

		// The PLC's Internal message 4, with TID 2 under -340 and text under -341, becomes an
		// S10F1 to the host.
		plcSends(DCPPackageID.Internal, 4, new DCPByteVariable(-340L, (short) 2), new DCPStringVariable(-341L, "from PLC"));
		assertEquals(list(b(2), new E5Ascii("from PLC")), primary(10, 1).getDataItem());

		// the operations of the TerminalServiceHandler MBean
		TerminalServiceHandler terminal = (TerminalServiceHandler) channel.getHandler(TerminalServiceHandler.class);
		terminal.sendTerminalServiceMessage(3, "from the operator");
		assertEquals(list(b(3), new E5Ascii("from the operator")), primary(10, 1).getDataItem());
		// CEID 18 is enabled before messageRecognized, so the event it causes reaches the host;
		// the loop skips other S6F11 until that event arrives.
		assertEquals(ZERO, request(2, 37, list(new E5Boolean(true), list(new E5U4(18)))));
		terminal.messageRecognized(3);
		while (event() != 18) {
			// MessageRecognition
		}
	}

	@Test
	public void processProgramsInTheRecipeFolder() throws Exception {
		online();
		byte[] body = "recipe one".getBytes(StandardCharsets.US_ASCII);
		assertEquals(ZERO, request(7, 3, list(new E5Ascii("R1"), new E5Binary(body))));
		assertArrayEquals(body, Files.readAllBytes(new File(recipes, "R1").toPath()));
		E5List listed = list(new E5Ascii("R1"));
		// The S7F19 listing follows the folder with a delay, so it is polled up to 50 times, 100
		// ms apart, until R1 appears.
		for (int i = 0; i < 50 && !listed.equals(request(7, 19, null)); i++) {
			Thread.sleep(100);
		}
		assertEquals(listed, request(7, 19, null));
		assertEquals(list(new E5Ascii("R1"), new E5Binary(body)), request(7, 5, new E5Ascii("R1")));

		// the PLC sends R1 to the host: S7F1, S7F3, and gets the host's answer
		toPLC.clear();
		// ProcessProgram message 3, with the name under -601, makes the channel send S7F3 with the
		// stored body; read answers ZERO, which the PLC gets back as 0 under -602.
		plcSends(DCPPackageID.ProcessProgram, 3, new DCPStringVariable(-601L, "R1"));
		assertEquals(list(new E5Ascii("R1"), new E5Binary(body)), primary(7, 3).getDataItem());
		assertEquals((short) 0, received(DCPPackageID.ProcessProgram, 3).getVariable(-602L).getValue());

		// the PLC asks the host for R9, which the host denies
		plcSends(DCPPackageID.ProcessProgram, 4, new DCPStringVariable(-601L, "R9"));
		assertEquals(new E5Ascii("R9"), primary(7, 5).getDataItem());
		assertEquals((short) 1, received(DCPPackageID.ProcessProgram, 4).getVariable(-602L).getValue());

		assertEquals(ZERO, request(7, 17, list(new E5Ascii("R1"))));
		assertFalse(new File(recipes, "R1").exists());
		for (int i = 0; i < 50 && !list().equals(request(7, 19, null)); i++) {
			Thread.sleep(100);
		}
		assertEquals(list(), request(7, 19, null));
	}
}
