package de.melletor.eiframe.session.dcp.type;

/**
 * Encapsulates all known variable types described inside the DCP protocol. Each
 * type contains a <code>byte</code> type id that can be used inside any
 * communication and a <code>int</code> size.
 */
public enum DCPVariableType {
	/** undefined type */
	UNDEFINED((byte) 0x00, 0),
	/** boolean: maps to the {@link DCPBooleanVariable} class */
	BOOL((byte) 0x01, 1),
	/** byte: maps to the {@link DCPByteVariable} class */
	BYTE((byte) 0x02, 1),
	/** 16 bit signed value: maps to the {@link DCPIntVariable} class */
	INT((byte) 0x03, 2),
	/** 16 bit unsigned value: maps to the {@link DCPWordVariable} class */
	WORD((byte) 0x04, 2),
	/** 32 bit signed value: maps to the {@link DCPDintVariable} class */
	DINT((byte) 0x05, 4),
	/** 32 bit unsigned value: maps to the {@link DCPDwordVariable} class */
	DWORD((byte) 0x06, 4),
	/** 32 bit IEEE float: maps to the {@link DCPRealVariable} class */
	REAL((byte) 0x07, 4),
	/** 64 bit IEEE double: maps to the {@link DCPLrealVariable} class */
	LREAL((byte) 0x08, 8),
	/** string data: maps to the {@link DCPStringVariable} class */
	STRING((byte) 0x09, 4),
	/**
	 * byte data: maps to the {@link DCPBlobVariable} class; special handling of
	 * the size
	 */
	BLOB((byte) 0x0A, 4),
	/** list of {@link DCPVariableType}: maps to the {@link DCPListVariable} class; special handling of size */
	LIST((byte) 0x0B, 4),
	/** timestamp: maps to the {@link DCPTimestampVariable} class */
	TIMESTAMP((byte) 0x15, 8),
	/** contains a struct as defined in the {@link DCPStructTriple} */
	STRUCT((byte) 0x16, 4);

	/**
	 * Ids must be unique and must match the cases in find(). A new constant needs its own case
	 * there too.
	 */
	private final byte dcpTypeId;
	/**
	 * Fixed-size types store their exact byte count, for example WORD 2 and LREAL 8, and UNDEFINED
	 * stores 0. BLOB and LIST are marked above as having special size handling.
	 */
	private final int byteLength;

	/**
	 * Creates a new DCPVariableType with a dcpTypeId and a byteLength. For some
	 * types, the byteLength is unspecified.
	 */
	DCPVariableType(final byte dcpTypeId, final int byteLength) {
		this.dcpTypeId = dcpTypeId;
		this.byteLength = byteLength;
	}

	/**
	 * @return the <code>byte</code> type id to be used inside DCP messages
	 */
	public byte getDcpTypeId() {
		// This is the id written into DCP messages, and find() maps it back to the constant.
		return dcpTypeId;
	}

	/**
	 * @return the <code>int</code> size that is specified for the type, or, for
	 *         value variable types, the size that the value may have.
	 */
	public int getByteLength() {
		return byteLength;
	}

	/**
	 * Finds a typeId (as defined in the constructor) and returns the associated
	 * {@link DCPVariableType}
	 *
	 * @param dcpEncoding
	 * @return the matching type, or <code>null</code> for an unknown id
	 */
	public static DCPVariableType find(final int dcpEncoding) {
		// The case labels repeat the constructor ids. Any other value, including 0x0C through
		// 0x14, returns null, so callers must check the result.
		switch (dcpEncoding) {
			case 0x00:
				return UNDEFINED;
			case 0x01:
				return BOOL;
			case 0x02:
				return BYTE;
			case 0x03:
				return INT;
			case 0x04:
				return WORD;
			case 0x05:
				return DINT;
			case 0x06:
				return DWORD;
			case 0x07:
				return REAL;
			case 0x08:
				return LREAL;
			case 0x09:
				return STRING;
			case 0x0a:
				return BLOB;
			case 0x0b:
				return LIST;
			case 0x15:
				return TIMESTAMP;
			case 0x16:
				return STRUCT;

			default:
				return null;
		}
	}
}
