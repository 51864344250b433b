/*
 * Material kinds of a process job with their numeric codes.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob;

public enum PRMtlType {
	Carrier(13),
	Substrate(14),
	;

	private int mtlType = 0;

	PRMtlType(int mtlType) {
		this.mtlType = mtlType;
	}

	public byte getValue() {
		return (byte) this.mtlType;
	}

	/**
	 * Compares the byte code with the int, so getPRMtlType(14) gives Substrate and any code other
	 * than 13 or 14 gives null.
	 */
	public static PRMtlType getPRMtlType(int mtlType) {
		PRMtlType result = null;
		
		PRMtlType[] values = PRMtlType.values();
		for (PRMtlType type : values) {
			if (type.getValue() == mtlType) {
				result = type;
				break;
			}
		}
		
		return result;
	}
}
