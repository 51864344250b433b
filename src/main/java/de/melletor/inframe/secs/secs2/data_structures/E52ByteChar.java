package de.melletor.inframe.secs.secs2.data_structures;

import de.melletor.inframe.secs.secs2.SECS2Exception;
import de.melletor.inframe.secs.utils.ByteBase;
import de.melletor.inframe.secs.utils.ByteHelper;
import de.melletor.inframe.secs.utils.CharHelper;

/**
 * C2 data item. The body is two encoding-scheme bytes (LSH) followed by each character as a
 * fixed-width integer. The width comes from the widest character class found in the text.
 */
public final class E52ByteChar extends DataItem {
	private final static int LSH_SIZE = 2;
	public final static int ISO_10646_UCS2 = 0x0001;
	public final static int UTF8 = 0x0002;
	public final static int ISO_646_1991 = 0x0003;
	public final static int ISO_8859_1 = 0x0004;
	public final static int ISO_8859_11 = 0x0005;
	public final static int TIS_620 = 0x0006;
	public final static int IS_13194 = 0x0007;
	public final static int Shift_JIS = 0x0008;
	public final static int Japanese_EUC_JP = 0x0009;
	public final static int Korean_EUC_KR = 0x000A;
	public final static int Simplified_Chineese_GB = 0x000B;
	public final static int Simplified_Chineese_EUC_CN = 0x000C;
	public final static int Traditional_Chineese_Big5 = 0x000D;
	public final static int Traditional_Chineese_EUC_TW = 0x000E;

	private String _text;
	/**
	 * These are static because getBodyLength must set them before super() returns. They are only
	 * touched while holding the class lock, and the constructor sets them again under that lock
	 * before createHeader and getBodyBytes read them.
	 */
	private static byte[] _lsh;
	private static int _noBytesPerChar;

	/**
	 * Constructs a E52ByteChar object from a given String.
	 * 
	 * @param text
	 *            The string object from which the C2[] data item should be
	 *            constructed
	 * @param encodingScheme
	 *            The form of data representation (UCS-2, UTF-8, ISO 8859-1 ...)
	 * @throws de.melletor.inframe.secs.secs2.SECS2Exception
	 */
	public E52ByteChar(String text, int encodingScheme) throws SECS2Exception {
		// getBodyLength runs as the super argument and also fills _lsh and _noBytesPerChar.
		// createHeader and getBodyBytes below rely on that order.
		super(getBodyLength(text, encodingScheme), E5DataType.CHAR2);
		_text = text;
		byte[] bytes;
		synchronized (E52ByteChar.class) {
			getBodyLength(text, encodingScheme);
			createHeader();

			bytes = getBodyBytes();
		}
		createBody(bytes);
	}

	/**
	 * Constructs C2[] objects from bytes.
	 * 
	 * @param _header
	 *            The header bytes as byte[]
	 * @param _body
	 *            The body bytes as byte[]
	 */
	public E52ByteChar(byte[] _header, byte[] _body) {
		super(_header, _body);
		fromRawData(_header, _body);
	}

	/**
	 * Constructs C2[] objects from bytes.
	 * 
	 * @param _header
	 *            The header bytes as ByteBase
	 * @param _body
	 *            The body bytes as ByteBase
	 */
	public E52ByteChar(ByteBase _header, ByteBase _body) {
		super(_header.getBytes(), _body.getBytes());
		fromRawData(_header.getBytes(), _body.getBytes());
	}

	/**
	 * Returns true if the C2[] content is equal to the content of an other
	 * E52ByteChar object.
	 * 
	 * @param object
	 *            - The E52ByteChar object with which the current item is to be
	 *            compared
	 * @return true - the current E52ByteChar item is equal to the given one,
	 *         otherwise false
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || !(object instanceof E52ByteChar)) {
			return false;
		}

		// Compares decoded text only; the encoding-scheme bytes play no part.
		return _text.equals(((E52ByteChar) object).getCharAsString());
	}

	/**
	 * Returns a String representation of the C2[] data item.
	 * 
	 * @return A String object of the format "<C2[length] "text">"
	 */
	@Override
	public String toString() {
		return "<C2[" + _text.length() + "] \"" + _text + "\">";
	}

