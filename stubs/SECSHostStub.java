/*
 * Stand-in for the SECS host (the factory host / MES) that commands the equipment over SECS/GEM.
 * It is the active side of HSMS-SS (SEMI E37.1): it connects to the equipment's HSMS port, sends
 * Select.req, then sends the SECS-II primaries it is given as SML text, one per line (from a file
 * or stdin; empty lines and lines starting with # are skipped), and prints every message it
 * receives as SML. Primaries of the equipment that want a reply (S1F13, S5F1, S6F11, S10F1,
 * S6F1 ...) are answered with their plain acknowledge; S7F5 (process program request) is answered
 * with S7F6 <L <A ppid> <B body>>, the body read from the file named ppid in the folder given with
 * -recipes=<folder>, or with <L> (denied) where there is no such file. Linktest.req is answered,
 * Separate.req from the equipment ends it; at the end of its input it sends Separate.req.
 * SECS-II items are encoded, decoded and printed with the project's codec (inframe.secs.secs2).
 *
 * Start (from the repository root, after the build):
 *   java -cp "target/classes:target/lib/*" stubs/SECSHostStub.java 127.0.0.1:5010 [-recipes=<folder>] [file.sml]
 * SML line, e.g.: S2F41 W <L <A 'START'> <L>> .
 * Items: <L ...> <A 'text'> <B 0 0x1f> <BOOLEAN true> <U1|U2|U4|U8|I1|I2|I4|I8 n ...> <F4|F8 x ...>
 */

import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5Boolean;
import de.melletor.inframe.secs.secs2.data_structures.E5F4;
import de.melletor.inframe.secs.secs2.data_structures.E5F8;
import de.melletor.inframe.secs.secs2.data_structures.E5I1;
import de.melletor.inframe.secs.secs2.data_structures.E5I2;
import de.melletor.inframe.secs.secs2.data_structures.E5I4;
import de.melletor.inframe.secs.secs2.data_structures.E5I8;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;
import de.melletor.inframe.secs.secs2.data_structures.E5U2;
import de.melletor.inframe.secs.secs2.data_structures.E5U4;
import de.melletor.inframe.secs.secs2.data_structures.E5U8;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.varia.NullAppender;

public class SECSHostStub {

	/** reply timeout in seconds (HSMS T3) */
	private static final int T3 = 45;
	private static final int SELECT_REQ = 1, SELECT_RSP = 2, LINKTEST_REQ = 5, LINKTEST_RSP = 6, SEPARATE_REQ = 9;

	private final Socket socket;
	private final DataOutputStream out;
	private final DataInputStream in;
	private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
	private int systemBytes = 0;
	/** the host's process programs, one file per PPID (-recipes=), or null */
	private static File recipes = null;

