package de.melletor.eiframe.session.secslib;

import de.melletor.eiframe.common.exception.TranslatorException;
import de.melletor.eiframe.configuration.secs.SECSGEMConfiguration;
import de.melletor.eiframe.layer.AbstractTranslator;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.util.bitsandbytes.ByteBuffer;
import de.melletor.eiframe.util.bitsandbytes.ByteConverter;
import de.melletor.eiframe.util.bitsandbytes.HexDump;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.utils.HSMSCtrlMessagesLogger;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Translates SECS-II messages to and from HSMS frames (SEMI E37): a 4-byte length, counting the
 * 10-byte header and the body, then the header (session id, W bit + stream, function, PType,
 * SType, system bytes) and the SECS-II item. TCP delivers frames in arbitrary chunks, so the
 * received bytes are buffered until a whole frame is there. Data messages (SType 0) become
 * {@link SECSLIBMessage}s, control messages are passed to the {@link SECSLIBSession}.
 */
public class SECSLIBTranslator extends AbstractTranslator<SECSLIBMessage, ByteMessage, SECSGEMConfiguration> {

	/** length of the HSMS message header */
	public static final int HEADER_LENGTH = 10;

	/** bytes received but not yet parsed */
	private final ByteBuffer receiveBuffer = new ByteBuffer();

	/** system bytes of the last primary sent by the equipment */
	private final AtomicInteger systemBytes = new AtomicInteger();

	/** session id (device id) of the host's last data message, used for the messages sent */
	private volatile int deviceID = 0;

	private final SECSLIBSession session;

	public SECSLIBTranslator(SECSLIBSession session) {
		this.session = session;
	}

	/**
	 * A reply carries the system bytes of its primary, a primary gets the next ones.
	 */
	@Override
	public ByteMessage marshal(SECSLIBMessage message) throws TranslatorException {
		SECS2Message secs2Message = message.getSecs2Message();
		int messageSystemBytes = (message instanceof SECSLIBReplyMessage) ? ((SECSLIBReplyMessage) message).getTransactionId()
				: systemBytes.incrementAndGet();
		byte[] item = (secs2Message.getDataItem() == null) ? new byte[0] : secs2Message.getDataItem().getItemRawData();
		HSMSCtrlMessagesLogger.info(secs2Message, false);
		return new ByteMessage(frame(deviceID, (secs2Message.isWBit() ? 0x80 : 0) | secs2Message.getStream(),
				secs2Message.getFunction(), 0, messageSystemBytes, item));
	}

	/**
	 * Builds an HSMS frame; byte2 and byte3 are W bit + stream and function of a data message or
	 * the status bytes of a control message.
	 */
	static byte[] frame(int sessionID, int byte2, int byte3, int sType, int systemBytes, byte[] item) {
		return java.nio.ByteBuffer.allocate(4 + HEADER_LENGTH + item.length).putInt(HEADER_LENGTH + item.length)
				.putShort((short) sessionID).put((byte) byte2).put((byte) byte3).put((byte) 0).put((byte) sType)
				.putInt(systemBytes).put(item).array();
	}

	@Override
	public void unMarshal(ByteMessage data) throws TranslatorException {
		receiveBuffer.append(data.getMessage());
		while (receiveBuffer.length() >= 4) {
			int frameLength = ByteConverter.byteArrayToInt(receiveBuffer.peek(0, 4));
			if (receiveBuffer.length() < 4 + frameLength) {
				return;
			}
			receiveBuffer.getBytes(0, 4);
			byte[] frame = receiveBuffer.getBytes(0, frameLength);
			if (frame.length < HEADER_LENGTH) {
				log.error(HexDump.dumpHexDataAsString(frame, "HSMS frame shorter than its header, dropped:"));
				continue;
			}
			int sessionID = ByteConverter.byteArrayToWord(frame);
			int sType = frame[5];
			int frameSystemBytes = ByteConverter.byteArrayToInt(Arrays.copyOfRange(frame, 6, 10));
			if (sType != 0) {
				session.onControlMessage(sType, frameSystemBytes);
				continue;
			}
			try {
				SECS2Message secs2Message = new SECS2Message(frame[2] & 0x7F, frame[3] & 0xFF,
						Arrays.copyOfRange(frame, HEADER_LENGTH, frame.length), frameSystemBytes, frame[2] & 0x80,
						Arrays.copyOf(frame, HEADER_LENGTH));
				deviceID = sessionID;
				HSMSCtrlMessagesLogger.info(secs2Message, true);
				addParsedMessage(new SECSLIBMessage(secs2Message));
			} catch (RuntimeException e) {
				log.error(HexDump.dumpHexDataAsString(frame, "Cannot decode HSMS data message, dropped:"), e);
			}
		}
	}

	/**
	 * Drops a partial frame left over from a broken connection.
	 */
	void reset() {
		receiveBuffer.getBytes(0, receiveBuffer.length());
	}
}