	/**
	 * Fills class specific fields from raw data body- and header-bytes. Method is only called from Constructor!
	 * 
	 * @param header
	 *            The header bytes as byte[]
	 * @param body
	 *            The body bytes as byte[]
	 */
	private void fromRawData(byte[] header, byte[] body) {
		// Overwrites the shared static _lsh with the received scheme bytes. A body shorter than
		// LSH_SIZE makes arraycopy throw IndexOutOfBoundsException.
		synchronized (E52ByteChar.class) {
			_lsh = new byte[LSH_SIZE];
			System.arraycopy(body, 0, _lsh, 0, LSH_SIZE);
		}

		byte[] usefulBodyBytes = new byte[body.length - LSH_SIZE];
		System.arraycopy(body, LSH_SIZE, usefulBodyBytes, 0, body.length - LSH_SIZE);
		
		// find out how many bytes a character needs (UCS-2*)
		int index = 0;
		int noBytesPerChar = 0;
		// The width is the number of bytes read before the second zero byte. For {0x00, 0x41,
		// 0x00, 0x42} the second zero is at index 2, so the width is 2 and two characters result.
		// With no zero byte, as in ASCII text, each byte is one character, unless the first byte
		// is below 8, as the first byte of every wider character is. Otherwise, with fewer than
		// two zero bytes, the width becomes the whole remaining length.
		for (int i = 0; i < usefulBodyBytes.length; i++) {
			noBytesPerChar++;

			if (usefulBodyBytes[i] == (byte) 0) {
				index++;
			}
			if (index == 2) {
				noBytesPerChar--;
				break;
			}
		}
		if (index == 0 && noBytesPerChar > 1 && usefulBodyBytes[0] > 7) {
			noBytesPerChar = 1;
		}

		// no characters after the encoding scheme bytes
		if (noBytesPerChar == 0) {
			_text = "";
			return;
		}

		// split the bytes into characters
		int noItems = usefulBodyBytes.length / noBytesPerChar;
		char[] char_codes = new char[noItems];
		byte[] char_bytes = new byte[noBytesPerChar];
		index = 0;

		int indexItem = 0;
		for (int i = 0; i < noItems; i++) {
			System.arraycopy(usefulBodyBytes, index, char_bytes, 0, noBytesPerChar);
			index = index + noBytesPerChar;
			// Casting to char keeps only the low 16 bits of the decoded value.
			char_codes[indexItem] = (char) ByteHelper.bytesToInt(char_bytes, 0,
					noBytesPerChar);

			indexItem++;
		}

		_text = new String(char_codes);
	}

	/**
	 * Returns a byte[] representation of the C2[] values.
	 * 
	 * @return A byte[] representation of the C2[] values
	 */
	private byte[] getBodyBytes() {
		// For example, "AB" at width 1 gives 2 * 1 + 2 = 4 bytes, with the LSH first.
		byte bits[] = new byte[_text.length() * _noBytesPerChar + LSH_SIZE];
		System.arraycopy(_lsh, 0, bits, 0, LSH_SIZE);
		int index = LSH_SIZE;
		for (int i = 0; i < _text.length(); i++) {
			char c = _text.charAt(i);
			System.arraycopy(ByteHelper.intToBytes(c, _noBytesPerChar), 0, bits,
					index, _noBytesPerChar);

			index = index + _noBytesPerChar;
		}

		return bits;
	}

