package de.melletor.eiframe.plc.channel.secs.e30.handler;

/**
 * Payloads are the new state, the requested value, the PLC software version, or null.
 */
public enum CommunicationStateHandlerNotifications
{
	onCommunicationStateChanged,	// The SECS communication state changed
	onCommunicationStateChangedFromPlc,	// A PLC requested a communication state change
	onCommunicatedToPlc,	// Connected to a PLC
	onCommunicationLostToPlc	// Connection to a PLC lost
}
