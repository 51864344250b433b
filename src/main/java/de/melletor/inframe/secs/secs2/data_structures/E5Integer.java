package de.melletor.inframe.secs.secs2.data_structures;

import de.melletor.inframe.secs.utils.ByteHelper;

import java.math.BigInteger;

/**
 * Base for fixed-width integer items: every value takes bodyBytesNo bytes, and value i starts at
 * body byte i * bodyBytesNo.
 */
public class E5Integer extends DataItem {
	private int bodyBytesNo;

	/**
	 * This field keeps data. It's of Long type for safety. This does not mean
	 * that this item contains Long values when Integer static type is used.
	 */
	private long[] values;

	/**
	 * Constructs a new instance of zero length array of integer values of the
	 * given format.
	 */
	public E5Integer(int format) {
		// The header is built before the empty body, in the same order as the other constructors.
		super(0, format);
		this.bodyBytesNo = 0;
		this.values = new long[0];
		createHeader(); // from DataItem
		createBody(new byte[0]); // from DataItem
	}

	/**
	 * Main to create integer item from raw bytes
	 * 
	 * @param _bytesHeader
	 *          header bytes
	 * @param _bytesBody
	 *          body bytes
	 */
	public E5Integer(final byte[] _bytesHeader, final byte[] _bytesBody, final int bodyBytesNo) {
		super(_bytesHeader, _bytesBody);
		// This must be set before fromRawData, which divides the body length by it.
		this.bodyBytesNo = bodyBytesNo;
		fromRawData(_bytesHeader, _bytesBody);
	}
	
	/**
	 * Constructs an array of integer values.
	 * 
	 * @param longs
	 *          array of integer values to wrap. Each element has to lay within
	 *          the range [min, max].
	 */
	public E5Integer(final int bodyBytesNo, final int format, long min, long max, final long... longs) {
		// The body length is the value count times the width, e.g. three U2 values give 6 bytes.
		super(longs.length * bodyBytesNo, format);

		// All elements are checked before any field is set, so one out-of-range element rejects
		// the whole array.
		for (final long element : longs) {
			if ((element < min) || (element > max)) {
				throw new IllegalArgumentException("Value " + element + " excels range [" + min + "," + max
						+ "] for E5Type:" + format + "(dec)");
			}
		}

		this.bodyBytesNo = bodyBytesNo;
		// The caller's array is stored as is, so later changes to it show in getLongs but not in
		// the body already encoded.
		this.values = longs;
		createHeader(); // from DataItem
		final byte[] bytes = getLongBytes();
		createBody(bytes); // from DataItem
	}

	private byte[] getLongBytes() {
		final byte[] bytes = new byte[values.length * bodyBytesNo];
		byte[] tempBytes;
		for (int i = 0; i < values.length; i++) {
			tempBytes = ByteHelper.longToBytes(values[i], bodyBytesNo);
			System.arraycopy(tempBytes, 0, bytes, i * bodyBytesNo, tempBytes.length);
		}
		return bytes;
	}

	/**
	 * This method refreshes (assigns) data fields from raw data given in params.
	 * 
	 * @param header
	 *          - raw header bytes
	 * @param body
	 *          - raw body bytes
	 */
	private void fromRawData(final byte[] header, final byte[] body) {
		// Integer division drops trailing bytes that do not fill a whole value, e.g. a 5-byte U2
		// body yields two values.
		final int noItems = body.length / bodyBytesNo;
		values = new long[noItems];
		int start = 0;
		for (int i = 0; i < noItems; i++) {
			values[i] = ByteHelper.bytesToLong(format, body, start, bodyBytesNo);
			start += bodyBytesNo;
		}
	}

	/**
	 * @return comma separated values or empty string if container is empty
	 */
	public String toValueString() {
		return getStrValuesFromLongs(getLongs());
	}

	/**
	 * The trailing ", " is cut off, so {1, 2} gives "1, 2" and an empty array gives an empty
	 * string.
	 */
	protected String getStrValuesFromLongs(final long[] v) {
		String str = "";
		for (final long element : v) {
			str += String.valueOf(element) + ", ";
		}
		if (str.length() >= 2) {
			str = str.substring(0, str.length() - 2);
		}
		return str;
	}

	protected String getStrValuesFromBigs(final BigInteger[] v) {
		String str = "";
		for (final BigInteger element : v) {
			str += String.valueOf(element) + ", ";
		}
		if (str.length() >= 2) {
			str = str.substring(0, str.length() - 2);
		}
		return str;
	}

	/**
	 * This changes the stored values themselves; values not above max_value are left as they are.
	 */
	protected long[] getLongsDecodedData(final long min_value, final long max_value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] > max_value) {
				values[i] = values[i] - 2 * (max_value + 1);
			}
		}
		return values;
	}

	/**
	 * Returns the internal array, so writes to it change this item and what equals compares.
	 */
	public long[] getLongs() {
		return values;
	}

	@Override
	public boolean equals(final Object object) {

		if (this == object) {
			return true;
		}
		if (null == object) {
			return false;
		}
		if (false == (object instanceof E5Integer)) {
			return false;
		}
		// Both items must be of the same concrete integer class
		if (object.getClass() != this.getClass()) {
			return false;
		}

		final E5Integer item = (E5Integer) object;
		final long[] longs = item.getLongs();
		if (values.length != longs.length) {
			return false;
		}
		for (int i = 0; i < values.length; i++) {
			if (values[i] != longs[i]) {
				return false;
			}
		}
		return true;

	}

	@Override
	public double doubleValue() {
		// Only the first value is returned; an empty item throws ArrayIndexOutOfBoundsException.
		return values[0];
	}

	public long longValue() {
		return values[0];
	}
}
