package de.melletor.eiframe.plc.channel.secs.e30;

/**
 * Enum to define the used communication state in the configuration file.
 *
 */
public enum SECSDefaultCommunicationState {

	DISABLED(0),
	ENABLED(1);

	private final short value;

	public static SECSDefaultCommunicationState getSECSCommunicationState(int value){
		// Indexes by declaration order, which matches value here: 0 gives DISABLED, 1 gives
		// ENABLED. Any other value throws ArrayIndexOutOfBoundsException.
		return SECSDefaultCommunicationState.class.getEnumConstants()[value];
	}

	SECSDefaultCommunicationState(int value) {
		this.value = (short)value;
	}

	public short getValue() {
		return value;
	}

}
