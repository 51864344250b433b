package de.melletor.eiframe.session.dcp.parameter;

import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.eiframe.util.bitsandbytes.ByteBuffer;
import de.melletor.eiframe.util.bitsandbytes.ByteConverter;

/**
 * This Class implements a DCP BLOB attribute: raw bytes with a 4-byte length prefix.
 */
public class DCPBLOBVariable extends DCPVariable<byte[]> {
	/**
	 * Constructor for DCPBLOBVariable.
	 * 
	 * @param attributeID the ID of the attribute
	 * @param attributeValue the attribute value
	 */
	public DCPBLOBVariable(final long attributeID, final byte[] attributeValue) {
		super(attributeID, attributeValue, null, null);

		this.variableType = DCPVariableType.BLOB;
	}

	@Override
	protected byte[] rangeCheck(final byte[] attributeValue) {
		return attributeValue;
	}

	@Override
	public byte[] variableDataToByte() {
		ByteBuffer result = new ByteBuffer();
		result.append(ByteConverter.intToByteArray(value.length));
		result.append(value);

		return result.getBytes(0, result.length());
	}
}
