/*
 * Tests that build the PLC connector from the shipped config/secs example, with its PLC and HSMS
 * ports replaced by free ones. A DCP stack in server mode plays the PLC and a raw HSMS socket
 * plays the SECS host. The setup runs once per class, so every test shares one connector, one PLC
 * and one host connection, including the states earlier tests leave behind. connector builds the
 * channels, areYouThere makes the equipment open its HSMS port, and start then selects the host
 * session. request sends a host primary and answers the equipment's own primaries while it waits
 * for the reply. The other methods are public and static so other tests can reuse them.
 */
package de.melletor.eiframe.plc.channel.secs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.plc.channel.IChannel;
import de.melletor.eiframe.plc.channel.secs.e30.SECSChannel;
import de.melletor.eiframe.plc.channel.secs.e30.handler.CommunicationStateHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.ControlStateHandler;
import de.melletor.eiframe.plc.configuration.ConfigurationBuilder;
import de.melletor.eiframe.session.dcp.DCPMessageID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.DCPStackTest;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.eiframe.session.secslib.SECSLIBSessionTest;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5F4;
import de.melletor.inframe.secs.secs2.data_structures.E5I2;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U4;

import java.io.File;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PLC connector built by the ConfigurationBuilder from the shipped config/secs example (ports
 * changed): a DCP stack plays the PLC, a socket the SECS host.
 */
public class SECSChannelTest {

	public static ILayer<DCPMessage, IMessage<?>> plc;
	public static final BlockingQueue<DCPMessage> toPLC = new LinkedBlockingQueue<DCPMessage>();
	private static List<IChannel> channels;
	public static SECSChannel channel;
	public static int hsmsPort;
	private static Socket host;
	/**
	 * Every HSMS message the host sends needs unique system bytes. The select uses 1, and request
	 * increments the counter before each send.
	 */
	private static int systemBytes = 1;
	/** the shipped example the connector is built from */
	private static String example;

