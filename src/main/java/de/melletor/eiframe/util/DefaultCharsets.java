package de.melletor.eiframe.util;

/**
 * Charset names for String and byte conversions. ISO-8859-1 maps every byte 0 to 255 to exactly
 * one char.
 */
public final class DefaultCharsets {
	/**
	 * charset used for SECS data: <code>US-ASCII</code>
	 */
	public static final String SECS_CHARSET = "US-ASCII";

	/**
	 * charset used for DCP data: ISO-8859-1 = Latin-1
	 */
	public static final String DCP_CHARSET = "ISO-8859-1";
}
