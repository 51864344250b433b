/*
 * Turns spooling into a no-op. It overrides SpoolInterceptor's send, reply, spool, init and
 * receive methods with empty bodies, so nothing is sent or spooled and incoming data is ignored.
 * Only the constructor reaches the parent, handing it the channel context.
 */
package de.melletor.eiframe.plc.configuration.channel;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.AbstractMessage;
import de.melletor.eiframe.plc.channel.secs.e30.spooling.ISpooling;
import de.melletor.eiframe.plc.channel.secs.e30.spooling.SpoolInterceptor;
import de.melletor.eiframe.util.timer.ITimerExpiredListener;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;

public class SpoolInterceptorNoSecs extends SpoolInterceptor implements ISpooling, ITimerExpiredListener {


	public SpoolInterceptorNoSecs(IChannelContext channelContext) {
		// The parent's setup with the shared context still runs, although no method here uses the
		// context.
		super(channelContext);
	}

	@Override
	public void sendPrimary(SECS2Message secs2Msg) {
	}

	@Override
	public void sendPrimary(int stream, int function, DataItem item, boolean isWaitingReply) {
	}

	@Override
	public void sendSpool(SECS2Message message) {
	}


	@Override
	public void init() {

	}

	/**
	 * Messages are not sent in NoSecs; always returns 0
	 */
	@Override
	public int send(IMessage<?> messageToSend) {
		// Callers get 0 for every message, whatever its content.
		return 0;
	}


	@Override
	public void send(IMessage<?> messageToSend, Object transactionID, long timeOut, String transactionName) {
	}


	@Override
	public void onData(ILayer fromDevice, String subject, AbstractMessage<?> receivedSecs2Msg) {
	}


	@Override
	public void sendReply(DataItem item, SECS2Message primarySecs2Msg) {
	}


	@Override
	public void sendReply(int stream, int function, DataItem secondary, int transactionId) {
	}
}
