package de.melletor.eiframe.session.dcp.parameter;

import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.eiframe.util.bitsandbytes.ByteConverter;

/**
 * This Class implements a DCP INT attribute
 * 
 */
public class DCPIntVariable extends DCPVariable<Short> {
	/**
	 * Constructor for DCPIntVariable.
	 * 
	 * A range check will be made. The value must lie between minimumValue and
	 * maximumValue (inclusive).
	 * 
	 * @param parameterID the attribute ID
	 * @param attributeValue the attribute value
	 */
	public DCPIntVariable(final long parameterID, final Short attributeValue) {
		/**
		 * Super: Set minimumValue to -32768 and maximumValue to 32767
		 */
		super(parameterID, attributeValue, Short.valueOf((short) -32768), Short
			  .valueOf((short) 32767));

		this.variableType = DCPVariableType.INT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.melletor.eiframe.session.dcp.parameter.DCPVariable#rangeCheck(java.lang.
	 * Object)
	 */
	@Override
	protected Short rangeCheck(final Short attributeValue) {
		// The bounds are the full short range, so a non-null Short always passes and maximumValue
		// is never substituted.
		Short result = maximumValue;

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
		// INT is sent as a signed 16-bit value.
		return ByteConverter.shortToByteArray(value.shortValue());
	}
}
