package de.melletor.inframe.secs.secs2.data_structures;

/**
 * U1 item implementation.
 */
public final class E5U1 extends E5Integer {
	
	private static final int bodyBytesNo = 1;
	
	public static final int MIN_VALUE = 0;
	public static final int MAX_VALUE = 255;
 
    /**
     * Constructs zero length array of unsigned byte; 
     */
    public E5U1() {
	    // 41 is the U1 format code from E5ItemFormat.
	    super(41);
	  }
  
  /**
   * Constructs an array of unsigned 1 byte integer values.
   * 
   * @param u1s
   *          array of integer values to wrap. Each element has to lay within
   *          the range [MIN_VALUE, MAX_VALUE].
   */
  public E5U1(long... u1s) {
    super(bodyBytesNo, 41, MIN_VALUE, MAX_VALUE, u1s);
  }

  /**
   * Main to create U1 item from raw bytes
   * 
   * @param _bytesHeader
   *          header bytes
   * @param _bytesBody
   *          body bytes
   */
  public E5U1(byte[] _bytesHeader, byte[] _bytesBody) {
    super(_bytesHeader, _bytesBody, bodyBytesNo);
  }

  /**
   * @return contents of the item in SML-like form
   */
  @Override
  public String toString() {
	  
	  // Unlike the signed types, the stored values are printed without any rewrite.
	  final long[] vector = getLongs();

		if (null == vector || vector.length == 0)
		{
			return "<U1 >";
		}
		else if (vector.length > 1)
		{
			// Several values show the count in brackets and a single value does not.
			return "<U1[" + vector.length + "] " + getStrValuesFromLongs(vector) + ">";
		}
		else
		{
			return "<U1 " + getStrValuesFromLongs(vector) + ">";
		}
  }
}
