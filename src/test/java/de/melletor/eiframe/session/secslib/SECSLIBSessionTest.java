/*
 * Runs the HSMS session layer against a raw host socket. setUp reads an XML configuration that
 * puts the session over a TCP server on a free port, builds the stack through StackFactory, and
 * registers a listener that turns connect, disconnect and data callbacks into entries of one
 * queue. Each test then writes hand-built frames with frame, reads the session's frames with
 * readFrame, and polls the queue, so the queue order is the order of the callbacks.
 */
package de.melletor.eiframe.session.secslib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.configuration.secs.SECSGEMConfiguration;
import de.melletor.eiframe.layer.StackFactory;
import de.melletor.eiframe.layer.communication.tcp.TCPMgrConfiguration;
import de.melletor.eiframe.session.dcp.DCPStackTest;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E52ByteChar;
import de.melletor.inframe.secs.secs2.data_structures.E5U8;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The HSMS session layer, built by the StackFactory over a TCP server, with a host socket.
 */
public class SECSLIBSessionTest {

	private ILayer<SECSLIBMessage, ?> session;
	private Socket host;
	private int port;
	/** "connected", "disconnected" or the received messages */
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

	/** an HSMS frame: length, header, item */
	public static byte[] frame(int sessionID, int byte2, int byte3, int sType, int systemBytes, byte[] item) {
		// The length field is 10 + item length because it counts the 10 header bytes: session id,
		// byte 2, byte 3, PType 0, SType and 4 system bytes. An empty item gives a 14-byte frame
		// whose length field is 10.
		return ByteBuffer.allocate(14 + item.length).putInt(10 + item.length).putShort((short) sessionID).put((byte) byte2)
				.put((byte) byte3).put((byte) 0).put((byte) sType).putInt(systemBytes).put(item).array();
	}

	/** reads one HSMS frame without its length: header and item */
	public static byte[] readFrame(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// The returned array starts at the header, so index 3 is byte 3, index 5 the SType and
		// indexes 6 to 9 the system bytes.
		byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		return frame;
	}

