package de.melletor.inframe.secs.secs2.data_structures;

/**
 * U2 item implementation.
 * 
 */
public final class E5U2 extends E5Integer {

  /**
   * Length of U2-type data item in bytes.
   */
  private static final int bodyBytesNo = 2;
	
	public static final int MIN_VALUE = 0;
	public static final int MAX_VALUE = 65535;
 
    /**
     * Constructs a new instance of zero length array of unsigned 2 bytes
     * integer values.
     */
    public E5U2() {
	    // 42 is the U2 format code from E5ItemFormat.
	    super(42);
	  }

  /**
   * Constructs an array of unsigned 2 bytes integer values.
   * 
   * @param _longs
   *          array of integer values to wrap. Each element has to lay within
   *          the range [MIN_VALUE, MAX_VALUE].
   */
  public E5U2(long... _longs) {
    // Each element must be 0 to 65535 and takes two body bytes.
    super(bodyBytesNo, 42, MIN_VALUE, MAX_VALUE, _longs);
  }

  /**
   * Main to create U2 item from raw bytes
   * 
   * @param _bytesHeader
   *          header bytes
   * @param _bytesBody
   *          body bytes
   */
  public E5U2(byte[] _bytesHeader, byte[] _bytesBody) {
    super(_bytesHeader, _bytesBody, bodyBytesNo);
  }

  /**
   * @return contents of the item in SML-like form
   */
  @Override
	public String toString()
	{		
		// Unlike the signed types, the stored values are printed without any rewrite.
		final long[] vector = getLongs(); //at this point it's Long (no Integer necessarily)

		if (null == vector || vector.length == 0)
		{
			return "<U2 >";
		}
		else if (vector.length > 1)
		{
			return "<U2[" + vector.length + "] " + getStrValuesFromLongs(vector) + ">";
		}
		else
		{
			return "<U2 " + getStrValuesFromLongs(vector) + ">";
		}
	}
}
