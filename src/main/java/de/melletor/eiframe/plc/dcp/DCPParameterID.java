/*
 * Maps fixed numeric DCP parameter IDs to the variable type each one carries, and looks up a
 * constant from a received ID. Every ID declared here is negative. They fall into numeric blocks:
 * general protocol, alarm and event fields; communication, control and spooling state (-3xx);
 * reply fields; and the load port (-87xx), substrate (-90xx) and process job (-40xx) groups.
 * Across those three groups the same suffixes recur: -xx08 is a DWORD return code, -xx09 a STRING
 * return text, -xx2x are BYTE states and -xx6x are STRUCTs. Lookup is a linear scan by value, so
 * declaration order does not affect results.
 */
package de.melletor.eiframe.plc.dcp;

import de.melletor.eiframe.session.dcp.type.DCPVariableType;

public enum DCPParameterID {

	EXCEPTION_DESCRPTION(-1L, DCPVariableType.STRING),
	VERSION(-2L, DCPVariableType.DWORD),
	SOURCE_ID(-3L, DCPVariableType.INT),
	DESTINATION_ID(-4L, DCPVariableType.INT),
	PACKAGE_ID(-5L, DCPVariableType.WORD),
	MESSAGE_ID(-6L, DCPVariableType.DWORD),
	PARAMETER_ID(-10L, DCPVariableType.DWORD),
	ALARM_ID(-11L, DCPVariableType.DWORD),
	EVENT_ID(-12L, DCPVariableType.DWORD),
	MSG_LOST_NO_CONNECTION(-20L, DCPVariableType.DINT),
	MSG_LOST_BUFFEROVERFLOW(-21L, DCPVariableType.DINT),
	ALM_LOST_BUFFEROVERFLOW(-22L, DCPVariableType.DINT),
	EVT_LOST_BUFFEROVERFLOW(-23L, DCPVariableType.DINT),
	PLC_SOFTWARE_VERSION(-24L, DCPVariableType.DWORD),
	ALARM_STATE(-101L, DCPVariableType.BOOL),
	ALARM_TEST(-102L, DCPVariableType.STRING),	
	ALARM_CATEGORY(-103L, DCPVariableType.BYTE),
	DCP_PLC_COMM_STATE(-301L, DCPVariableType.BYTE),
	DCP_REQUESTED_COMM_STATE(-310L, DCPVariableType.BYTE),
	DCP_COMMUNICATION_STATE(-311L, DCPVariableType.BYTE),
	DCP_REQUESTED_CONTROL_STATE(-320L, DCPVariableType.BYTE),
	DCP_CONTROL_STATE(-321L, DCPVariableType.BYTE),
	DCP_REQUESTED_ENABLE_SPOOLING(-330L, DCPVariableType.BOOL),
	DCP_ENABLE_SPOOLING(-331L, DCPVariableType.BOOL),
	DCP_SPOOLING_STATE(-332L, DCPVariableType.BYTE),
	DCP_SPOOL_COUNT_ACTUAL(-333L, DCPVariableType.DWORD),
	DCP_SPOOL_COUNT_TOTAL(-334L, DCPVariableType.DWORD),
	DCP_SPOOL_FULL_TIME(-335L, DCPVariableType.TIMESTAMP),
	DCP_SPOOL_START_TIME(-336L, DCPVariableType.TIMESTAMP),
	DCP_MAX_SPOOL_MESSAGES(-337L, DCPVariableType.DWORD),
	DCP_MAX_SPOOL_TRANSMIT(-338L, DCPVariableType.DWORD),
	DCP_OVER_WRITE_SPOOL(-339L, DCPVariableType.BOOL),
	DCP_TERMINAL_ID(-340L, DCPVariableType.BYTE),
	DCP_TERMINAL_MSG(-341L, DCPVariableType.STRING),
	RCMD_REPLY_MSG(-501L, DCPVariableType.BYTE),
	EVENT_REPLY_ERROR_CODE(-502L, DCPVariableType.INT),
	/**
	 * Sits out of numeric order after -502, which is harmless because getDCPParameterID compares
	 * against every constant.
	 */
	EVENT_REPLY_TRANSACTION_ID(-99L, DCPVariableType.INT),

