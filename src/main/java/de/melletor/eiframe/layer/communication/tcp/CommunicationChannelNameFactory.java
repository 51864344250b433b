/*
 * Hands out channel names TCPChannel_0, TCPChannel_1 and so on from one static counter;
 * synchronized keeps two callers from getting the same number.
 */
package de.melletor.eiframe.layer.communication.tcp;

public class CommunicationChannelNameFactory {

	private static Long instanceNumber = 0L;

	public synchronized static String getChannelName() {
		return new StringBuilder().append("TCPChannel_").append(instanceNumber++).toString();

	}
}
