package de.melletor.eiframe.session.dcp.parameter;

import de.melletor.eiframe.session.dcp.type.DCPVariableType;

/**
 * This Class implements a DCP BYTE attribute
 * 
 */
public class DCPByteVariable extends DCPVariable<Short> {
	/**
	 * Constructor for DCPByteVariable.
	 * 
	 * A range check will be made. The value must lie between minimumValue and
	 * maximumValue (inclusive).
	 * 
	 * @param attributeID
	 *          the attribute ID
	 * @param attributeValue
	 *          the attribute value
	 */
	public DCPByteVariable(final long attributeID, final Short attributeValue) {
		/**
		 * Super: Set minimumValue to 0 and maximumValue to 255
		 */
		super(attributeID, attributeValue, Short.valueOf((short) 0), Short
			  .valueOf((short) 255));

		this.variableType = DCPVariableType.BYTE;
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
		// A value outside 0..255 becomes the nearest bound with a warning, e.g. 300 gives 255 and
		// -1 gives 0.
		Short result = maximumValue;

		if ( (attributeValue >= minimumValue) && (attributeValue <= maximumValue)) {
			result = attributeValue;
		}

		else {
			log.warn(this + " Value Range exceeded! " + minimumValue + " <= Value <= "
					 + maximumValue + ". Value contained=" + attributeValue);
			if (attributeValue < minimumValue) {
				result = minimumValue;
			}
		}

		return result;
	}

	@Override
	public byte[] variableDataToByte() {
		// byteValue keeps the low 8 bits, so 128..255 go out as one unsigned byte, e.g. 200 is
		// sent as (byte) -56.
		return new byte[] { value.byteValue() };
	}
}
