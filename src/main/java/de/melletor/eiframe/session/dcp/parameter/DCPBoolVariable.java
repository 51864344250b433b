package de.melletor.eiframe.session.dcp.parameter;

import de.melletor.eiframe.session.dcp.type.DCPVariableType;

/**
 * This Class implements a DCP BOOL attribute
 * 
 */
public class DCPBoolVariable extends DCPVariable<Boolean> {
	/**
	 * Constructor for DCPBoolVariable.
	 * 
	 * No range check will be made.
	 * 
	 * @param parameterID the attribute ID
	 * @param value the attribute value
	 */
	public DCPBoolVariable(final long parameterID, final Boolean value) {
		/**
		 * Super: Set minimumValue to false and maximumValue to true
		 */
		super(parameterID, value, Boolean.valueOf(false), Boolean.valueOf(true));

		this.variableType = DCPVariableType.BOOL;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.melletor.eiframe.session.dcp.parameter.DCPVariable#rangeCheck(java.lang.
	 * Object)
	 */
	@Override
	protected Boolean rangeCheck(final Boolean attributeValue) {
		// Every Boolean is accepted as it is, because false and true already cover the whole
		// range.
		return attributeValue;
	}

	@Override
	public byte[] variableDataToByte() {
		// True is sent as the single byte 1 and false as 0.
		return new byte[] { value == true ? (byte) 1 : (byte) 0 };
	}
}
