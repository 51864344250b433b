package de.melletor.inframe.secs.secs2.data_structures;

import de.melletor.inframe.secs.utils.ByteHelper;

import java.nio.ByteBuffer;

/**
 * One base class for floating point data items: F4 and F8
 * Since the properties of F4 and F8 are equal except for the bytes necessary per value,
 * this class does everything for F4 and F8 regarding to the value-part(s)
 * Parts like toString are NOT done here (this is specific to F4 and F8)
 */
public class E5FloatingPoint extends DataItem {
	/**
	 * Stays 0 after the empty constructor, which sets neither this nor values.
	 */
	private int _bodyBytesNo;
	protected double[] values;
	// maximum difference for the two equal float values
	private Float epsilon = Float.parseFloat("1e-4");
	
	/**
	 * Constructs an empty DataItem of type "formatType" (F4 or F8)
	 * @param formatType Type of the item to be created
	 */
	public E5FloatingPoint(int formatType) {
		super(0, formatType);
		
		// empty list
		createHeader();
		createBody(new byte[0]);
	}
	
	/**
	 * Constructs a F4[] or F8[] data item from a byte representations.
	 * @param bytesHeader The header bytes
	 * @param bytesBody The body bytes
	 * @param noBytes_per_value - number of bytes per one value (F4 -> 4, F8 -> 8)
	 */
	public E5FloatingPoint(byte[] bytesHeader, byte[] bytesBody, int noBytes_per_value) {
		super(bytesHeader, bytesBody);
		_bodyBytesNo = noBytes_per_value;
		fromRawData(bytesHeader, bytesBody);
	}
	
	/**
	 * Constructs a F4[] or F8[] data item from double parameters.
	 * @param bodyBytesNo - number of bytes per one value (F4 -> 4, F8 -> 8)
	 * @param format - data item format : F4 or F8
	 * @param doubles - the values to put into a list
	 */
	public E5FloatingPoint(int bodyBytesNo, int format, double[] doubles) {
		// Body length is the value count times the bytes per value, so three F8 values give 24.
		super(doubles.length * bodyBytesNo, format);
		_bodyBytesNo = bodyBytesNo; 
		values = doubles;
		createHeader();

		byte[] bytes = getDoubleBytes();
		createBody(bytes);
	}
	
	/**
	 * Constructs a F4[] or F8[] data item from float parameters.
	 * @param bodyBytesNo - number of bytes per one value (F4 -> 4, F8 -> 8)
	 * @param format - data item format : F4 or F8
	 * @param floats - the values to put into a list
	 */
	public E5FloatingPoint(int bodyBytesNo, int format, float ... floats) {
		super(floats.length*bodyBytesNo, format);
		_bodyBytesNo = bodyBytesNo; 
		
		values =  new double[floats.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = (double)floats[i];
		}
		
		createHeader();

		byte[] bytes = getFloatBytes();
		createBody(bytes);
	}
	
	private byte[] getFloatBytes() {
		// List of floating point. Byte span is 4 if format is float and 8 if format is double
		byte[] bytes = new byte[values.length*_bodyBytesNo];

		for (int i = 0; i < values.length; i++) {
			// Values are narrowed to float before encoding.
			byte[] tempBytes = ByteHelper.floatToBytes((float)values[i], _bodyBytesNo);
			System.arraycopy(tempBytes, 0, bytes, i*_bodyBytesNo, tempBytes.length);
		}
		
		return bytes;
	}
    
	private byte[] getDoubleBytes() {
        // List of floating point. Body span is 4 if format is float and 8 if format is double
    	byte bits[] = new byte[values.length*_bodyBytesNo];
        
        for (int i = 0; i < values.length; i++) {
        	byte[] tempBits = ByteHelper.doubleToBytes(values[i], _bodyBytesNo);
        	System.arraycopy(tempBits, 0, bits, i*_bodyBytesNo, tempBits.length);
        }
        
        return bits;
	}
	
