package de.melletor.inframe.secs.secs2.data_structures;

import de.melletor.inframe.secs.utils.ByteBase;
import de.melletor.inframe.secs.utils.ByteHelper;

/**
 * Helper class to create e5 headers
 * 
 */
public class HeaderCreator {

  protected static final int ITEM_FORMAT_CODE_SIZE = 6;
  protected static final int ITEM_NO_LENGTH_BYTE_SIZE = 2;

  /**
   * Method which creates header's first byte in a similar way as e5 standard
   * describes it: the six upper bits hold the format code, the two lower bits
   * hold the number of length bytes.
   * 
   * @param noLengthBytes
   *          number of length bytes per item
   * @param format
   *          item e5 format
   * @return byte containing all needed header information except information
   *         contained in items' body's length (which can take several bytes)
   */
  public static byte createFirstHeaderByte(int noLengthBytes, int format) {
    // At least one length byte is required.
    if (0 >= noLengthBytes)
      throw new IllegalArgumentException("0 length bytes for data item...");

    // Get six bits of format code:
    String strFormatCode = Integer.toBinaryString(format);
    // Padding applies only to shorter strings, so the format fills the six upper bits of the
    // eight-bit string.
    if (strFormatCode.length() < ITEM_FORMAT_CODE_SIZE)
      strFormatCode = ByteHelper.padWithZerosOrTruncate(strFormatCode, ITEM_FORMAT_CODE_SIZE);

    // Get two bits of length bytes number:
    String strNoLengthBytes = Integer.toBinaryString(noLengthBytes);
    if (strNoLengthBytes.length() < ITEM_NO_LENGTH_BYTE_SIZE)
      strNoLengthBytes = ByteHelper.padWithZerosOrTruncate(strNoLengthBytes, ITEM_NO_LENGTH_BYTE_SIZE);

    // E.g. U1 (41 = 101001) with two length bytes (10) gives 10100110, which is 166.
    String firstByte = strFormatCode.concat(strNoLengthBytes);
    // The cast keeps the bit pattern, so 166 becomes the byte -90.
    return (byte) Integer.parseInt(firstByte, 2);
  }

  /**
   * Method to create header bytes. It takes into account both topics: one byte
   * format code section and length section. The length is written into one,
   * two or three bytes following the first byte, depending on its size.
   * 
   * @param noBodyBytes
   *          number of item's body bytes
   * @param format
   *          format for first byte
   * @return constructed complete header
   */
  public static ByteBase createHeader(int noBodyBytes, int format) {

    // The count of length bytes depends on the body size and is also what goes into the first
    // byte's two low bits.
    int noOfLengthBytes = ByteHelper.evaluateNumberOfLengthBytes(noBodyBytes);
    byte[] headerBytes = new byte[noOfLengthBytes + 1];
    byte[] headerBytesWithPowerOfTwoLength = ByteHelper.intToBytes(noBodyBytes, 4);

    // Only the low one, two or three bytes of the four-byte form are copied, keeping their order.
    if (noOfLengthBytes == 1) {
      headerBytes[1] = headerBytesWithPowerOfTwoLength[3];
    } else if (noOfLengthBytes == 2) {
      headerBytes[1] = headerBytesWithPowerOfTwoLength[2];
      headerBytes[2] = headerBytesWithPowerOfTwoLength[3];
    } else if (noOfLengthBytes == 3) {
      headerBytes[1] = headerBytesWithPowerOfTwoLength[1];
      headerBytes[2] = headerBytesWithPowerOfTwoLength[2];
      headerBytes[3] = headerBytesWithPowerOfTwoLength[3];
    }
    // The first byte is set last, from the length-byte count actually chosen above.
    headerBytes[0] = createFirstHeaderByte(noOfLengthBytes, format);

    return new ByteBase(headerBytes);
  }
}
