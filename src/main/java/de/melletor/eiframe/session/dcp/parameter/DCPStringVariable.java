package de.melletor.eiframe.session.dcp.parameter;

import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.eiframe.util.bitsandbytes.ByteBuffer;
import de.melletor.eiframe.util.bitsandbytes.ByteConverter;

/**
 * This Class implements a DCP STRING attribute.
 * 
 * Values longer than 65535 characters are kept but logged as a warning.
 * 
 */
public class DCPStringVariable extends DCPVariable<String> {
	/**
	 * Constructor for DCPStringVariable.
	 * 
	 * 
	 * A size check will be made. The attributeValue length should not exceed
	 * maximumValue.
	 * 
	 * @param attributeID the ID of the attribute
	 * @param attributeValue the attribute value
	 */
	public DCPStringVariable(final long attributeID, final String attributeValue) {
		/**
		 * Super: Set minimumValue to "0" and maximumValue to "65535"
		 */
		super(attributeID, attributeValue, "0", "65535");

		this.variableType = DCPVariableType.STRING;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.melletor.eiframe.session.dcp.parameter.DCPVariable#rangeCheck(java.lang.
	 * Object)
	 */
	@Override
	protected String rangeCheck(final String attributeValue) {
		String result = new String();

		// The limit is the literal 65535, and the String bounds passed to super are not read here.
		if (attributeValue.length() <= 65535) {
			result = attributeValue;
		}

		else {
			log
				  .warn(this + " Byte[] Size exceeded! " + 0 + " <= size(Data) <= "
						+ 65535 + ". Actual size=" + attributeValue.length());
			// An oversized string is kept as well, so only the warning differs and the returned
			// value always equals the input.
			result = attributeValue;

		}

		return result;
	}

	@Override
	public byte[] variableDataToByte() {
		ByteBuffer result = new ByteBuffer();

		// The prefix counts bytes in the configured charset (the one used for decoding) rather
		// than characters, so it can exceed value.length().
		byte[] contentBytes = _charset == null ? value.getBytes() : value.getBytes(_charset);
		// The layout is a 4-byte length from intToByteArray followed by the content bytes.
		result.append(ByteConverter.intToByteArray(contentBytes.length));
		result.append(contentBytes);

		return result.getBytes(0, result.length());
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String sParameterID = Long.toString(parameterID);

		return "Parameter " + sParameterID + " [" + this.getVariableType().toString()
			   + "] " + "(size=" + value.length() + ") = " + value;
	}
}