	// LoadPort parameters (E87)
	PortID(-8701L, DCPVariableType.BYTE),
	CarrierLocationID(-8702L, DCPVariableType.BYTE),
	CarrierID(-8703L, DCPVariableType.STRING),
	SlotMap(-8704L, DCPVariableType.BLOB),
	CIDScanQuality(-8705L, DCPVariableType.BYTE),
	SMScanQuality(-8706L, DCPVariableType.BYTE),
	SlotID(-8707L, DCPVariableType.BYTE),
	/**
	 * The return code and text pair uses the same -xx08/-xx09 suffixes as the E90 and E40 blocks
	 * below.
	 */
	E87ReturnCode(-8708L, DCPVariableType.DWORD),
	E87ReturnText(-8709L, DCPVariableType.STRING),

	/**
	 * The -xx21 onward entries are BYTE state values, one per state machine of the load port and
	 * carrier.
	 */
	LoadPortTransferState(-8721L, DCPVariableType.BYTE),
	LoadPortAccessMode(-8722L, DCPVariableType.BYTE),
	LoadPortReservationState(-8723L, DCPVariableType.BYTE),
	CarrierIDState(-8724L, DCPVariableType.BYTE),
	CarrierSlotMapState(-8725L, DCPVariableType.BYTE),
	CarrierAccessingState(-8726L, DCPVariableType.BYTE),
	LoadPortCarrierAssociationState(-8727L, DCPVariableType.BYTE),

	EnableCIDReader(-8791L, DCPVariableType.BOOL),
	BypassCIDReader(-8792L, DCPVariableType.BOOL),

	/**
	 * STRUCT-typed entries (-xx61/-xx62) carry a packed group of values rather than a single
	 * scalar.
	 */
	LoadPortStruct(-8761L, DCPVariableType.STRUCT),
	CarrierStruct(-8762L, DCPVariableType.STRUCT),

	
	// Substrate parameters (E90)
	
	SubstrateID(-9001L, DCPVariableType.STRING),
	SubstrateLocationID(-9002L, DCPVariableType.STRING),
	SIDScanQuality(-9003L, DCPVariableType.BYTE),
	E90ReturnCode(-9008L, DCPVariableType.DWORD),
	E90ReturnText(-9009L, DCPVariableType.STRING),
	SubstrateTransportState(-9021L, DCPVariableType.BYTE),
	SubstrateProcessingState(-9022L, DCPVariableType.BYTE),
	SubstrateIDState(-9023L, DCPVariableType.BYTE),
	SubstrateLocationState(-9024L, DCPVariableType.BYTE),

	EnableSIDReader(-9091L, DCPVariableType.BOOL),

	SubstrateLocationStruct(-9061L, DCPVariableType.STRUCT),
	SubstrateStruct(-9062L, DCPVariableType.STRUCT),
	
	// ProcessJob parameters (E40)
	
	ProcessJobID(-4001L, DCPVariableType.STRING),
	E40ReturnCode(-4008L, DCPVariableType.DWORD),
	E40ReturnText(-4009L, DCPVariableType.STRING),
	ProcessJobState(-4021L, DCPVariableType.BYTE),
	ProcessJobStruct(-4061L, DCPVariableType.STRUCT);
	
	/**
	 * Compared with == in getDCPParameterID and by DCPCacheUpdater against the ID of a received
	 * DCPVariable.
	 */
	private final long parameterID;
	private final DCPVariableType variableType;
	
	private DCPParameterID(long parameterID, DCPVariableType variableType) {
		this.parameterID = parameterID;
		this.variableType = variableType;
	}

	public long getParameterID() {
		return parameterID;
	}

	public DCPVariableType getVariableType() {
		return variableType;
	}

	/**
	 * Scans values() in declaration order and returns the first constant whose ID equals id, or
	 * null when none matches; callers must handle null. For example, -321 returns
	 * DCP_CONTROL_STATE, while -7 (not declared) returns null. values() builds a new array on each
	 * call, so the cost is one array copy plus up to one comparison per constant.
	 */
	public static DCPParameterID getDCPParameterID(long id) {
		DCPParameterID result = null;
		DCPParameterID[] values = DCPParameterID.values();
		for (DCPParameterID dcpParameterID : values) {
			if(dcpParameterID.getParameterID() == id) {
				result = dcpParameterID;
				break;
			}
		}
		return result;
	}
}
