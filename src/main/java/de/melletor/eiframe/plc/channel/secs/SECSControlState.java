package de.melletor.eiframe.plc.channel.secs;

/**
 * The controlstate-parameter consists in fact of 3 combined parameters, this enum
 * combines these 
 *
 */
public enum SECSControlState {

	EQUIPMENT_OFFLINE((short) 0),
	ATTEMPT_ONLINE((short) 1), // DCPONLY
	HOST_OFFLINE((short) 2), // DCPONLY, EQUIPMENT_OFFLINE + HOST_OFFLINE => EQUIPMENT_OFFLINE
	LOCAL((short) 3),
	REMOTE((short) 4),
	UNKNOWN_CONTROLSTATE((short) 5);

	private final short dcpEncoding;

	private SECSControlState(short dcpEncoding) {
		this.dcpEncoding = dcpEncoding;
	}

	/**
	 * @return the dcpEncoding
	 */
	public short getDcpEncoding() {
		return dcpEncoding;
	}
	
	/**
	 * @param controlState The status number according to the DCP-Encoding-Doc
	 * @return {@link SECSControlState}
	 */
	public static SECSControlState getSECSControlState(final short controlState) {
		SECSControlState returnValue = null;
		// Out-of-range input never returns null.
		if ((controlState <= 5) && (controlState >= 0)) {
			// Indexes by ordinal, so this only works while declaration order matches dcpEncoding 0
			// to 5; reordering the constants silently changes the mapping.
			returnValue = SECSControlState.class.getEnumConstants()[controlState];
		} else {
			returnValue = UNKNOWN_CONTROLSTATE;
		}
		return returnValue;
	}
}
