package de.melletor.inframe.secs.secs2.data_structures;

import de.melletor.inframe.secs.secs2.SECS2Exception;
import de.melletor.inframe.secs.utils.ByteBase;
import de.melletor.inframe.secs.utils.ByteHelper;

public final class E5Boolean extends DataItem {
	private int[] _bool;

	/**
	 * Constructs a single BOOLEAN[1].
	 * @param bool the single boolean value
	 */
	public E5Boolean(boolean bool) {
		// Resolves to the fixed-arity int constructor rather than a varargs one, so no
		// SECS2Exception needs declaring here.
		this( (bool)?1:0);
	}

	/**
	 * Constructs BOOLEAN[] data items from an array of boolean values.
	 * @param bool The array from which the BOOLEAN[] data item is constructed
	 * @throws SECS2Exception 
	 */
	public E5Boolean(boolean... bool) throws SECS2Exception {
		super(bool.length, E5DataType.BOOLEAN);
		
		int[] b = new int[bool.length];
		for (int i = 0; i < bool.length; i++) {
			b[i] = (bool[i]) ? 1 : 0;
		}
		_bool = b;

		createHeader();
		byte[] bytes = getBytes();
		createBody(bytes);
	}

	/**
	 * Constructs a single BOOLEAN[1].
	 * @param bool the single boolean value
	 */
	public E5Boolean(int bool) {
		super(1, E5DataType.BOOLEAN);
		_bool = new int[1];
		_bool[0] = bool;

		createHeader();
		byte[] bytes = getBytes();
		createBody(bytes);
	}

	/**
	 * Constructs BOOLEAN[] data items from an array of boolean values.
	 * @param bool The integer array from which the BOOLEAN[] data item is constructed
	 * @throws SECS2Exception 
	 */
	public E5Boolean(int... bool) throws SECS2Exception {
		super(bool.length, E5DataType.BOOLEAN);
		// Keeps the caller's array. Later changes alter equals and toString, but not the body
		// already built.
		_bool = bool;
		createHeader();

		byte[] bytes = getBytes();
		createBody(bytes);
	}

	/**
	 * Constructs a BOOLEAN[] data item from its bytes representations.
	 * @param header The header bytes
	 * @param body The body bytes
	 */
	public E5Boolean(byte[] header, byte[] body) {
		super(header, body);
		fromRawData(header, body);
	}

	/**
	 * Constructs BOOLEAN[] data items from ByteBase.
	 * 
	 * @param header The header ByteBase
	 * @param body The body ByteBase
	 */
	public E5Boolean(ByteBase header, ByteBase body) {
		super(header.getBytes(), body.getBytes());
		fromRawData(header.getBytes(), body.getBytes());
	}

	/**
	 * Returns the bytes of the BOOLEAN[] data item values (0 or 1 each).
	 * @return A bytes representation of the BOOLEAN[] data item
	 */
	private byte[] getBytes() {
		byte[] bytes = new byte[_bool.length];

		for (int i = 0; i < _bool.length; i++) {
			// Any non-zero value encodes as 1, so {0, 5, -1} becomes {0, 1, 1}.
			bytes[i] = (byte) ((_bool[i] == 0) ? 0 : 1);
		}

		return bytes;
	}
	
	public String toValueString() {
		String str = "";
		
		if(null == _bool) {
			return str;
		}
		
		for (int i = 0; i < _bool.length; i++) {
			if(0 < i) {
				str += ", ";
			}
			str += (_bool[i]!=0) ? "true" : "false";
		}
		
		return str;		
	}

	/**
	 * Returns a String representation of the BOOLEAN[] data item.
	 * @return A String object of the format "<BOOLEAN[] val 1, val 2 ... >"
	 */
	@Override
	public String toString() {
		// Each value is followed by ", ", and the last separator is cut off below.
		String str = "<BOOLEAN[" + _bool.length +"] ";
		for (int i = 0; i < _bool.length; i++) {
			str += (_bool[i]!=0);
			str += ", ";
		}
		
		// take of last ", "
		if (_bool.length > 0) {
			str = str.substring(0, str.length() - 2);
		}
		str += ">";
		return str;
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
		_bool = new int[body.length];

		for (int i = 0; i < body.length; i++) {
			// One body byte per value.
			_bool[i] = ByteHelper.bytesToInt(body, i, 1);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || !(obj instanceof E5Boolean)) {
			return false;
		}
		
		int[] vals2 = ((E5Boolean)obj).getListOfInt();
		
		// Compares the stored ints, not the encoded bytes. new E5Boolean(5) and new E5Boolean(1)
		// therefore differ, though both bodies are {1}.
		if (_bool.length != vals2.length) {
			return false;
		}
		
		boolean result = true;
		for (int i = 0; i < _bool.length; i++) {
			result = result && (_bool[i] == vals2[i]);
		}
		
		return result;
	}
	
	/** 
	 * Returns the current E5Boolean item as an array of int values
	 * @return The values of the current E5Boolean item as an array of int
	 */
	public int[] getListOfInt() {
		return _bool;
	}
}
