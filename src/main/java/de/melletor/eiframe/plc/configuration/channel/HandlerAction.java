/*
 * Names the two actions, adding or removing, that can apply to a handler.
 */
package de.melletor.eiframe.plc.configuration.channel;

public enum HandlerAction {
	REMOVE,
	ADD
}
