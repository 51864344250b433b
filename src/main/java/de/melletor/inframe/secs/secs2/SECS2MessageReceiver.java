/*
 * Callback through which a lower layer hands each received SECS2Message upward; SECS2MessageQueuer
 * both implements it and forwards to another receiver.
 */
package de.melletor.inframe.secs.secs2;

public interface SECS2MessageReceiver {

	void onSECSMessageReceived(SECS2Message message);
}
