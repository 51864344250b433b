package de.melletor.inframe.secs.secs2.data_structures;

/**
 * U8 item implementation.
 */
public final class E5U8 extends E5Integer {
	
	private static final int bodyBytesNo = 8;
	
	public static final long MIN_VALUE = 0;
	public static final long MAX_VALUE = 9223372036854775807L;
 
    /**
     * Constructs zero length array e5u8s;
     */
    public E5U8() {
	    // 40 is the U8 format code from E5ItemFormat.
	    super(40);
	  }
  
  /**
   * Constructs an array e5u8s;
   * 
   * @param u8s
   *          array of integer values to wrap. Each element has to lay within
   *          the range [MIN_VALUE, MAX_VALUE].
   */
  public E5U8(long... u8s) {
    // MAX_VALUE equals Long.MAX_VALUE, so the range check accepts any non-negative long.
    super(bodyBytesNo, 40, MIN_VALUE, MAX_VALUE, u8s);
  }

  /**
   * Main to create U8 item from raw bytes
   * 
   * @param _bytesHeader
   *          header bytes
   * @param _bytesBody
   *          body bytes
   */
  public E5U8(byte[] _bytesHeader, byte[] _bytesBody) {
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
			return "<U8 >";
		}
		else if (vector.length > 1)
		{
			return "<U8[" + vector.length + "] " + getStrValuesFromLongs(vector) + ">";
		}
		else
		{
			return "<U8 " + getStrValuesFromLongs(vector) + ">";
		}
  }
}
