/*
 * Separates data messages from control messages, as reported by IMessage.getMessageType.
 */
package de.melletor.eiframe.common.message;

public enum EMessageType
{
	DATA, CONTROL

}
