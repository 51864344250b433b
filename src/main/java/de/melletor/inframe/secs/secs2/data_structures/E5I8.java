package de.melletor.inframe.secs.secs2.data_structures;

/**
 * I8 item implementation.
 */
public final class E5I8 extends E5Integer {

    /**
     * Length of I8-type data item in bytes.
     */
    private static final int bodyBytesNo = 8;
	
	public static final long MAX_VALUE = 9223372036854775807L;
	public static final long MIN_VALUE = -9223372036854775808L;
 
    /**
     * Constructs a new instance of zero length array of integer values from the
     * java native 8 bytes integers space.
     */
    public E5I8() {
	    // 24 is the I8 format code from E5ItemFormat; the item starts with no values and an empty
	    // body.
	    super(24);
	  }

  /**
   * Constructs an array of integer values from the java native 8 bytes integers
   * space.
   * 
   * @param _longs
   *          array of integer values to wrap. Each element has to lay within
   *          the range [MIN_VALUE, MAX_VALUE].
   */
  public E5I8(long... _longs) {
    // Each element takes eight body bytes, so two values give a 16-byte body.
    super(bodyBytesNo, 24, MIN_VALUE, MAX_VALUE, _longs);
  }

  /**
   * Main to create E5I8 item from raw bytes
   * 
   * @param _bytesHeader
   *          header bytes
   * @param _bytesBody
   *          body bytes
   */
  public E5I8(byte[] _bytesHeader, byte[] _bytesBody) {
    super(_bytesHeader, _bytesBody, bodyBytesNo);
  }

  /**
   * @return contents of the item in SML-like form
   */
  @Override
	public String toString()
	{		
		// No long exceeds MAX_VALUE, which equals Long.MAX_VALUE, so getLongsDecodedData leaves
		// the values unchanged here.
		final long[] vector = getLongsDecodedData(MIN_VALUE, MAX_VALUE); //at this point it's Long (no Integer necessarily)

		if (null == vector || vector.length == 0)
		{
			return "<I8 >";
		}
		else if (vector.length > 1)
		{
			// Several values show the count in brackets and a single value does not.
			return "<I8[" + vector.length + "] " + getStrValuesFromLongs(vector) + ">";
		}
		else
		{
			return "<I8 " + getStrValuesFromLongs(vector) + ">";
		}
	}
}
