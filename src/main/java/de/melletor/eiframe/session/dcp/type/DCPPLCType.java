/*
 * Lists the PLC kinds with small numeric ids and keeps one shared table, for the whole process, of
 * which PLC kind belongs to each stack name. setPLCTypeForStack fills the table, and
 * getPLCTypeForStack reads it. getPLCTypeByID maps an id read elsewhere back to a constant.
 */
package de.melletor.eiframe.session.dcp.type;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All known PLC types, together with a map that stores the PLC type per stack
 * name.
 */
public enum DCPPLCType {
	Undefined(0), NoPLC(1), Beckhoff(2), Siemens(3);

	private final int plcId;
	/**
	 * Static and concurrent, so every caller sees the same entries. ConcurrentHashMap rejects null
	 * keys and values.
	 */
	private static Map<String, DCPPLCType> plcTypeStackNameMap = new ConcurrentHashMap<String, DCPPLCType>();

	private DCPPLCType(final int plcId) {
		this.plcId = plcId;
	}

	public short getPlcId() {
		return (short) plcId;
	}

	public static DCPPLCType getPLCTypeForStack(final String stackName) {
		DCPPLCType result = null;

		// While nothing is registered the result stays null. Once any stack is registered, an
		// unknown name yields Undefined.
		if (plcTypeStackNameMap.size() > 0) {
			result = plcTypeStackNameMap.get(stackName);
			if (result == null) {
				result = Undefined;
			}
		}

		return result;
	}

	/**
	 * Linear scan over the constants: id 3 gives Siemens, and an id with no match, e.g. 7, gives
	 * null.
	 */
	public static DCPPLCType getPLCTypeByID(final short id) {
		DCPPLCType result = null;
		final DCPPLCType[] values = DCPPLCType.values();

		for (final DCPPLCType dcpPlcType : values) {
			if (dcpPlcType.getPlcId() == id) {
				result = dcpPlcType;
				break;
			}
		}

		return result;
	}

	public static void setPLCTypeForStack(final String stackName, final DCPPLCType dcpPLCType) {
		plcTypeStackNameMap.put(stackName, dcpPLCType);
	}
}
