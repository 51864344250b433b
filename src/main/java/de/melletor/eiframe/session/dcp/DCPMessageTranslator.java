package de.melletor.eiframe.session.dcp;

import de.melletor.eiframe.common.exception.TranslatorException;
import de.melletor.eiframe.layer.AbstractTranslator;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.type.DCPPLCType;
import de.melletor.eiframe.util.bitsandbytes.ByteBuffer;
import de.melletor.eiframe.util.bitsandbytes.ByteConverter;
import de.melletor.eiframe.util.bitsandbytes.HexDump;

/**
 * Translates DCP messages to and from DCP frames. A frame is a 4-byte length, counting itself,
 * followed by the message body. TCP delivers frames in arbitrary chunks, so the received bytes
 * are buffered until a whole frame is there.
 */
public class DCPMessageTranslator extends AbstractTranslator<DCPMessage, ByteMessage, DCPSessionConfiguration> {

	/** bytes received but not yet parsed */
	private final ByteBuffer receiveBuffer = new ByteBuffer();

	@Override
	public ByteMessage marshal(DCPMessage message) throws TranslatorException {
		byte[] body = message.getMessageBytes(DCPPLCType.getPLCTypeForStack(configuration.getStackName()));
		ByteBuffer frame = new ByteBuffer();
		frame.append(ByteConverter.intToByteArray(body.length + 4));
		frame.append(body);
		return new ByteMessage(frame.getBytes(0, frame.length()));
	}

	@Override
	public void unMarshal(ByteMessage data) throws TranslatorException {
		receiveBuffer.append(data.getMessage());
		while (receiveBuffer.length() >= 4) {
			int frameLength = ByteConverter.byteArrayToInt(receiveBuffer.peek(0, 4));
			if (frameLength < 4) {
				log.error(HexDump.dumpHexDataAsString(receiveBuffer.getBytes(0, receiveBuffer.length()),
						"Invalid DCP frame length " + frameLength + ", dropped received bytes:"));
				return;
			}
			if (receiveBuffer.length() < frameLength) {
				return;
			}
			byte[] frame = receiveBuffer.getBytes(0, frameLength);
			try {
				addParsedMessage(DCPMessage.getMessageFromBytes(frame));
			} catch (RuntimeException e) {
				log.error(HexDump.dumpHexDataAsString(frame, "Cannot decode DCP frame, dropped:"), e);
			}
		}
	}
}
