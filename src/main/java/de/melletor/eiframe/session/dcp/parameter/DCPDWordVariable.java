package de.melletor.eiframe.session.dcp.parameter;

import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.eiframe.util.bitsandbytes.ByteConverter;

public class DCPDWordVariable extends DCPVariable<Long> {

	/**
	 * Constructor for DCPDWordVariable.
	 * 
	 * A range check will be made. The value must lie between minimumValue and
	 * maximumValue (inclusive).
	 * 
	 * @param attributeID the attribute ID
	 * @param attributeValue the attribute value
	 */
	public DCPDWordVariable(final long attributeID, final Long attributeValue) {
		/**
		 * Super: Set minimumValue to 0 and maximumValue to 4294967295
		 */
		super(attributeID, attributeValue, Long.valueOf(0L), Long.valueOf(4294967295L));

		this.variableType = DCPVariableType.DWORD;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.melletor.eiframe.session.dcp.parameter.DCPVariable#rangeCheck(java.lang.
	 * Object)
	 */
	@Override
	protected Long rangeCheck(final Long attributeValue) {
		// A value outside 0..4294967295 becomes the nearest bound with a warning, e.g. -5 gives
		// 0.
		Long result = maximumValue;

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
		// intValue keeps the low 32 bits, so values above Integer.MAX_VALUE keep their bit
		// pattern, e.g. 4294967295 is sent as int -1.
		return ByteConverter.intToByteArray(value.intValue());
	}
}