	SECSHostStub(String host, int port) throws Exception {
		Socket s = null;
		// the equipment opens its HSMS port once its PLCs are connected
		for (int attempt = 0; s == null; attempt++) {
			try {
				s = new Socket(host, port);
			} catch (IOException e) {
				if (attempt == 60) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
		socket = s;
		out = new DataOutputStream(socket.getOutputStream());
		in = new DataInputStream(socket.getInputStream());
		System.out.println("connected to " + host + ":" + port);
	}

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure(new NullAppender());
		if (args.length < 1 || !args[0].contains(":")) {
			System.err.println("usage: SECSHostStub <host>:<port> [-recipes=<folder>] [file with one SML message per line]");
			System.exit(1);
		}
		String file = null;
		for (int i = 1; i < args.length; i++) {
			if (args[i].startsWith("-recipes=")) {
				recipes = new File(args[i].substring("-recipes=".length()));
			} else {
				file = args[i];
			}
		}
		String[] address = args[0].split(":");
		SECSHostStub stub = new SECSHostStub(address[0], Integer.parseInt(address[1]));
		BufferedReader input = new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in));
		stub.run(input);
	}

	void run(BufferedReader input) throws Exception {
		Thread reader = new Thread(this::receive, "HSMS reader");
		reader.setDaemon(true);
		reader.start();

		send(0xFFFF, 0, 0, SELECT_REQ, ++systemBytes, new byte[0]);
		byte[] selectRsp = replies.poll(T3, TimeUnit.SECONDS);
		if (selectRsp == null) {
			System.out.println("no Select.rsp");
			System.exit(1);
		}
		System.out.println("Select.rsp status " + selectRsp[3]);

		String line;
		while ((line = input.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			SECS2Message primary = parse(line);
			int id = ++systemBytes;
			System.out.println("-> " + primary.toSMLString());
			sendData(primary, id);
			if (primary.isWBit()) {
				byte[] reply = replies.poll(T3, TimeUnit.SECONDS);
				if (reply == null) {
					System.out.println("no reply within T3 (" + T3 + " s)");
				}
			}
		}
		send(0xFFFF, 0, 0, SEPARATE_REQ, ++systemBytes, new byte[0]);
		System.out.println("-> Separate.req");
		socket.close();
	}

	/** reads frames: prints data messages, acknowledges the equipment's primaries, answers linktests */
	private void receive() {
		try {
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				ByteBuffer header = ByteBuffer.wrap(frame);
				int sessionID = header.getShort() & 0xFFFF;
				int sType = frame[5];
				int id = header.getInt(6);
				if (sType == SELECT_RSP) {
					replies.put(frame);
				} else if (sType == LINKTEST_REQ) {
					send(0xFFFF, 0, 0, LINKTEST_RSP, id, new byte[0]);
				} else if (sType == SEPARATE_REQ) {
					System.out.println("<- Separate.req");
					System.exit(0);
				} else if (sType == 0) {
					SECS2Message message = new SECS2Message(frame[2] & 0x7F, frame[3] & 0xFF, Arrays.copyOfRange(frame, 10, frame.length), id,
							frame[2] & 0x80, Arrays.copyOf(frame, 10));
					System.out.println("<- " + message.toSMLString());
					if (message.getFunction() % 2 == 1) {
						if (message.isWBit()) {
							SECS2Message ack = new SECS2Message(message.getStream(), message.getFunction() + 1, acknowledge(message), 0);
							System.out.println("-> " + ack.toSMLString());
							sendData(ack, id);
						}
					} else if (id == systemBytes) {
						// the reply to the last primary (or its SxF0)
						replies.put(frame);
					}
				} else {
					System.out.println("<- HSMS control message SType " + sType + " session " + sessionID);
				}
			}
		} catch (Exception e) {
			System.out.println("connection closed: " + e);
			System.exit(0);
		}
	}

	/** the plain acknowledge of a primary of the equipment; S7F5 gets the process program */
	private static DataItem acknowledge(SECS2Message primary) throws IOException {
		if (primary.getStream() == 1 && primary.getFunction() == 1) {
			return new E5List();
		}
		if (primary.getStream() == 1 && primary.getFunction() == 13) {
			// COMMACK 0, no MDLN/SOFTREV from the host
			return new E5List(new E5Binary(new byte[] { 0 }), new E5List());
		}
		if (primary.getStream() == 7 && primary.getFunction() == 5) {
			// <L <A ppid> <B body>>, or <L> (denied) without such a file
			String ppid = ((E5Ascii) primary.getDataItem()).getRawString();
			File body = recipes == null ? null : new File(recipes, ppid);
			return body == null || !body.isFile() ? new E5List() : new E5List(new E5Ascii(ppid), new E5Binary(Files.readAllBytes(body.toPath())));
		}
		// ACKC5, ACKC6, ACKC10 ... 0 = accepted
		return new E5Binary(new byte[] { 0 });
	}

	private void sendData(SECS2Message message, int id) throws IOException {
		byte[] item = message.getDataItem() == null ? new byte[0] : message.getDataItem().getItemRawData();
		send(0, (message.isWBit() ? 0x80 : 0) | message.getStream(), message.getFunction(), 0, id, item);
	}

	private synchronized void send(int sessionID, int byte2, int byte3, int sType, int id, byte[] item) throws IOException {
		out.write(ByteBuffer.allocate(14 + item.length).putInt(10 + item.length).putShort((short) sessionID).put((byte) byte2)
				.put((byte) byte3).put((byte) 0).put((byte) sType).putInt(id).put(item).array());
		out.flush();
	}

	// ------------------------------------------------------------------ SML text -> SECS2Message

	private static final Pattern TOKEN = Pattern.compile("'[^']*'|\"[^\"]*\"|<|>|[^\\s<>]+");

	private List<String> tokens;
	private int position;

	/** parses e.g. "S1F3 W <L <U4 1> <U4 2>> ." */
	SECS2Message parse(String line) throws Exception {
		tokens = new ArrayList<String>();
		Matcher matcher = TOKEN.matcher(line);
		while (matcher.find()) {
			tokens.add(matcher.group());
		}
		position = 0;
		Matcher sf = Pattern.compile("[Ss](\\d+)[Ff](\\d+)").matcher(tokens.get(position++));
		if (!sf.matches()) {
			throw new IllegalArgumentException("SxFy expected: " + line);
		}
		boolean w = false;
		DataItem item = null;
		while (position < tokens.size()) {
			String token = tokens.get(position);
			if (token.equals("<")) {
				item = parseItem();
			} else {
				w |= token.equalsIgnoreCase("W") || token.equalsIgnoreCase("W=1");
				position++;
			}
		}
		return new SECS2Message(Integer.parseInt(sf.group(1)), Integer.parseInt(sf.group(2)), item, w ? 1 : 0);
	}

	private DataItem parseItem() throws Exception {
		position++; // <
		String type = tokens.get(position++).replaceAll("\\[.*\\]", "").toUpperCase();
		List<DataItem> items = new ArrayList<DataItem>();
		List<String> values = new ArrayList<String>();
		while (!tokens.get(position).equals(">")) {
			if (tokens.get(position).equals("<")) {
				items.add(parseItem());
			} else {
				values.add(tokens.get(position++));
			}
		}
		position++; // >
		switch (type) {
		case "L":
			return new E5List(items.toArray(new DataItem[0]));
		case "A":
			StringBuilder text = new StringBuilder();
			for (String value : values) {
				text.append(value.matches("'.*'|\".*\"") ? value.substring(1, value.length() - 1) : value);
			}
			return new E5Ascii(text.toString());
		case "B":
			byte[] bytes = new byte[values.size()];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) (int) Integer.decode(values.get(i));
			}
			return new E5Binary(bytes);
		case "BOOLEAN":
			boolean[] booleans = new boolean[values.size()];
			for (int i = 0; i < booleans.length; i++) {
				booleans[i] = values.get(i).equalsIgnoreCase("true") || values.get(i).equals("1");
			}
			return new E5Boolean(booleans);
		case "F4":
			float[] floats = new float[values.size()];
			for (int i = 0; i < floats.length; i++) {
				floats[i] = Float.parseFloat(values.get(i).replace(",", ""));
			}
			return new E5F4(floats);
		case "F8":
			double[] doubles = new double[values.size()];
			for (int i = 0; i < doubles.length; i++) {
				doubles[i] = Double.parseDouble(values.get(i).replace(",", ""));
			}
			return new E5F8(doubles);
		default:
			long[] longs = new long[values.size()];
			for (int i = 0; i < longs.length; i++) {
				longs[i] = Long.decode(values.get(i).replace(",", ""));
			}
			switch (type) {
			case "U1": return new E5U1(longs);
			case "U2": return new E5U2(longs);
			case "U4": return new E5U4(longs);
			case "U8": return new E5U8(longs);
			case "I1":
				byte[] i1 = new byte[longs.length];
				for (int i = 0; i < i1.length; i++) {
					i1[i] = (byte) longs[i];
				}
				return new E5I1(i1);
			case "I2": return new E5I2(longs);
			case "I4": return new E5I4(longs);
			case "I8": return new E5I8(longs);
			default: throw new IllegalArgumentException("unknown item type " + type);
			}
		}
	}
}
