/*
 * Stand-in for the OPC server that the PLC connector's OPC handler (OPCHandler /
 * OPC_ProcessDataHandler, settings in OPC_Config.xml) exchanges its fixed-layout byte message with.
 *
 * It holds the item image of the OPC server (messageSize bytes) and connects as TCP client to the
 * connector's localPort. Every message from the connector is written into the image; the server
 * then acknowledges the life bit (clears byte lifeBitByte) and sends the image back. A line
 * "<startByte> <hex> <hex> ..." on stdin writes items into the image and sends it, e.g.
 * "7 00 00 01 2C" sets the DINT at byte 7 to 300; "quit" ends the program.
 *
 * Run: java stubs/OPCServerStandIn.java [host] [port] [messageSize] [lifeBitByte]
 *      (defaults 127.0.0.1 5020 51 0)
 */

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class OPCServerStandIn {

	private final byte[] image;
	private final int lifeBitByte;
	private OutputStream out;

	OPCServerStandIn(int messageSize, int lifeBitByte) {
		this.image = new byte[messageSize];
		this.lifeBitByte = lifeBitByte;
	}

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 5020;
		int messageSize = args.length > 2 ? Integer.parseInt(args[2]) : 51;
		int lifeBitByte = args.length > 3 ? Integer.parseInt(args[3]) : 0;
		new OPCServerStandIn(messageSize, lifeBitByte).run(host, port);
	}

	void run(String host, int port) throws Exception {
		Socket socket = null;
		while (socket == null) {
			try {
				socket = new Socket(host, port);
			} catch (IOException e) {
				System.out.println("connector not listening on " + host + ":" + port + ", retry in 2 s");
				Thread.sleep(2000);
			}
		}
		System.out.println("connected to " + host + ":" + port + ", message size " + image.length);
		out = socket.getOutputStream();
		DataInputStream in = new DataInputStream(socket.getInputStream());

		Thread reader = new Thread(() -> {
			byte[] message = new byte[image.length];
			try {
				while (true) {
					in.readFully(message);
					System.out.println("<- " + hex(message));
					synchronized (this) {
						System.arraycopy(message, 0, image, 0, image.length);
						// acknowledge the life bit
						image[lifeBitByte] = 0;
						send();
					}
				}
			} catch (IOException e) {
				System.out.println("connection closed: " + e);
				System.exit(0);
			}
		}, "OPC reader");
		reader.setDaemon(true);
		reader.start();

		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null && !line.trim().equals("quit")) {
			String[] parts = line.trim().split("\\s+");
			if (parts.length < 2) {
				continue;
			}
			synchronized (this) {
				int start = Integer.parseInt(parts[0]);
				for (int i = 1; i < parts.length; i++) {
					image[start + i - 1] = (byte) Integer.parseInt(parts[i], 16);
				}
				send();
			}
		}
		socket.close();
	}

	private void send() throws IOException {
		out.write(image);
		out.flush();
		System.out.println("-> " + hex(image));
	}

	private static String hex(byte[] data) {
		StringBuilder result = new StringBuilder();
		for (byte b : data) {
			result.append(String.format("%02X ", b));
		}
		return result.toString().trim();
	}
}
