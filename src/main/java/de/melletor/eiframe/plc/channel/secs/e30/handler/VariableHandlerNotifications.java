package de.melletor.eiframe.plc.channel.secs.e30.handler;

/**
 * onParametersChanged carries the batched map built in onParameterChanged.
 */
public enum VariableHandlerNotifications {

	/**
	 * A list of parameters has changed
	 */
	onParametersChanged,
	
	/**
	 * A parameter was changed by the PLC
	 */
	onVariableChangedFromPlc
}
