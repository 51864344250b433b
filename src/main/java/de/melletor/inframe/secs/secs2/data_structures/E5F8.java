package de.melletor.inframe.secs.secs2.data_structures;

public final class E5F8 extends E5FloatingPoint {
	/**
	 * Eight body bytes per value.
	 */
	private final static int bodyBytesNo = 8;
	
	/**
	 * Constructs F8[] data item from double parameters.
	 * @param f8s double parameters
	 */
	public E5F8(double ... f8s) {
		// Resolves to the double[] base constructor, so values are written with doubleToBytes.
		super(bodyBytesNo, E5DataType.F8, f8s);
	}
	
	/**
	 * Constructs F8[] data items from a byte representation.
	 * @param _bytesHeader The header bytes
	 * @param _bytesBody The body bytes
	 */
	public E5F8(byte[] _bytesHeader, byte[] _bytesBody) {
		super(_bytesHeader, _bytesBody, bodyBytesNo);
	}
	
	/**
	 * Returns a String representation of the F8[] data item.
	 * @return A String object of the format "<F8[] val1, val 2 ... >"
	 */
	@Override
	public String toString() {
		double[] vector = getDoubleFloatingPoints();
		// One value prints as "<F8 2.5>"; several are prefixed with their count, as in "<F8[3]
		// ...>".
		if (vector.length > 1)
			return "<F8[" + vector.length + "] " + getStrValuesFromFloatingPoints(vector) + ">";
		else
			return "<F8 " + getStrValuesFromFloatingPoints(vector) + ">";		
	}
	
	/**
	 * Returns a single floating point value of type double
	 * @return double value
	 */
	@Override
	public double doubleValue() {
		// Returns the first value only; needs at least one.
		return  values[0];

	}
}