    /**
     * Fills the class fields from bytes
     * @param header The header bytes from which the floating point value should be decoded
     * @param body The body bytes from which the float value should be decoded
     */
    private void fromRawData (byte[] header, byte[] body) {
        // List of floating point. Body span is 4 if format is float and 8 if format is double
        int noItems = body.length/_bodyBytesNo;
        // Trailing bytes short of a whole value are ignored, so a 10-byte F8 body yields one
        // value.
        values = new double[noItems];
        
        // ByteBuffer reads big-endian unless told otherwise.
        ByteBuffer bb = ByteBuffer.wrap(body);
        for (int i = 0; i < noItems; i++) {
            // The subclass type, not _bodyBytesNo, picks the read width; F4 values are widened to
            // double.
            if (this instanceof E5F8) 
                values[i] = bb.getDouble();
            else
                values[i] = bb.getFloat();
        }
    }
	
	/**
	 * Returns a String representation of the floating point values.
	 * @return A String object of the format "1.0, 2.0, 3.0"
	 */
	public String toValueString() {
		return (getStrValuesFromFloatingPoints(getDoubleFloatingPoints()));		
	}
	
	/**
	 * Returns the floating point values as doubles
	 * @return array of double values
	 */
	public double[] getDoubleFloatingPoints() {
		return  values;
	}
	
	/**
	 * Returns a String representation of an array of floating point values
	 * @param v An array of floats representing the values
	 * @return A string formatted representation of the floating point item (value1, value2 ....)
	 */
	protected String getStrValuesFromFloatingPoints(float[] v) {
		// Needs a non-empty array. With none, substring(0, -2) throws
		// StringIndexOutOfBoundsException.
		String str = "";

		for (float element : v) {
			str += String.valueOf(element) + ", ";
		}

		str = str.substring(0, str.length() - 2);

		return str;
	}
	
	/**
	 * Returns a String representation of an array of floating point values
	 * @param v An array of doubles representing the values
	 * @return A string formatted representation of the floating point item (value1, value2 ....)
	 */
	protected String getStrValuesFromFloatingPoints(double[] v) {
		// Unlike the float version, an empty array yields an empty string.
		String str = "";

		for (double element : v) {
			str += String.valueOf(element) + ", ";
		}

		str = str.substring(0, Math.max(0, str.length() - 2));

		return str;
	}
	
	/**
	 * Returns true if the contents of the current E5FloatingPoint are equal to the given one
	 * @param object The E5FloatingPoint to which the current one is compared
	 * @return True - the given E5FloatingPoint is equal to the current item
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		// Any E5FloatingPoint matches, so an F4 and an F8 with close values compare equal.
		if ((object == null) || !(object instanceof E5FloatingPoint)) {
			return false;
		}

		E5FloatingPoint other = (E5FloatingPoint)object;
		double[] otherValues = other.values;
		
		// Two items from the empty constructor, both with null values, are equal.
		if (values == null && otherValues == null) {
			return true;
		}
		if (otherValues == null) {
			return false;
		}
		if (values == null) {
			return false;
		}
		if (values.length != otherValues.length) {
			return false;
		}

		// Double.compare(x, NaN) is 0 exactly when x is NaN. Two NaNs therefore count as equal,
		// and NaN against a number does not.
		for (int i = 0; i < values.length; i++) {
			// not equal if only one of both is NaN
			if ((Double.compare(values[i], new Double(Double.NaN).doubleValue()) == 0)
					&& Double.compare(otherValues[i], new Double(Double.NaN).doubleValue()) != 0) {
				return false;
			}
			if ((Double.compare(values[i], new Double(Double.NaN).doubleValue()) != 0)
					&& Double.compare(otherValues[i], new Double(Double.NaN).doubleValue()) == 0) {
				return false;
			}
			if ((Double.compare(values[i], new Double(Double.NaN).doubleValue()) != 0)
					&& Double.compare(otherValues[i], new Double(Double.NaN).doubleValue()) != 0) {
				// Uses an absolute tolerance of 1e-4: 1.00005 equals 1.0, but 1.0002 does not.
				// Magnitude is ignored, so large values must match almost exactly.
				Double dif = Math.abs(new Double(values[i] - otherValues[i]));
				// test if difference is less than epsilon
				if (dif > epsilon.floatValue()) {
					return false;
				}
			}
		}

		return true;
	}
}
