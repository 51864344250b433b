package de.melletor.inframe.secs.secs2.data_structures;

public final class E5F4 extends E5FloatingPoint {
	/**
	 * Four body bytes per value.
	 */
	private final static int bodyBytesNo = 4;
	
	/**
	 * Constructs an empty F4[] data item.
	 */
	public E5F4() {
		// Leaves values null, so the value getters need a constructor that supplied
		// values.
		super(E5DataType.F4);
	}
	
	/**
	 * Constructs F4[] data item from float parameters.
	 * @param params float parameters
	 */
	public E5F4(float ... params) {
		super(bodyBytesNo, E5DataType.F4, params);
	}
	
	/**
	 * Constructs F4[] data items from a byte representation.
	 * @param bytesHeader The header bytes
	 * @param bytesBody The body bytes
	 */
	public E5F4(byte[] bytesHeader, byte[] bytesBody) {
		super(bytesHeader, bytesBody, bodyBytesNo);
	}
	
	/**
	 * Returns a String representation of the F4[] data item.
	 * @return A String object of the format "<F4[] val1, val 2 ... >"
	 */
	@Override
	public String toString() {		
		if (values == null)
			return "<F4 >";
		double[] vector = getDoubleFloatingPoints();		
		// One value prints without a count, e.g. "<F4 1.5>"; two print as "<F4[2] 1.5, 2.0>".
		if (vector.length > 1)
			return "<F4[" + vector.length + "] " + getStrValuesFromFloatingPoints(vector) + ">";
		else
			return "<F4 " + getStrValuesFromFloatingPoints(vector) + ">";	
	}
	
	/**
	 * Returns a single float value of type float
	 * @return float value
	 */
	public float floatValue() {
		// this method is specific for type F4
		return  (float)values[0];

	}
	
	/**
	 * Returns a single floating point value of type double
	 * @return double value
	 */
	@Override
	public double doubleValue() {
		// Needs at least one value; only the first is returned.
		return  values[0];

	}
}
