package de.melletor.eiframe.session.dcp.message;

import de.melletor.eiframe.common.message.EMessageType;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.type.DCPPLCType;
import de.melletor.eiframe.util.bitsandbytes.ByteBuffer;
import de.melletor.eiframe.util.bitsandbytes.ByteConverter;

/**
 * Class to model public messages acknowledging a received message
 * 
 *
 */
public class DCPAckMessage extends DCPMessage 
{
	/**
	 * Ack frames carry no header, IDs or variables. Only the acknowledged length goes on the wire.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Not part of equals or hashCode, so two acks with different lengths compare equal.
	 */
	private final int lengthOfPrimaryMessage;

	/**
	 * Create a PLC ACK Message
	 * 
	 * @param lengthOfPrimaryMessage length of message which is acknowledged by this message
	 */	
	public DCPAckMessage(final int lengthOfPrimaryMessage)
	{
		// Zero package, message ID 0 and no variables, so the variable map is empty and the
		// version stays 0.
		super(DCPPackageID.Zero, 0, null);
		
		this.lengthOfPrimaryMessage = lengthOfPrimaryMessage;
	}
	
	/**
	 * This is an overridden method. It returns the transmission byte array of this DCP Message.
	 * 
	 * @param dcpPlcType PLCType s7300, s7400 or TIA_PLC
	 * @return the transmission byte array of this DCP Message
	 */
	@Override
	public byte[] getMessageBytes(final DCPPLCType dcpPlcType) 
	{
		final ByteBuffer result = new ByteBuffer();
		// The whole body is these 4 bytes. When received, an 8-byte frame is turned back into this
		// value from its last 4 bytes.
		result.append(ByteConverter.intToByteArray(this.lengthOfPrimaryMessage));
		
		return result.getBytes(0, result.length());
	}
	
	/**
	 * Overridden method for printing a class.
	 * 
	 * @return result of this method is a String
	 */
	@Override
	public String toString() {
		// Shows the same 4 bytes that getMessageBytes sends.
		return "PLC ACK Message " + byte2String(ByteConverter.intToByteArray(this.lengthOfPrimaryMessage));
	}
	
	/**
	 * Overridden method to get the message type
	 * 
	 * @return EMessageType.CONTROL
	 */
	@Override
	public EMessageType getMessageType() {
		return EMessageType.CONTROL;
	}
	
	/**
	 * @return the length of the primary message to which this ack belongs to
	 */
	public int getLengthOfPrimaryMessage()
	{
		return this.lengthOfPrimaryMessage;
	}

}
