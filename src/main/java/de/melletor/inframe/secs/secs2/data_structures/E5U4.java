package de.melletor.inframe.secs.secs2.data_structures;

/**
 * U4 item implementation.
 */
public final class E5U4 extends E5Integer {
	
	private static final int bodyBytesNo = 4;
	
	public static final long MIN_VALUE = 0;
	public static final long MAX_VALUE = 4294967295L;
 
    /**
     * Constructs zero length array of unsigned 4 bytes integers;
     */
    public E5U4() {
	    // 44 is the U4 format code from E5ItemFormat.
	    super(44);
	  }
  
  /**
   * Constructs an array of U4 integer values;
   * 
   * @param u4s
   *          array of integer values to wrap. Each element has to lay within
   *          the range [MIN_VALUE, MAX_VALUE].
   */
  public E5U4(long... u4s) {
    // Each element takes four body bytes; the upper bound exceeds int, which is why the bounds are
    // long.
    super(bodyBytesNo, 44, MIN_VALUE, MAX_VALUE, u4s);
  }

  /**
   * Main to create U4 item from raw bytes
   * 
   * @param _bytesHeader
   *          header bytes
   * @param _bytesBody
   *          body bytes
   */
  public E5U4(byte[] _bytesHeader, byte[] _bytesBody) {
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
			return "<U4 >";
		}
		else if (vector.length > 1)
		{
			return "<U4[" + vector.length + "] " + getStrValuesFromLongs(vector) + ">";
		}
		else
		{
			return "<U4 " + getStrValuesFromLongs(vector) + ">";
		}
  }
}
