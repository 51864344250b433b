package de.melletor.eiframe.util.bitsandbytes;

/**
 * Formats byte arrays as hex dumps for the log: 16 bytes a line, offset, hex and printable
 * characters.
 */
public class HexDump {

	/** bytes shown in one line of the dump */
	private static final int BYTES_PER_LINE = 16;

	/**
	 * I return a hex dump of the given data, headed by the given title.
	 * 
	 * @param data the bytes to dump, may be null
	 * @param title the heading line, may be null
	 * @return the dump as a multi-line String
	 */
	public static String dumpHexDataAsString(byte[] data, String title) {
		StringBuilder result = new StringBuilder();
		if (title != null) {
			result.append(title);
		}
		if (data == null) {
			return result.append(" <null>").toString();
		}
		for (int offset = 0; offset < data.length; offset += BYTES_PER_LINE) {
			StringBuilder text = new StringBuilder();
			result.append(System.lineSeparator()).append(String.format("%08x  ", offset));
			for (int i = offset; i < offset + BYTES_PER_LINE; i++) {
				if (i < data.length) {
					result.append(String.format("%02x ", data[i]));
					text.append(data[i] >= 0x20 && data[i] < 0x7f ? (char) data[i] : '.');
				}
				else {
					result.append("   ");
				}
			}
			result.append(' ').append(text);
		}
		return result.toString();
	}
}
