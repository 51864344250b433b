/*
 * Defines one notification constant, onLinkTestAck.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

/*
 * Benachrichtigungen (Notifications) etc.
 */

public enum LinkTestReceivedNotification {

	onLinkTestAck,

}
