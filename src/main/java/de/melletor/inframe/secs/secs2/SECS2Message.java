/*
 * Holds one SECS-II message: stream, function, W-bit, transaction ID and an optional root
 * DataItem. The byte-array constructor parses the raw body through createDataItem, which splits
 * off the item header and hands both parts to DataItemFactory. The other constructors take an
 * already built DataItem. equals and hashCode use only stream, function and the item, so
 * transaction ID, W-bit and HSMS header do not affect equality. toSMLString renders the message as
 * text, using the item's own SML form.
 */
package de.melletor.inframe.secs.secs2;

import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.DataItemFactory;
import de.melletor.inframe.secs.utils.ByteHelper;

public final class SECS2Message {

	private int transactionID = 0;

	private int function;

	private int stream;

	private boolean wBit = false;

	private DataItem dataItem;

	private String linesep = System.getProperty("line.separator");

	private byte[] hsmsHeader;

	private static final int SECS2DataItemNoHeaderLengthBytes = 2;

	/**
	 * The HSMS header array is stored as passed in, and any positive w sets the W-bit.
	 */
	public SECS2Message(int stream, int function, byte[] dataItem, int transactionID, int w, byte[] hsm) {
		super();
		this.transactionID = transactionID;
		this.function = function;
		this.stream = stream;

		this.dataItem = createDataItem(dataItem);
		this.hsmsHeader = hsm;
		setWBit((w > 0) ? true : false);
	}

	/**
	 * Transaction ID starts at 0 here and the HSMS header stays null.
	 */
	public SECS2Message(int stream, int function, DataItem dataItem, int w) {
		super();
		this.transactionID = 0;
		this.dataItem = dataItem;
		this.function = function;
		this.stream = stream;
		setWBit((w > 0) ? true : false);
	}

	public SECS2Message(int stream, int function, DataItem dataItem, int w, int transactionID) {
		super();
		this.transactionID = transactionID;
		this.dataItem = dataItem;
		this.function = function;
		this.stream = stream;
		setWBit((w > 0) ? true : false);
	}

	/**
	 * The last two binary digits of the first byte give the number of length bytes that follow it,
	 * so the header is that number plus one. For example, first byte 0x41 ends in 01, giving a
	 * 2-byte header with the rest as the item body. A null or empty body yields null, meaning the
	 * message has no item.
	 */
	private DataItem createDataItem(byte[] body) {
		if (null != body && body.length != 0) {
			String strFirstByte = Integer.toBinaryString(body[0]);
			strFirstByte = ByteHelper.padWithZerosOrTruncate(strFirstByte, 8);
			int lengthByte = Integer.parseInt(strFirstByte.substring(strFirstByte.length() - 2), 2);

			// Rejects a body shorter than its own header before any array copy is attempted.
			if (body.length < lengthByte + 1) {
				throw new IllegalArgumentException("DataItem too short for its header: " + body.length + " bytes");
			}

			byte[] header = new byte[lengthByte + 1];
			byte[] itemBody = new byte[body.length - header.length];

			System.arraycopy(body, 0, header, 0, header.length);
			System.arraycopy(body, header.length, itemBody, 0, body.length - header.length);
			return DataItemFactory.createDataItem(header, itemBody);
		} else {
			return null;
		}
	}

	public int getStream() {
		return stream;
	}

	public int getFunction() {
		return function;
	}

	public DataItem getDataItem() {
		return dataItem;
	}

	public boolean isWBit() {
		return wBit;
	}

	public void setWBit(boolean b) {
		wBit = b;
	}

	/**
	 * Two null items match each other, and a null item never matches a present one; transaction
	 * ID, W-bit and HSMS header are not compared.
	 */
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || object.getClass() != this.getClass()) {
			return false;
		}
		SECS2Message secsMessage = (SECS2Message) object;
		boolean compareItems = false;
		if (dataItem == null && secsMessage.getDataItem() == null) {
			compareItems = true;
		} else {
			compareItems = dataItem != null && dataItem.equals(secsMessage.getDataItem());
		}
		return (secsMessage.getStream() == getStream()) && (secsMessage.getFunction() == getFunction())
				&& compareItems;
	}

	/**
	 * Sums the same fields that equals compares, so equal messages hash equally; DataItem.hashCode
	 * returns 1, so the item's content does not spread the hash.
	 */
	@Override
	public int hashCode() {
		return (null != dataItem ? dataItem.hashCode() : 0) + function + stream;
	}

	/**
	 * With no item the result is e.g. "S1F1 W=1 ."; with an item, the item's SML follows on a new
	 * line before the closing dot.
	 */
	public String toSMLString() {
		String str = getSFString();
		str += (null != dataItem) ? (linesep + dataItem.toSMLString()) : " ";
		str += ".";
		return str;
	}

	public String getSFString() {
		String str = "S" + stream + "F" + function + " W=";
		str += (isWBit() ? "1" : "0");
		return str;
	}

	public String toString() {
		return toSMLString();
	}

	public int getTransactionId() {
		return transactionID;
	}

	/**
	 * Answers from the W-bit, unlike SECS2Dictionary.isReplyExpected, which infers the answer from
	 * stream and function.
	 */
	public boolean isReplyExpected() {
		return isWBit();
	}

}
