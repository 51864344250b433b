/*
 * Enum holding the single constant NIX and no other members.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.objectHandling;

public enum ObjectHandlerNotifications {
	NIX;
}
