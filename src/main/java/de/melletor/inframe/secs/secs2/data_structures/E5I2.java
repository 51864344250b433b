package de.melletor.inframe.secs.secs2.data_structures;

/**
 * I2 item implementation.
 * 
 */
public final class E5I2 extends E5Integer {

  /**
   * Length of I2-type data item in bytes.
   */
  private static final int bodyBytesNo = 2;
	
	public static final int MAX_VALUE = 32767;
	public static final int MIN_VALUE = -32768;
 
    /**
     * Constructs a new instance of zero length array of signed 2 bytes integer
     * values.
     */
    public E5I2() {
	    // 26 is the I2 format code from E5ItemFormat; the item starts with no values and an empty
	    // body.
	    super(26);
	  }

  /**
   * Constructs an array of signed 2 bytes integer values.
   * 
   * @param _longs
   *          array of integer values to wrap. Each element has to lay within
   *          the range [MIN_VALUE, MAX_VALUE].
   */
  public E5I2(long... _longs) {
    // Every element is range-checked against [-32768, 32767] before encoding, and each takes two
    // body bytes.
    super(bodyBytesNo, 26, MIN_VALUE, MAX_VALUE, _longs);
  }

  /**
   * Main to create E5I2 item from raw bytes
   * 
   * @param _bytesHeader
   *          header bytes
   * @param _bytesBody
   *          body bytes
   */
  public E5I2(byte[] _bytesHeader, byte[] _bytesBody) {
    super(_bytesHeader, _bytesBody, bodyBytesNo);
  }

  /**
   * @return contents of the item in SML-like form
   */
  @Override
	public String toString()
	{		
		// getLongsDecodedData rewrites any stored value above MAX_VALUE in place, so printing can
		// change what getLongs returns afterwards.
		final long[] vector = getLongsDecodedData(MIN_VALUE, MAX_VALUE); //at this point it's Long (no Integer necessarily)

		if (null == vector || vector.length == 0)
		{
			return "<I2 >";
		}
		else if (vector.length > 1)
		{
			// Several values show the count in brackets and a single value does not, e.g. "<I2[2]
			// 1, -5>" versus "<I2 7>".
			return "<I2[" + vector.length + "] " + getStrValuesFromLongs(vector) + ">";
		}
		else
		{
			return "<I2 " + getStrValuesFromLongs(vector) + ">";
		}
	}
}
