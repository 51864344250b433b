/*
 * Defines the access modes a load port's state machine can hold, each tied to a numeric code, and
 * looks a constant up by its code.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort;

import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;

public enum AccessMode implements IState {
	NO_STATE(255),
	MANUAL(0),
	AUTO(1);
	
	int accessMode = 255;
	
	AccessMode(int accessMode) {
		this.accessMode = accessMode;
	}

	@Override
	public short getValue() {
		return (short)accessMode;
	}
	
	/**
	 * Compares codes as shorts, so getAccessMode(1) yields AUTO; a code that no constant carries
	 * yields null.
	 */
	public static AccessMode getAccessMode(int accessMode) {
		AccessMode result = null;
		AccessMode[] values = AccessMode.values();
		for (AccessMode portAccessMode : values) {
			if (portAccessMode.getValue() == (short)accessMode) {
				result = portAccessMode;
				break;
			}
		}
		
		return result;
	}
	
}
