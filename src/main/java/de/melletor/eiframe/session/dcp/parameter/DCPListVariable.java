package de.melletor.eiframe.session.dcp.parameter;

import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.eiframe.util.bitsandbytes.ByteConverter;

/**
 * This class implements a DCP LIST attribute.
 * 
 * This variable does not store a complete list but the number of items the list
 * contains.
 */
public class DCPListVariable extends DCPVariable<Integer> {
	/**
	 * Constructor for DCPListVariable.
	 * 
	 * No Range Check will be made.
	 * 
	 * @param parameterID the ID of the attribute
	 * @param dcpVariableCount the number of items in the list
	 */
	public DCPListVariable(final long parameterID, final Integer dcpVariableCount) {
		/**
		 * Super: Set minimumValue to 0 and maximumValue to Integer.MAX_VALUE
		 */
		super(parameterID, dcpVariableCount, Integer.valueOf(0), Integer
			  .valueOf(Integer.MAX_VALUE));

		this.variableType = DCPVariableType.LIST;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.melletor.eiframe.session.dcp.parameter.DCPVariable#rangeCheck(java.lang.
	 * Object)
	 */
	@Override
	protected Integer rangeCheck(final Integer attributeValue) {
		// The count passes unchecked, so a negative count is not rejected even though minimumValue
		// is 0.
		return attributeValue;
	}

	@Override
	public byte[] variableDataToByte() {
		// Only the item count is encoded, as a 4-byte int, and the items themselves are not part
		// of this variable.
		return ByteConverter.intToByteArray(value.intValue());
	}
}
