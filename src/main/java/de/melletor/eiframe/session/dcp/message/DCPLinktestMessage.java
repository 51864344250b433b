package de.melletor.eiframe.session.dcp.message;

import de.melletor.eiframe.common.message.EMessageType;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.type.DCPPLCType;
import de.melletor.eiframe.util.bitsandbytes.ByteConverter;

/**
 * Class to model public Linktests.
 * 
 *
 */
public class DCPLinktestMessage extends DCPMessage 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Used only by toString. The link test puts no bytes on the wire.
	 */
	protected byte[] length = ByteConverter.intToByteArray(4);


	/**
	 * Create a PLC LinkTest Message
	 */
	public DCPLinktestMessage()
	{
		// No IDs and no variables. The variable map is empty and the version is 0.
		super(DCPPackageID.Zero, 0, null);
	}
	
	/**
	 * This is an overridden method. It returns the transmission byte array of this DCP Message.
	 * 
	 * @param dcpPlcType PLCType s7300, s7400 or TIA_PLC
	 * @return the transmission byte array of this DCP Message
	 */
	@Override
	public byte[] getMessageBytes(DCPPLCType dcpPlcType) {
		// Empty body: the receiver recognises a link test by a total frame length of 4, which is
		// only the length prefix.
		return new byte[0];
	}
	
	/**
	 * Overridden method for printing a class.
	 * 
	 * @return result of this method is a String
	 */
	@Override
	public String toString() {
		return "PLC LinkTest Message " + byte2String(length);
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
}
