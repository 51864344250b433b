/*
 * Declares a one-constant enum holding the notification name onRemoteCommandAck.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

public enum RemoteCommandHandlerNotifications
{
	onRemoteCommandAck
}
