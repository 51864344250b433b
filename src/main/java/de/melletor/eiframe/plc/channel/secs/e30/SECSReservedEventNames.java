package de.melletor.eiframe.plc.channel.secs.e30;

/**
 * Enum definition of the SECS Standard predefined reserved events. 
 *
 */
public enum SECSReservedEventNames implements IReservedSECSNames {
	
	
	// Event section of document SECS-II; E30: "Generic Equipment Model (GEM)"
	
	// event names must match the configured ones in DCP...
	
	EquipmentOffline,
	ControlStateLocal,
	ControlStateRemote,
	AlarmDetected,
	AlarmCleared,
	SpoolTransmitFailure,
	SpoolingActivated,
	SpoolingDeactivated,
	ProcessProgramChanged,
	MessageRecognition,
	
	ECChange
	
	;		

	@Override
	public String getName() {
		// The constant name is the lookup key for event IDs, matched ignoring case, so renaming a
		// constant breaks the lookup.
		return this.name();
	}

}
