package de.melletor.eiframe.session.dcp.parameter;

import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.eiframe.util.bitsandbytes.ByteConverter;

/**
 * This class implements a DCP LREAL attribute.
 * 
 * The valid range reaches from -Double.MAX_VALUE to Double.MAX_VALUE.
 * 
 */
public final class DCPLRealVariable extends DCPVariable<Double> {
	/**
	 * Constructor for DCPLRealVariable.
	 * 
	 * No range check will be made.
	 * 
	 * @param parameterID the ID of this attribute
	 * @param attributeValue the attribute value
	 */
	public DCPLRealVariable(final long parameterID, final Double attributeValue) {
		/**
		 * Super: Set minimumValue to -Double.MAX_VALUE and maximumValue to
		 * Double.MAX_VALUE
		 */
		super(parameterID, attributeValue, Double.valueOf( -Double.MAX_VALUE), Double
			  .valueOf(Double.MAX_VALUE));

		this.variableType = DCPVariableType.LREAL;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.melletor.eiframe.session.dcp.parameter.DCPVariable#rangeCheck(java.lang.
	 * Object)
	 */
	@Override
	protected Double rangeCheck(final Double attributeValue) {
		// Every Double passes unchanged, including NaN and the infinities, even though the bounds
		// are set to plus and minus Double.MAX_VALUE.
		return attributeValue;
	}

	@Override
	public byte[] variableDataToByte() {
		// The byte count comes from variableType, so the constructor must have set it to LREAL
		// before this is called.
		return ByteConverter.doubleToBytes(value.doubleValue(), variableType
			  .getByteLength());
	}
}
