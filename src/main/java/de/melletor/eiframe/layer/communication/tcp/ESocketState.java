/*
 * States the connectors store and show in their toString output.
 */
package de.melletor.eiframe.layer.communication.tcp;

public enum ESocketState {
	UNDEFINED, WAIT_INCOMING_CONNECT, TRIAL_OUTGOING_CONNECT, BIND, CLOSING, CLOSED, ESTABLISHED, OPEN
}
