package de.melletor.eiframe.session.dcp.parameter;

import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.eiframe.util.bitsandbytes.ByteConverter;

public class DCPDIntVariable extends DCPVariable<Integer> {

	/**
	 * Constructor for DCPDIntVariable.
	 * 
	 * A range check will be made. The value must lie between minimumValue and
	 * maximumValue (inclusive).
	 * 
	 * @param attributeID the attribute ID
	 * @param attributeValue the attribute value
	 */
	public DCPDIntVariable(final long attributeID, final Integer attributeValue) {
		/**
		 * Super: Set minimumValue to Integer.MIN_VALUE and maximumValue to
		 * Integer.MAX_VALUE
		 */
		super(attributeID, attributeValue, Integer.valueOf(Integer.MIN_VALUE), Integer
			  .valueOf(Integer.MAX_VALUE));

		this.variableType = DCPVariableType.DINT;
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
		// The bounds are the full int range, so a non-null Integer always passes and the fallback
		// to maximumValue is never taken.
		Integer result = maximumValue;

		if ( (attributeValue >= minimumValue) && (attributeValue <= maximumValue)) {
			result = attributeValue;
		}

		else {
			log.warn(this + " Value Range exceeded! " + minimumValue + " <= Value <= "
					 + maximumValue + ". Value contained=" + attributeValue);
		}

		return result;
	}

	@Override
	public byte[] variableDataToByte() {
		// DINT uses the full signed 32-bit int.
		return ByteConverter.intToByteArray(value.intValue());
	}
}