	/** copies a file of the example folder, replacing pairs of texts */
	private static void copy(String name, File folder, String... fromTo) throws Exception {
		// The pairs in fromTo are applied in order, each replacing every occurrence of its first
		// text with its second.
		String text = new String(Files.readAllBytes(new File(example, name).toPath()), StandardCharsets.UTF_8);
		for (int i = 0; i < fromTo.length; i += 2) {
			text = text.replace(fromTo[i], fromTo[i + 1]);
		}
		Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@BeforeClass
	public static void setUp() throws Exception {
		start("config/secs", "Tool1_Config.xml");
	}

	/** builds the connector from an example folder and its channel file, connects the PLC and the host */
	public static void start(String exampleFolder, String channelFile) throws Exception {
		// The host can connect only after AreYouThere reaches the equipment, since that is what
		// opens the HSMS port.
		connector(exampleFolder, channelFile);
		areYouThere();
		host = SECSLIBSessionTest.connect(hsmsPort);
		// This frame is an HSMS Select.req: session ID 0xFFFF and stype 1. A reply with stype 2
		// (byte 5) is the Select.rsp.
		host.getOutputStream().write(SECSLIBSessionTest.frame(0xFFFF, 0, 0, 1, systemBytes, new byte[0]));
		assertEquals("Select.rsp", 2, SECSLIBSessionTest.readFrame(host)[5]);
	}

	/**
	 * builds the connector from an example folder and its channel file (ports changed, further
	 * pairs of texts replaced in the channel file) with a DCP stack as its PLC
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void connector(String exampleFolder, String channelFile, String... channelFromTo) throws Exception {
		// copy reads from this folder, so it must be set before the first copy.
		example = exampleFolder;
		int plcPort = DCPStackTest.freePort();
		hsmsPort = DCPStackTest.freePort();
		File folder = Files.createTempDirectory("secs").toFile();
		// The shipped PLC port 5000 is replaced by a free one.
		copy("plc.xml", folder, "<remotePort>5000<", "<remotePort>" + plcPort + "<");
		copy("MESChannelsConfig.xml", folder);
		List<String> fromTo = new ArrayList<String>(Arrays.asList(channelFromTo));
		// The HSMS port replacement goes after the caller's pairs, so those pairs act on the text
		// before the port changes.
		fromTo.addAll(Arrays.asList("<localPort>5010<", "<localPort>" + hsmsPort + "<"));
		copy(channelFile, folder, fromTo.toArray(new String[0]));

		// the PLC answers every command with an empty command message (HCACK 0)
		plc = DCPStackTest.stack("PLCSIMU", "SERVER", plcPort);
		// The raw cast lets a listener of DCPMessage be registered on the stack's listener type.
		plc.addWorkflowListener((IEIListener) new IEIListener<DCPMessage>() {
			@Override
			public String getReceiverName() {
				return "PLC";
			}

			@Override
			public void onData(ILayer fromDevice, String subject, DCPMessage message) {
				toPLC.add(message);
				// Only Command messages get an answer: the same version and message ID with an
				// empty list of variables.
				if (message.getPackageID() == DCPPackageID.Command) {
					plc.send(new DCPDataMessage(message.getVersion(), DCPPackageID.Command, message.getMessageID(), new ArrayList<DCPVariable<?>>()));
				}
			}

			@Override
			public void onConnected(ILayer<DCPMessage, IMessage<?>> layer) {
			}

			@Override
			public void onDisconnected(ILayer<DCPMessage, IMessage<?>> layer) {
			}
		}, "");
		plc.connect();

		channels = new ConfigurationBuilder().buildProductiveConfiguration(new File(folder, "plc.xml").getPath(), null);
		// The first channel built is taken as the SECS channel, and the
		// channelsComeFromTheChannelDefinitions test checks that it is the only one.
		channel = (SECSChannel) channels.get(0);
	}

	/** the PLC says AreYouThere, which opens the HSMS port */
	public static void areYouThere() throws Exception {
		// This waits up to 10 s for the connector's link to the PLC before sending.
		for (int i = 0; i < 100 && !plc.isConnected(); i++) {
			Thread.sleep(100);
		}
		List<DCPVariable<?>> areYouThere = new ArrayList<DCPVariable<?>>();
		areYouThere.add(new DCPByteVariable(-301L, (short) 1));
		plc.send(new DCPDataMessage(0x1000000, DCPPackageID.Internal, DCPMessageID.AreYouThere.getValue(), areYouThere));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		host.close();
		// MES communication on the channel is disabled after the host socket closes, and the PLC
		// link is dropped last.
		channel.disableMESCommunication();
		plc.disconnect();
	}

	/**
	 * Sends a primary with W bit and returns its reply; primaries of the equipment meanwhile
	 * (event reports) are acknowledged.
	 */
	public static SECS2Message request(int stream, int function, DataItem item) throws Exception {
		// A null item sends a header-only message, as S1F1 and S1F17 need.
		byte[] body = (item == null) ? new byte[0] : item.getItemRawData();
		int id = ++systemBytes;
		// Setting 0x80 on the stream byte sets the W bit, so the equipment must reply.
		host.getOutputStream().write(SECSLIBSessionTest.frame(0, 0x80 | stream, function, 0, id, body));
		while (true) {
			byte[] frame = SECSLIBSessionTest.readFrame(host);
			// The frame is read without its length field: bytes 0–1 hold the session, 2 the stream
			// and W bit, 3 the function, 5 the stype and 6–9 the system bytes. The body starts at
			// 10.
			int frameId = ByteBuffer.wrap(frame).getInt(6);
			// An equipment primary has an odd function and the W bit set. It is answered with
			// function + 1, its own system bytes and a binary 0. Other frames that don't carry
			// this request's system bytes are skipped.
			if (frame[5] == 0 && (frame[3] % 2) == 1 && (frame[2] & 0x80) != 0) {
				host.getOutputStream().write(SECSLIBSessionTest.frame(0, frame[2] & 0x7F, frame[3] + 1, 0, frameId, new E5Binary(new byte[] { 0 }).getItemRawData()));
			} else if (frame[5] == 0 && frameId == id) {
				return new SECS2Message(frame[2] & 0x7F, frame[3], Arrays.copyOfRange(frame, 10, frame.length), frameId, 0, null);
			}
		}
	}

	/** communicating and on-line (REMOTE) */
	public static void online() throws Exception {
		// S1F13 establishes communication and S1F17 asks for on-line, which leaves the channel
		// communicating and REMOTE.
		request(1, 13, new E5List());
		request(1, 17, null);
	}

	/** the next message of the package the PLC received */
	public static DCPMessage received(DCPPackageID packageID) throws Exception {
		DCPMessage message;
		do {
			// Messages of other packages are dropped. null comes back if none arrives within 5 s.
			message = toPLC.poll(5, TimeUnit.SECONDS);
		} while (message != null && message.getPackageID() != packageID);
		return message;
	}

	/**
	 * The reply shape of S2F41: a one-byte binary code followed by an empty list.
	 */
	private static E5List ack(int code) {
		return new E5List(new E5Binary(new byte[] { (byte) code }), new E5List());
	}

	@Test
	public void channelsComeFromTheChannelDefinitions() {
		assertEquals(1, channels.size());
		assertEquals("Tool1", channel.getChannelName());
	}

	@Test
	public void communicationAndControlState() throws Exception {
		// The handlers are looked up so each reply can be checked against the state it produced.
		CommunicationStateHandler communication = (CommunicationStateHandler) channel.getHandler(CommunicationStateHandler.class);
		ControlStateHandler control = (ControlStateHandler) channel.getHandler(ControlStateHandler.class);

		// S1F14 answers with COMMACK 0, and the model and software revision are "EIFRAME" and
		// "1.0.0".
		assertEquals(new E5List(new E5Binary(new byte[] { 0 }), new E5List(new E5Ascii("EIFRAME"), new E5Ascii("1.0.0"))),
				request(1, 13, new E5List()).getDataItem());
		assertEquals(SECSCommunicationState.COMMUNICATING, communication.getSECSCommunicationState());

		// S1F15 switches the equipment off-line with OFLACK 0. While it is HOST_OFFLINE, S1F1 is
		// refused with S1F0.
		assertEquals(new E5Binary(new byte[] { 0 }), request(1, 15, null).getDataItem());
		SECS2Message whileOffline = request(1, 1, null);
		assertEquals("S1F0 W=0 .", whileOffline.toSMLString());
		assertEquals(SECSControlState.HOST_OFFLINE, control.getSECSControlState());

		// S1F17 with ONLACK 0 makes the control state REMOTE. After that, S1F1 gets the same model
		// and revision as S1F14.
		assertEquals(new E5Binary(new byte[] { 0 }), request(1, 17, null).getDataItem());
		assertEquals(SECSControlState.REMOTE, control.getSECSControlState());
		assertEquals(new E5List(new E5Ascii("EIFRAME"), new E5Ascii("1.0.0")), request(1, 1, null).getDataItem());
	}

	@Test
	public void unansweredS1F13IsSentAgainAfterTheDelay() throws Exception {
		online();
		// Equipment constant 28 is set to 1 through S2F15 before the state is forced.
		request(2, 15, new E5List(new E5List(new E5U4(28), new E5I2(1))));
		CommunicationStateHandler communication = (CommunicationStateHandler) channel.getHandler(CommunicationStateHandler.class);
		// Forcing WAIT_CR_FROM_HOST_AND_WAIT_CRA makes the equipment send S1F13. The loop reads
		// raw frames without answering them until one with function 13 arrives, and the host's own
		// S1F13 then restores communication for the later tests.
		communication.transitTo(SECSCommunicationState.WAIT_CR_FROM_HOST_AND_WAIT_CRA);
		byte[] frame;
		do {
			frame = SECSLIBSessionTest.readFrame(host);
		} while (frame[3] != 13);
		request(1, 13, new E5List());
	}

	@Test
	public void hostSetsAnEquipmentConstant() throws Exception {
		online();
		toPLC.clear();
		// Constant 500 is set to 25.5 with S2F15 and read back with S2F13. The change must also
		// reach the PLC as a Parameter message with ID 500.
		assertEquals(new E5Binary(new byte[] { 0 }), request(2, 15, new E5List(new E5List(new E5U4(500), new E5F4(25.5f)))).getDataItem());
		assertEquals(new E5List(new E5F4(25.5f)), request(2, 13, new E5List(new E5U4(500))).getDataItem());

		assertEquals(500, received(DCPPackageID.Parameter).getMessageID());
	}

	@Test
	public void loopback() throws Exception {
		online();
		// S2F25 is echoed: S2F26 carries the same binary bytes.
		assertEquals(new E5Binary(new byte[] { 1, 2, 3 }), request(2, 25, new E5Binary(new byte[] { 1, 2, 3 })).getDataItem());
	}

	@Test
	public void remoteCommandGoesToThePLCAndItsAnswerToTheHost() throws Exception {
		online();
		toPLC.clear();
		// START is answered with HCACK 0 and reaches the PLC as Command message 1. UNKNOWN is
		// answered with HCACK 1, and no Command reaches the PLC.
		assertEquals(ack(0), request(2, 41, new E5List(new E5Ascii("START"), new E5List())).getDataItem());
		assertEquals(1, received(DCPPackageID.Command).getMessageID());

		assertEquals(ack(1), request(2, 41, new E5List(new E5Ascii("UNKNOWN"), new E5List())).getDataItem());
		assertTrue(toPLC.stream().noneMatch(message -> message.getPackageID() == DCPPackageID.Command));
	}
}
