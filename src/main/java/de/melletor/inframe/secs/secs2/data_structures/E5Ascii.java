package de.melletor.inframe.secs.secs2.data_structures;

import de.melletor.inframe.secs.utils.ByteBase;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * A[] item whose body is the result of text.getBytes().
 */
public final class E5Ascii extends DataItem {
	private String text;

	/**
	 * Constructs a new A[] data item from a given input string. The string must be encodable form the "US-ASCII" data type
	 * @param text The input string for the constructed A[] data item
	 */
	public E5Ascii(String text) {
		// The length given to super is the char count, taken before the charset check runs.
		super(text.length(), E5DataType.ASCII);
		
		// test if we can represent the string as charset
		testAscii(text, Charset.forName("US-ASCII"));
		
		this.text = text;
		createHeader();

		byte[] bytes = text.getBytes();
		createBody(bytes);
	}
	
	/**
	 * Constructs a new A[] data item from a given input string.
	 * @param text The input string for the constructed A[] data item
	 * @param charset The character encoding type (e.g. US-ASCII, UTF-8, ISO-8859-1)
	 */
	public E5Ascii(String text, Charset charset) {
		super(text.getBytes(charset).length, E5DataType.ASCII);
		
		// test if we can represent the string as charset
		testAscii(text, charset);
		
		this.text = text;
		createHeader();

		byte[] bytes = text.getBytes(charset);
		createBody(bytes);
	}

	/**
	 * Method to get the string which was calculated from the raw data
	 * @return String of the raw data
	 */	
	public String getRawString() {
		return text;
	}

	public E5Ascii(byte[] header, byte[] body) {
		super(header,body);
		fromRawData(header, body);
	}
	
	/**
	 * Constructs A[] data item from ByteBase.
	 * 
	 * @param header The header ByteBase
	 * @param body The body ByteBase
	 */
	public E5Ascii(ByteBase header, ByteBase body) {
		super(header.getBytes(), body.getBytes());
		fromRawData(header.getBytes(), body.getBytes());
	}
	
	/**
	 * Returns true if the A[] content is equal to the content of an other E5Ascii object.
	 * 
	 * @param obj The E5Ascii object with which the current item is to be compared
	 * @return true - the current E5Ascii item is equal to the given one, otherwise false	
	 */

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || !(obj instanceof E5Ascii)) {
			return false;
		}
		
		// Equality compares the text only.
		return text.equals(((E5Ascii)obj).getRawString());

	}
	
	/**
	 * Returns a String representation of the A[] data item.
	 * 
	 * @return A String object of the format "<A[length] 'string'>"
	 */
	@Override
	public String toString() {
		return "<A[" + text.length() + "] '" + text + "'>";
	}
	
	/**
	 * Fills class specific fields from raw data body- and header-bytes. Method is only called from Constructor!
	 * @param header
	 *            The header bytes as byte[]
	 * @param body
	 *            The body bytes as byte[]
	 */
	private void fromRawData(byte[] header, byte[] body) {
		text = new String(body);
	}
	
	private void testAscii(String text, Charset charset) {
		CharsetEncoder isoEncode = charset.newEncoder();
		for (char c : text.toCharArray()) {
			// The first char the encoder rejects throws IllegalArgumentException naming the text
			// and charset, which aborts the constructor.
			if (!isoEncode.canEncode(c)) {
				throw new IllegalArgumentException
					("'" + text + "' cannot be converted to " + charset.displayName());
			}
		}
	}
	
}