	/** connects a host socket, retrying while the equipment does not listen yet */
	public static Socket connect(int port) throws Exception {
		// Up to 101 attempts 100 ms apart, about 10 s, before the ConnectException is passed on;
		// the 10 s read timeout makes a missing answer fail the test instead of blocking it.
		for (int attempt = 0;; attempt++) {
			try {
				Socket socket = new Socket("127.0.0.1", port);
				socket.setSoTimeout(10000);
				return socket;
			} catch (java.net.ConnectException e) {
				if (attempt == 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Before
	public void setUp() throws Exception {
		port = DCPStackTest.freePort();
		String xml = "<configurations>"
				+ "<secsgemConfiguration stackName='EQ' className='de.melletor.eiframe.session.secslib.SECSLIBSession' layerType='SESSION'/>"
				+ "<tcpMgrConfiguration stackName='EQ'><connectionMode>SERVER</connectionMode><localPort>" + port
				+ "</localPort><socketReconnectWaitTime>1</socketReconnectWaitTime></tcpMgrConfiguration></configurations>";
		ConfigurationPersistor persistor = new ConfigurationPersistor(new Class<?>[] { SECSGEMConfiguration.class, TCPMgrConfiguration.class });
		session = StackFactory.newInstance(persistor.readConfig(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))), "EQ");
		session.addWorkflowListener((IEIListener) new IEIListener<SECSLIBMessage>() {
			@Override
			public String getReceiverName() {
				return "test";
			}

			@Override
			public void onData(ILayer fromDevice, String subject, SECSLIBMessage message) {
				events.add(message);
			}

			@Override
			public void onConnected(ILayer<SECSLIBMessage, IMessage<?>> layer) {
				events.add("connected");
			}

			@Override
			public void onDisconnected(ILayer<SECSLIBMessage, IMessage<?>> layer) {
				events.add("disconnected");
			}
		}, "");
		// The session starts listening here, so the host connects only afterwards; the retries in
		// connect cover the time the server needs to open the port.
		session.connect();
		host = connect(port);
	}

	@After
	public void tearDown() throws Exception {
		host.close();
		session.disconnect();
	}

	@Test
	public void selectLinktestAndDataFramesSplitOverChunks() throws Exception {
		OutputStream out = host.getOutputStream();
		// Select.req is SType 1 on session 0xFFFF with system bytes 7; the answer must be SType 2,
		// with status 0 in byte 3 and the same system bytes.
		out.write(frame(0xFFFF, 0, 0, 1, 7, new byte[0]));
		byte[] selectRsp = readFrame(host);
		assertEquals("Select.rsp", 2, selectRsp[5]);
		assertEquals("SelectStatus", 0, selectRsp[3]);
		assertEquals(7, ByteBuffer.wrap(selectRsp).getInt(6));
		assertEquals("connected", events.poll(5, TimeUnit.SECONDS));

		// a linktest and half a data frame in one chunk, the rest byte by byte
		byte[] item = new E5List(new E5Ascii("x")).getItemRawData();
		// Byte 2 is 0x80 | 1, meaning W bit and stream 1; byte 3 is function 1, the session is 3
		// and the system bytes are 8.
		byte[] data = frame(3, 0x80 | 1, 1, 0, 8, item);
		byte[] linktest = frame(0xFFFF, 0, 0, 5, 9, new byte[0]);
		// The 14-byte linktest plus the first 7 bytes of the data frame go out in one write, so
		// the data frame's length and first header bytes arrive together with another frame. The
		// rest follows one byte per write, which makes the session join the frame across many
		// reads.
		byte[] chunk = Arrays.copyOf(linktest, linktest.length + 7);
		System.arraycopy(data, 0, chunk, linktest.length, 7);
		out.write(chunk);
		out.flush();
		byte[] linktestRsp = readFrame(host);
		assertEquals("Linktest.rsp", 6, linktestRsp[5]);
		assertEquals(9, ByteBuffer.wrap(linktestRsp).getInt(6));
		for (int i = 7; i < data.length; i++) {
			out.write(data[i]);
			out.flush();
			Thread.sleep(2);
		}
		// The test expects the linktest to raise no event, so the next entry after connected is
		// the data message.
		SECSLIBMessage received = (SECSLIBMessage) events.poll(5, TimeUnit.SECONDS);
		assertNotNull(received);
		SECS2Message primary = received.getSecs2Message();
		assertEquals("S1F1 W=1", primary.getSFString());
		assertEquals(8, primary.getTransactionId());
		assertEquals(new E5List(new E5Ascii("x")), primary.getDataItem());

		// the reply carries the primary's system bytes and the host's session id
		session.send(new SECSLIBReplyMessage(1, 2, new E5List(), primary.getTransactionId()));
		byte[] reply = readFrame(host);
		// Header 0,3,1,2,0,0 then 0,0,0,8: the host's session 3, stream 1 without the W bit,
		// function 2, and the primary's system bytes 8.
		assertArrayEquals(new byte[] { 0, 3, 1, 2, 0, 0, 0, 0, 0, 8 }, Arrays.copyOf(reply, 10));
		assertArrayEquals(new E5List().getItemRawData(), Arrays.copyOfRange(reply, 10, reply.length));

		// a primary of the equipment: W bit and its own system bytes
		session.send(new SECSLIBMessage(new SECS2Message(1, 13, new E5List(), 1)));
		byte[] s1f13 = readFrame(host);
		assertEquals((byte) (0x80 | 1), s1f13[2]);
		assertEquals(13, s1f13[3]);
		// A primary from the equipment carries new system bytes, which must differ from the 8 used
		// by the host's transaction.
		assertTrue(ByteBuffer.wrap(s1f13).getInt(6) != 8);
	}

	@Test
	public void receivesAU8WithTheTopBitSetAndAnAsciiC2() throws Exception {
		host.getOutputStream().write(frame(0xFFFF, 0, 0, 1, 1, new byte[0]));
		readFrame(host);
		assertEquals("connected", events.poll(5, TimeUnit.SECONDS));
		// Eight 0xFF bytes fill the U8, so its top bit is set; longValue returns that 64-bit
		// pattern as -1.
		host.getOutputStream().write(frame(0, 0x80 | 1, 3, 0, 2, new byte[] { (byte) 0xA1, 8, -1, -1, -1, -1, -1, -1, -1, -1 }));
		SECSLIBMessage received = (SECSLIBMessage) events.poll(5, TimeUnit.SECONDS);
		assertNotNull(received);
		assertEquals(-1L, ((E5U8) received.getSecs2Message().getDataItem()).longValue());

		host.getOutputStream().write(frame(0, 0x80 | 10, 3, 0, 3, new E52ByteChar("AB", E52ByteChar.UTF8).getItemRawData()));
		received = (SECSLIBMessage) events.poll(5, TimeUnit.SECONDS);
		assertEquals("AB", ((E52ByteChar) received.getSecs2Message().getDataItem()).getCharAsString());
	}

	@Test
	public void separateClosesTheConnectionAndTheSessionListensAgain() throws Exception {
		host.getOutputStream().write(frame(0xFFFF, 0, 0, 1, 1, new byte[0]));
		readFrame(host);
		assertEquals("connected", events.poll(5, TimeUnit.SECONDS));

		// Separate.req is SType 9; the session closes the socket, which the host sees as end of
		// stream or as a reset, and then reports disconnected.
		host.getOutputStream().write(frame(0xFFFF, 0, 0, 9, 2, new byte[0]));
		try {
			assertEquals(-1, host.getInputStream().read());
		} catch (java.net.SocketException e) {
			// closed with a reset
		}
		assertEquals("disconnected", events.poll(10, TimeUnit.SECONDS));

		host.close();
		// Reconnecting to the same port and getting select status 0 again shows the server listens
		// again after the separate.
		host = connect(port);
		host.getOutputStream().write(frame(0xFFFF, 0, 0, 1, 3, new byte[0]));
		assertEquals("SelectStatus", 0, readFrame(host)[3]);
		assertEquals("connected", events.poll(5, TimeUnit.SECONDS));
	}
}
