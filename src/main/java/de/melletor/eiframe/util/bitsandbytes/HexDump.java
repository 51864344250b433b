package de.melletor.eiframe.util.bitsandbytes;

import de.melletor.inframe.secs.utils.ByteHelper;

/**
 * Formats byte arrays as hex dumps for the log, 16 bytes a line (see
 * {@link ByteHelper#toHexString(byte[])}).
 */
public class HexDump {

	/**
	 * I return a hex dump of the given data, headed by the given title.
	 * 
	 * @param data the bytes to dump, may be null
	 * @param title the heading line, may be null
	 * @return the dump as a multi-line String
	 */
	public static String dumpHexDataAsString(byte[] data, String title) {
		return (title == null ? "" : title) + System.lineSeparator() + ByteHelper.toHexString(data);
	}
}
