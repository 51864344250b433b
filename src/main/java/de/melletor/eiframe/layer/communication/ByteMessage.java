package de.melletor.eiframe.layer.communication;

import de.melletor.eiframe.common.message.EMessageType;
import de.melletor.eiframe.layer.AbstractMessage;
import de.melletor.eiframe.util.bitsandbytes.HexDump;

import java.io.Serializable;

/**
 * Implements a default {@link IMessage} with a byte array as data container.
 * 
 */
public class ByteMessage extends AbstractMessage<byte[]> implements Serializable {

	/**
	 * Serialized instances stay readable across class changes only while this value is kept.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance with the given datacontainer.
	 * 
	 * @param data
	 *            a byte array.
	 */
	public ByteMessage(byte[] data) {
		super(data);
	}

	/**
	 * Always {@link EMessageType#DATA}.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public EMessageType getMessageType() {
		return EMessageType.DATA;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer(super.toString());
		// The full payload is hex-dumped after the base text, so the string grows with the message
		// size.
		String hexDump = HexDump.dumpHexDataAsString(data, "ByteMessage Content:");
		result.append(hexDump);
		return result.toString();
	}
}