	/**
	 * Returns the body length in bytes, including the 2 bytes used to
	 * represent the char encoding scheme.
	 * 
	 * @param text
	 *            The string object for which the length in bytes should be
	 *            determined
	 * @param encodingScheme
	 *            The form of data representation (UCS-2, UTF-8, ISO 8859-1 ...)
	 * @return The length of the body in bytes
	 */
	private static synchronized int getBodyLength(String text, int encodingScheme) {
		// The scheme is stored as given in two bytes and is not checked against the constants
		// above.
		_lsh = ByteHelper.intToBytes(encodingScheme, LSH_SIZE);
		_noBytesPerChar = BytesPerCharHelper
				.identifyNoBytes(text);

		// 0 means identifyNoBytes found a character outside every supported class.
		if (_noBytesPerChar == 0) {
			throw new IllegalArgumentException(
					"Input characters are not supported");
		}

		// Must equal the size of the array getBodyBytes builds, since the header is made from this
		// length.
		return ((text.length() * _noBytesPerChar) + LSH_SIZE);
	}

	/**
	 * Helper class to determine the number of bytes per character.
	 *
	 */
	private static class BytesPerCharHelper {
		private static final int isAscii = 1;
		private static final int isLatinOrGreekAndOthers = 2;
		private static final int isBasicMultilingualPlane = 3;
		private static final int isRestOfMultilingualPlane = 4;

		/**
		 * Returns a value, how many bytes are needed for the input string
		 * @param text Input string
		 * @return int value, 0 if the characters are not supported
		 */
		public static int identifyNoBytes(String text) {
			// Each pass widens the accepted set, and the first pass that every character meets
			// decides the result: 1, 2, 3 or 4 bytes, else 0. Latin-only text and Greek, Hebrew or
			// Cyrillic text both give 2.
			boolean foundOtherTypes;
			if (CharHelper.isAscii(text)) {
				return isAscii;
			}

			foundOtherTypes = false;
			for (int i = 0; i < text.length(); i++) {
				if (!CharHelper.isAscii(text.charAt(i))
						&& !CharHelper.isLatin(text.charAt(i))) {
					foundOtherTypes = true;
					break;
				}
			}
			if (!foundOtherTypes) {
				return isLatinOrGreekAndOthers;
			}

			foundOtherTypes = false;
			for (int i = 0; i < text.length(); i++) {
				if (!CharHelper.isAscii(text.charAt(i))
						&& !CharHelper.isLatin(text.charAt(i))
						&& !CharHelper.isGreek_Hebrew_Cyrillic_orOthers(text
								.charAt(i))) {
					foundOtherTypes = true;
					break;
				}
			}
			if (!foundOtherTypes) {
				return isLatinOrGreekAndOthers;
			}

			foundOtherTypes = false;
			for (int i = 0; i < text.length(); i++) {
				if (!CharHelper.isAscii(text.charAt(i))
						&& !CharHelper.isLatin(text.charAt(i))
						&& !CharHelper.isGreek_Hebrew_Cyrillic_orOthers(text
								.charAt(i))
						&& !CharHelper.isBMP(text.charAt(i))) {
					foundOtherTypes = true;
					break;
				}
			}
			if (!foundOtherTypes) {
				return isBasicMultilingualPlane;
			}

			foundOtherTypes = false;
			for (int i = 0; i < text.length(); i++) {
				if (!CharHelper.isAscii(text.charAt(i))
						&& !CharHelper.isLatin(text.charAt(i))
						&& !CharHelper.isGreek_Hebrew_Cyrillic_orOthers(text
								.charAt(i))
						&& !CharHelper.isBMP(text.charAt(i))
						&& !CharHelper.isBMP_rest(text.charAt(i))) {
					foundOtherTypes = true;
					break;
				}
			}
			if (!foundOtherTypes) {
				return isRestOfMultilingualPlane;
			}

			return 0;
		}
	}

	/**
	 * Method to get the string which was calculated from the raw data
	 * @return String of the raw data
	 */
	public String getCharAsString() {
		return _text;
	}
}
