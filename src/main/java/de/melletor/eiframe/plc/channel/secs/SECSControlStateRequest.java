/*
 * Lists the control states that can be requested, each tagged with a control-state number.
 */
package de.melletor.eiframe.plc.channel.secs;

public enum SECSControlStateRequest {

	EQUIPMENT_OFFLINE((short) 0),
	ONLINE_LOCAL((short) 3),
	ONLINE_REMOTE((short) 4);
	
	private short controlState = 0;
	
	private SECSControlStateRequest(short controlState){
		this.controlState = controlState;
	}
	
}
