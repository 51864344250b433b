package de.melletor.eiframe.plc.channel.secs.e30.handler;

/**
 * The notification TerminalServiceHandler emits, carrying the accepted host text.
 */
public enum TerminalServiceHandlerNotifications {

	onTerminalServiceMessageReceived;
}
