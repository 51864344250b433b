package de.melletor.eiframe.plc.channel.secs.e30.handler;

/**
 * The one notification type SpoolingHandler sends, carrying a SpoolingStatus.
 */
public enum SpoolingHandlerNotifications {

	onSpoolingStatusChanged;
}
