package de.melletor.eiframe.common.message;

/**
 * An Enumeration Describing the state of a Message
 *
 */
public enum MessageState
{
	/**
	 * NOT_SET is the default state of a new MessageStatus.
	 */
	NOT_SET,
	CREATED,
	IN_PROGRESS,
	FINISHED,
	ABORTED,
	ERROR
}
