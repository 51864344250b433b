package de.melletor.inframe.secs.secs2.data_structures;

import de.melletor.inframe.secs.utils.ByteHelper;

public final class E5I1 extends E5Integer {
	/**
	 * Signed one-byte range, handed to E5Integer as the value limits.
	 */
	public final static int MAX_VALUE = 127;
	public final static int MIN_VALUE = -128;

	private final static int bodyBytesNo = 1;

	/**
	 * Constructs an empty I1[] data item.
	 */
	public E5I1() {
		super(E5DataType.I1);
	}

	/**
	 * Constructs I1[] data items from byte parameters.
	 * 
	 * @param i1s bytes parameters
	 */
	public E5I1(byte... i1s) {
		// A byte can't leave this range, so the limits are never exceeded from this constructor.
		super(bodyBytesNo, E5DataType.I1, MIN_VALUE, MAX_VALUE, ByteHelper.bytesToLongs(i1s));
	}

	/**
	 * Constructs I1[] data items from header- and body-bytes.
	 * 
	 * @param _bytesHeader
	 *            The header bytes
	 * @param _bytesBody
	 *            The body bytes
	 */
	public E5I1(byte[] _bytesHeader, byte[] _bytesBody) {
		super(_bytesHeader, _bytesBody, bodyBytesNo);
	}

	/**
	 * Returns a String representation of the I1[] data item.
	 * 
	 * @return A String object of the format "<I1[] val1, val 2 ... >"
	 */
	@Override
	public String toString() {
		// An empty item prints "<I1 >", one value prints without a count, and several print with
		// "[n]".
		long[] vector = getLongsDecodedData(MIN_VALUE, MAX_VALUE);

		// empty list
		if (vector == null || vector.length == 0) {
			return "<I1 >";
		}

		if (vector.length > 1)
			return "<I1[" + vector.length + "] " + getStrValuesFromLongs(vector) + ">";
		else
			return "<I1 " + getStrValuesFromLongs(vector) + ">";
	}
}
