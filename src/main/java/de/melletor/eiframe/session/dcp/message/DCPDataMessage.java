package de.melletor.eiframe.session.dcp.message;

import de.melletor.eiframe.common.message.EMessageType;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;

import java.util.List;

/**
 * Class to model public data messages 
 * 
 *
 */
public final class DCPDataMessage extends DCPMessage
{
	private static final long serialVersionUID = 1L;

	/**
	 * Create DCP Message.
	 * 
	 * @param packageID package ID of this message
	 * @param messageID message ID of this message or 0 if unused
	 * @param dcpVariables body of this message or null if unused
	 */
	@Deprecated
	public DCPDataMessage(final DCPPackageID packageID, final long messageID, final List<DCPVariable<?>> dcpVariables)
	{
		// Version is left at 0, and it is still written as bytes 0..3 when the message is
		// serialised.
		super(packageID, messageID, dcpVariables);
	}

	/**
	 * Create DCP Message.
	 * 
	 * @param appVersion application version to be used
	 * @param packageID package ID of this message
	 * @param messageID message ID of this message or 0 if unused
	 * @param dcpVariables body of this message or null if unused
	 */
	public DCPDataMessage(final int appVersion, final DCPPackageID packageID, final long messageID,
			final List<DCPVariable<?>> dcpVariables)
	{
		// The version goes into bytes 0..3, and getPLCType reads the PLC type from its second
		// byte.
		super(appVersion, packageID, messageID, dcpVariables);
	}

	/**
	 * Overridden method to get the message type
	 * 
	 * @return EMessageType.DATA
	 */
	@Override
	public EMessageType getMessageType() 
	{
		// DATA separates this class from the ack and link test messages, which all report CONTROL.
		return EMessageType.DATA;
	}
}
