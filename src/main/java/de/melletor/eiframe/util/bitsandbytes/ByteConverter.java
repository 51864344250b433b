package de.melletor.eiframe.util.bitsandbytes;

import de.melletor.inframe.secs.utils.ByteHelper;

import java.nio.charset.Charset;

/**
 * Converts numbers and strings to and from byte arrays in the DCP layout, which is big-endian
 * (most significant byte first), as {@link ByteHelper} of the SECS-II toolkit does.
 */
public class ByteConverter {

	/** I return the 4 bytes of the given int */
	public static byte[] intToByteArray(int value) {
		return ByteHelper.intToBytes(value, 4);
	}

	/** I return the 2 bytes of the given short */
	public static byte[] shortToByteArray(short value) {
		return ByteHelper.intToBytes(value, 2);
	}

	/** I return the 4 bytes of the low 32 bits of the given long */
	public static byte[] dwordToByteArray(long value) {
		return intToByteArray((int) value);
	}

	/** I return the signed 32 bit value of the first 4 bytes */
	public static int byteArrayToInt(byte[] bytes) {
		return ByteHelper.bytesToInt(bytes);
	}

	/** I return the signed 16 bit value of the first 2 bytes */
	public static short byteArrayToShort(byte[] bytes) {
		return java.nio.ByteBuffer.wrap(bytes, 0, 2).getShort();
	}

	/** I return the unsigned 16 bit value of the first 2 bytes */
	public static int byteArrayToWord(byte[] bytes) {
		return byteArrayToShort(bytes) & 0xFFFF;
	}

	/** I return the unsigned 32 bit value of the first 4 bytes */
	public static long byteArrayToDWord(byte[] bytes) {
		return byteArrayToInt(bytes) & 0xFFFFFFFFL;
	}

	/** I return the unsigned value of the first byte */
	public static short byteArrayToUnsignedByte(byte[] bytes) {
		return (short) (bytes[0] & 0xFF);
	}

	/** I return the bytes as a String; a null charset means the platform default */
	public static String byteArrayToString(byte[] bytes, Charset charset) {
		return charset == null ? new String(bytes) : new String(bytes, charset);
	}

	/** I return the IEEE 754 single value of the first 4 bytes */
	public static float bytesToFloat(byte[] bytes) {
		return ByteHelper.bytesToFloat(bytes);
	}

	/** I return the IEEE 754 double value of the first 8 bytes */
	public static double bytesToDouble(byte[] bytes) {
		return ByteHelper.bytesToDouble(bytes);
	}

	/** I return the IEEE 754 single bytes of the value in an array of the given length */
	public static byte[] floatToBytes(float value, int length) {
		return ByteHelper.floatToBytes(value, length);
	}

	/** I return the IEEE 754 double bytes of the value in an array of the given length */
	public static byte[] doubleToBytes(double value, int length) {
		return ByteHelper.doubleToBytes(value, length);
	}
}
