package de.melletor.eiframe.session.dcp.parameter;

import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.eiframe.util.bitsandbytes.ByteConverter;

/**
 * This class implements a DCP REAL attribute.
 * 
 * The valid range reaches from -Float.MAX_VALUE to Float.MAX_VALUE.
 * 
 */
public final class DCPRealVariable extends DCPVariable<Float> {
	/**
	 * Constructor for DCPRealVariable.
	 * 
	 * No range check will be made.
	 * 
	 * @param parameterID the ID of this attribute
	 * @param attributeValue the attribute value
	 */
	public DCPRealVariable(final long parameterID, final Float attributeValue) {
		/**
		 * Super: Set minimumValue to -Float.MAX_VALUE and maximumValue to
		 * Float.MAX_VALUE
		 */

		super(parameterID, attributeValue, Float.valueOf( -Float.MAX_VALUE), Float
			  .valueOf(Float.MAX_VALUE));

		this.variableType = DCPVariableType.REAL;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.melletor.eiframe.session.dcp.parameter.DCPVariable#rangeCheck(java.lang.
	 * Object)
	 */
	@Override
	protected Float rangeCheck(final Float attributeValue) {
		// Every Float passes unchanged, including NaN and the infinities, even though the bounds
		// are set to plus and minus Float.MAX_VALUE.
		return attributeValue;
	}

	@Override
	public byte[] variableDataToByte() {
		// The byte count comes from variableType, so the constructor must have set it to REAL
		// before this is called.
		return ByteConverter.floatToBytes(value.floatValue(), variableType
			  .getByteLength());
	}
}
