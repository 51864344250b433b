package de.melletor.eiframe.session.dcp.message;

import de.melletor.eiframe.common.message.EMessageType;

/**
 * Class to model public messages including replying a link test
 * 
 * 
 */
public class DCPLinkTestReplyMessage extends DCPAckMessage 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Create a DCPLinkTestReplyMessage
	 */
	public DCPLinkTestReplyMessage(int lengthOfPrimaryMessage) {
		// getMessageFromBytes builds a reply when an 8-byte frame acknowledges a length of exactly
		// 4.
		super(lengthOfPrimaryMessage);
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
