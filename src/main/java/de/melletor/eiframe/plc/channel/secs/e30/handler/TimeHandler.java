/*
 * Answers host time messages. Every S2F31 gets the one-byte binary reply 1 without its content
 * being read, and S2F17 gets the channel's clock string.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;

public class TimeHandler extends AbstractSECSHandler {
	
	@SECSSFHandler(stream = 2, function = 31)
	public void handleSECSMessageS2F31(SECS2Message s) {
		E5Binary result = new E5Binary(new byte[]{01});
		sendReply(result , s);
	}

	@SECSSFHandler(stream = 2, function = 17)
	public void handleSECSMessageS2F17(SECS2Message s) {
		sendReply(secsChannel.getClockAsString(),s);
	}
}
