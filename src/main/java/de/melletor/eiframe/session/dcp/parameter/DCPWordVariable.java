package de.melletor.eiframe.session.dcp.parameter;

import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.eiframe.util.bitsandbytes.ByteConverter;

/**
 * {@link DCPVariable} for words = unsigned short values
 *
 */
public class DCPWordVariable extends DCPVariable<Integer> {
	/**
	 * publicly accessible constructor
	 *
	 * @param parameterID
	 * @param value
	 */
	public DCPWordVariable(final long parameterID, final Integer value) {
		// WORD = unsigned short values
		super(parameterID, value, Integer.valueOf(0), Integer
				.valueOf(Short.MAX_VALUE * 2 + 1));
		variableType = DCPVariableType.WORD;
	}

	/**
	 * The constructor fixes the range at 0 to 65535, from Short.MAX_VALUE * 2 + 1 = 32767 * 2 + 1.
	 */
	@Override
	protected Integer rangeCheck(final Integer value) {
		Integer result;

		if ((value.intValue() < minimumValue.intValue())
				|| (value.intValue() > maximumValue.intValue())) {
			log.warn(this + " Value Range exceeded! " + minimumValue
					+ " <= Value <= " + maximumValue + ". Value contained="
					+ value);
			// out of range values are replaced by the nearest bound
			result = (value.intValue() < minimumValue.intValue()) ? minimumValue
					: maximumValue;
		} else {
			result = value;
		}

		return result;
	}

	/**
	 * Return the value as a two byte array
	 *
	 * @return the value's lower 16 bits as bytes
	 */
	@Override
	public byte[] variableDataToByte() {
		// shortValue() keeps only the low 16 bits, so 65535 becomes the short -1 with all bits
		// set. The range check means no higher bits are dropped.
		return ByteConverter.shortToByteArray(value.shortValue());
	}
}
