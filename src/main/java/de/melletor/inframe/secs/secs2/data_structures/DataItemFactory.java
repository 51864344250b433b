/*
 * Turns raw SECS-II item bytes into typed DataItem subclasses and reads item values back as
 * strings. The single-array createDataItem splits the header (the first byte plus as many length
 * bytes as its low two bits say) from the body and decodes the format. It then dispatches through
 * the three-argument overload's switch, where an unknown format code raises
 * IllegalArgumentException. getDataItemValueAsString dispatches on a built item's format to
 * produce its value text.
 */
package de.melletor.inframe.secs.secs2.data_structures;

import de.melletor.inframe.secs.utils.ByteHelper;

public class DataItemFactory implements E5DataType {

	/**
	 * For example, bytes {0x41, 0x03, 'a', 'b', 'c'} give mask 1, a 2-byte header {0x41, 0x03}, a
	 * 3-byte body, and format code 0x41>>2 = 16, which the switch then looks up.
	 */
	public static DataItem createDataItem(byte[] dataItemBytes) {
		if (dataItemBytes == null || dataItemBytes.length == 0) {
			throw new IllegalArgumentException("Empty DataItem");
		}
		// Widening keeps the sign, but masking with 0x03 keeps only the length-byte count, so a
		// negative first byte still splits correctly.
		int headerByte = dataItemBytes[0];

		int headerByteMask = headerByte & 0x03;
		// An array holding only the first byte, when that byte announces length bytes, is rejected
		// before any copy is made.
		if (dataItemBytes.length < 1 + headerByteMask) {
			throw new IllegalArgumentException("DataItem too short for its header: " + dataItemBytes.length + " bytes");
		}
		byte[] header = new byte[1 + headerByteMask];
		System.arraycopy(dataItemBytes, 0, header, 0, 1 + headerByteMask);

		byte[] body = new byte[dataItemBytes.length - (1 + headerByteMask)];
		System.arraycopy(dataItemBytes, 1 + headerByteMask, body, 0, dataItemBytes.length - (1 + headerByteMask));

		DataItem dataItem = createDataItem(getFormat(header), header, body);

		return dataItem;
	}

	/**
	 * Same decoding as DataItem's getFormat: adding 64 undoes sign extension for a negative first
	 * byte.
	 */
	private static int getFormat(byte[] header) {
		if (0 <= (header[0] >> 2)) {
			return (char) (header[0] >> 2);
		} else {
			return (header[0] >> 2) + 64;
		}
	}

	public static DataItem createDataItem(byte[] header, byte[] body) {
		int dataItemFormat = getFormat(header);
		return createDataItem(dataItemFormat, header, body);
	}

	public static DataItem createDataItem(int dataItemFormat, byte[] header, byte[] body) {
		DataItem dataItem;
		switch (dataItemFormat) {
		// Lists also receive their element count, read from the header's length bytes, which
		// becomes their noBodyBytes.
		case LIST:
			dataItem = new E5List(header, body, ByteHelper.getNumberOfListItems(header));
			break;
		case BINARY:
			dataItem = new E5Binary(header, body);
			break;
		case U1:
			dataItem = new E5U1(header, body);
			break;
		case U2:
			dataItem = new E5U2(header, body);
			break;
		case U4:
			dataItem = new E5U4(header, body);
			break;
		case U8:
			dataItem = new E5U8(header, body);
			break;
		case I1:
			dataItem = new E5I1(header, body);
			break;
		case I2:
			dataItem = new E5I2(header, body);
			break;
		case I4:
			dataItem = new E5I4(header, body);
			break;
		case I8:
			dataItem = new E5I8(header, body);
			break;
		case BOOLEAN:
			dataItem = new E5Boolean(header, body);
			break;
		case ASCII:
			dataItem = new E5Ascii(header, body);
			break;
		case JIS8:
			dataItem = new E5Jis8(header, body);
			break;
		case CHAR2:
			dataItem = new E52ByteChar(header, body);
			break;
		case F4:
			dataItem = new E5F4(header, body);
			break;
		case F8:
			dataItem = new E5F8(header, body);
			break;

		// The unknown code is shown as a hex byte in the message.
		default:
			throw new IllegalArgumentException("Invalid DataItem Format: " + " (" + ByteHelper.toHexString((byte) dataItemFormat) + ")");
		}
		return dataItem;
	}

	/**
	 * Lists and JIS8 items give SML text, and binary gives the body bytes as characters. Integers,
	 * floats and booleans give value strings, ASCII gives its raw string, and CHAR2 gives
	 * getCharAsString. Each cast assumes the item is the subclass the factory creates for that
	 * format code.
	 */
	public static String getDataItemValueAsString(DataItem messageRootItem) {

		switch (messageRootItem.getItemFormat()) {
		case LIST:
			return ((E5List) messageRootItem).toSMLString();

		case BINARY:
			return ByteHelper.toCharString(((E5Binary) messageRootItem).getBody().getBytes());

		case U1:
		case U2:
		case U4:
		case U8:
		case I1:
		case I2:
		case I4:
		case I8:
			return ((E5Integer) messageRootItem).toValueString();
			
		case F4:
		case F8:
			return ((E5FloatingPoint) messageRootItem).toValueString();

		case BOOLEAN:
			return ((E5Boolean) messageRootItem).toValueString();

		case ASCII:
			return ((E5Ascii) messageRootItem).getRawString();

		case JIS8:
			return ((E5Jis8) messageRootItem).toSMLString();

		case CHAR2:
			return ((E52ByteChar) messageRootItem).getCharAsString();

		default:
			throw new IllegalArgumentException(
					"Invalid DataItem Format: " + " (" + ByteHelper.toHexString((byte) messageRootItem.getItemFormat()) + ")");
		}
	}
}
