package de.melletor.inframe.secs.secs2.data_structures;

import de.melletor.inframe.secs.utils.ByteBase;
import de.melletor.inframe.secs.utils.ByteHelper;

/**
 * B[] item. _data is the body array; _bits only holds input text when built from a digit string.
 */
public final class E5Binary extends DataItem {
	private String _bits;
	private byte[] _data;

	/**
	 * Constructs an empty B[0] data item.
	 */
	public E5Binary() {
		super(0, E5DataType.BINARY);
		createHeader();
		createBody(new byte[0]);
	}

	/**
	 * Constructs B[] data items from the string representation of a binary
	 * (e.g. "010101" is B[1] data item)
	 * 
	 * @param binary
	 *            The input string representing the of binary number
	 */
	public E5Binary(String binary) {
		// Rounds up to whole bytes: "010101" gives 1, nine digits give 2, "" gives 0.
		super(determineNoOfBytesNeeded(binary), E5DataType.BINARY);
		_bits = binary;
		createHeader();

		_data = getBytes();
		createBody(_data);
	}

	/**
	 * Constructs B[] data items from a byte array.
	 * 
	 * @param data
	 *            The byte array from which the B[] data item to be constructed
	 */
	public E5Binary(byte[] data) {
		super(data.length, E5DataType.BINARY);
		// Keeps the caller's array itself, so later changes to it show in this item.
		_data = data;
		createHeader();

		createBody(data);
	}

	/**
	 * Constructs a B[] data item from its bytes representations.
	 * 
	 * @param header
	 *            The header bytes
	 * @param body
	 *            The body bytes
	 */
	public E5Binary(byte[] header, byte[] body) {
		super(header, body);
		_data = body;
		fromRawData(header, body);
	}

	/**
	 * Constructs B[] data item from ByteBase.
	 * 
	 * @param header The header ByteBase
	 * @param body The body ByteBase
	 */
	public E5Binary(ByteBase header, ByteBase body) {
		super(header.getBytes(), body.getBytes());
		_data = body.getBytes();
		fromRawData(header.getBytes(), body.getBytes());
	}

	/**
     * Determines the number of bytes needed for the translation from a string to a byte array
     * @param binary The string representation of the binary number
     * @return The number of bytes needed
     */
    private static int determineNoOfBytesNeeded(String binary) {
    	int noBytes = 0;
        
        if (binary.length() % 8 == 0) {
            noBytes = binary.length() / 8;
        } else {
            noBytes = binary.length() / 8 + 1;
        }
        
        return noBytes;
    }

	/**
	 * Returns a byte[] which corresponds to the string representation from the
	 * constructor. An input of "010101" results in byte[] { 21 }.
	 * 
	 * @return The byte[] representation of the string
	 */
	private byte[] getBytes() {
		int noBytes = 0;
		if (_bits.length() % 8 == 0) {
			noBytes = _bits.length() / 8;
		} else {
			noBytes = _bits.length() / 8 + 1;
		}

		byte[] bytes = new byte[noBytes];
		int counter = 0;
		// Takes groups of 8 digits from the left; the last, shorter group is parsed as its own
		// byte. "1000000001" gives {(byte) 0x80, 0x01}. This consumes _bits, leaving only the
		// final group. Non-binary characters make parseInt throw NumberFormatException; an
		// empty string gives an empty array.
		while (_bits.length() > 8) {
			String subStringNoBytes = _bits.substring(0, 8);
			_bits = _bits.substring(8);

			bytes[counter] = (byte) Integer.parseInt(subStringNoBytes, 2);
			counter++;
		}
		if (_bits.length() > 0) {
			bytes[counter] = (byte) Integer.parseInt(_bits, 2);
		}

		return bytes;
	}

	/**
	 * Returns a String representation of the byte[] data
	 * @return String representation of the byte[]
	 */
	@Override
	public String toString() {
		String retStr = "";
		
		// _data is null only after the no-argument constructor.
		if ((_data == null) || (getNoBodyBytes() == 0)) {
			retStr = "<B >";
		}
		else {
			retStr = "<B " + ByteHelper.toHexString(_data) + ">";
		}
		
		return retStr;
	}
	
	/**
	 * Method to get the string which was calculated from the raw data
	 * @return String of the raw data
	 */
	public String getRawString() {
		return ByteHelper.toHexString(_data).trim();
	}

	/**
	 * Method to get the byte array which were calculated from the input binary string
	 * @return byte[] of the raw data
	 */
	public byte[] getRawDataByte() {
		return _data;
	}
	
    /**
     * Returns the first byte as unsigned integer value
     * @return int value of the first byte
     */
	public int getFirstByteAsUnsignedInt() {
		// Masking gives 0..255, so byte -1 becomes 255. Needs at least one byte.
		return (int)_data[0]&0xff;
	}
	
    /**
     * Fills the class fields from bytes
     * 
     * @param header The header bytes
     * @param body The body bytes from which the binary value should be constructed
     */
	private void fromRawData(byte[] header, byte[] body) {
		_bits = new String(body);
		_data = body;
	}
	
	/**
	 * Find out whether two Binary-Items are the same; the hex representations of the bytes are compared
	 * @return True, if the two items values are equal
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || !(obj instanceof E5Binary)) {
			return false;
		}
		
		// Compares hex strings, so equal bytes give equal items whichever constructor built them.
		return getRawString().equals(((E5Binary)obj).getRawString());
	}
}
