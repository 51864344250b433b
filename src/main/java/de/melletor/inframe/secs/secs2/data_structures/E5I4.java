package de.melletor.inframe.secs.secs2.data_structures;

/**
 * I4 item implementation.
 * 
 */
public final class E5I4 extends E5Integer {

  /**
   * Length of I4-type data item in bytes.
   */
  private static final int bodyBytesNo = 4;
	
	public static final int MAX_VALUE = 2147483647;
	public static final int MIN_VALUE = -2147483648;
 
    /**
     * Constructs a new instance of zero length array of integer values from the
     * java native 4 bytes integers space.
     */
    public E5I4() {
	    // 28 is the I4 format code from E5ItemFormat; the item starts with no values and an empty
	    // body.
	    super(28);
	  }

  /**
   * Constructs an array of integer values from the java native 4 bytes integers
   * space.
   * 
   * @param _longs
   *          array of integer values to wrap. Each element has to lay within
   *          java native 4 bytes integer space range [MIN_VALUE, MAX_VALUE].
   */
  public E5I4(long... _longs) {
    // Elements must fit a Java int, and each takes four body bytes, so three values give a 12-byte
    // body.
    super(bodyBytesNo, 28, MIN_VALUE, MAX_VALUE, _longs);
  }

  /**
   * Main to create E5I4 item from raw bytes
   * 
   * @param _bytesHeader
   *          header bytes
   * @param _bytesBody
   *          body bytes
   */
  public E5I4(byte[] _bytesHeader, byte[] _bytesBody) {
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
			return "<I4 >";
		}
		else if (vector.length > 1)
		{
			// Several values show the count in brackets and a single value does not, e.g. "<I4[3]
			// 1, 2, 3>" versus "<I4 7>".
			return "<I4[" + vector.length + "] " + getStrValuesFromLongs(vector) + ">";
		}
		else
		{
			return "<I4 " + getStrValuesFromLongs(vector) + ">";
		}
	}
}
