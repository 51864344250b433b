/*
 * Converts between byte arrays and Java numbers, hex strings and SECS-II length fields, big-endian
 * throughout. Decoding goes through bytesToLong, which picks signed two's complement or unsigned
 * reading by an E5DataType format code. Encoding goes through longToBytes, bigToBytes and the
 * ByteBuffer-based float and double writers. The hex helpers format bytes for the loggers, which
 * call toHexString with a line width. All members are static and share only constants and the
 * logger, so no call order is needed.
 */
package de.melletor.inframe.secs.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import de.melletor.inframe.secs.secs2.data_structures.E5DataType;

import org.apache.log4j.Logger;

/**
 * in network byte order
 */
public class ByteHelper {
    protected final static Logger logger = Logger.getLogger(ByteHelper.class);
    /**
     * Bits per byte; BYTE_LENGTH / 4 gives the two hex digits of one byte.
     */
    public static final int BYTE_LENGTH = 8;
    /**
     * 2^8, 2^16 and 2^24: the first values that no longer fit in 1, 2 and 3 length bytes.
     */
    private static final int LENGTH_256 = 256;
    private static final int LENGTH_65536 = 65536;
    private static final int LENGTH_16777216 = 16777216;
    private static final String linesep = System.getProperty("line.separator");

    /**
     * Narrows the long from bytesToLong to int, dropping its upper 32 bits.
     */
    public static int bytesToInt(byte[] bytes, int start, int length) {
        return (int) bytesToLong(26, bytes, start, length);
    }

    /**
     * Reads 1 to 3 bytes big-endian as a non-negative value; a length above three throws
     * IllegalArgumentException, and a length below 1 still reads bytes[start]. Example: {0x12,
     * 0x34} with length 2 gives 0x1234 = 4660.
     */
    public static int bytesToUnsignedInt(byte[] bytes, int start, int length) {
        int anUnsignedInt = 0;
        int firstByte = 0;
        int secondByte = 0;
        int thirdByte = 0;
        int fourthByte = 0;

        // Masking with 0xFF undoes sign extension, so byte 0x80 becomes 128, not -128.
        firstByte = (0x000000FF & bytes[start]);
        anUnsignedInt = (short) firstByte;
        if (length > 1) {
            secondByte = (0x000000FF & bytes[start + 1]);
            anUnsignedInt = (char) ((char) firstByte << 8 | (char) secondByte);
        }
        if (length > 2) {
            thirdByte = (0x000000FF & bytes[start + 2]);
            anUnsignedInt = ((firstByte << 16 | secondByte << 8) | thirdByte) & 0x00FFFFFF;
        }
        if (length > 3) {
            fourthByte = (0x000000FF & bytes[start + 3]);
            anUnsignedInt = (((firstByte << 24 | secondByte << 16) | thirdByte << 8) | fourthByte) & 0xFFFFFFFF;
        }
        if (length > 3) {
            throw new IllegalArgumentException("conversion of " + length + " bytes to unsigned not supported");
        }

        return anUnsignedInt;
    }

    /**
     * Reads the first four bytes as a big-endian signed int; fewer than four throws
     * BufferUnderflowException.
     */
    public static int bytesToInt(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        bb.order(ByteOrder.BIG_ENDIAN);
        return bb.getInt();
    }

    /**
     * Signed formats give the two's complement value of the range, so {0xFF, 0xFE} yields -2;
     * unsigned formats read the range as positive hex, so the same bytes yield 65534. Any other
     * format returns 0.
     */
    public static long bytesToLong(int format, byte[] bytes, int start, int length) {
        long l = 0;

        // signed integer format codes
        if ((format == E5DataType.I8) || (format == E5DataType.I2) || (format == E5DataType.I1) || (format == E5DataType.I4)) {
            // Built from the whole array first; it stays the result only when length is not 1, 2,
            // 4 or 8, and an empty array throws NumberFormatException here.
            BigInteger bi = new BigInteger(bytes);
            if (length == 1) {
                byte[] v = new byte[1];
                v[0] = bytes[start];
                bi = new BigInteger(v);
            } else if (length == 2) {
                byte[] v = new byte[2];
                v[0] = bytes[start];
                v[1] = bytes[start + 1];
                bi = new BigInteger(v);
            } else if (length == 4) {
                byte[] v = new byte[4];
                v[0] = bytes[start];
                v[1] = bytes[start + 1];
                v[2] = bytes[start + 2];
                v[3] = bytes[start + 3];
                bi = new BigInteger(v);
            } else if (length == 8) {
                byte[] v = new byte[8];
                v[0] = bytes[start];
                v[1] = bytes[start + 1];
                v[2] = bytes[start + 2];
                v[3] = bytes[start + 3];
                v[4] = bytes[start + 4];
                v[5] = bytes[start + 5];
                v[6] = bytes[start + 6];
                v[7] = bytes[start + 7];
                bi = new BigInteger(v);
            }
            // longValue keeps the low 64 bits, so the sign survives for every handled length.
            l = bi.longValue();
        // unsigned integer format codes
        } else if ((format == E5DataType.U8) || (format == E5DataType.U2) || (format == E5DataType.U4) || (format == E5DataType.U1)) {
            String tmp = "";
            String total = "";
            for (int n = start; n < length + start; n++) {
                // A negative byte gives eight hex digits, e.g. 0x80 gives "ffffff80", so only the
                // last two are kept; 0x05 gives "5" and is padded to "05".
                tmp = Integer.toHexString(bytes[n]);
                if (tmp.length() < 2) {
                    tmp = padWithZerosOrTruncate(tmp, BYTE_LENGTH / 4);
                }
                if (tmp.length() > 2) {
                    tmp = tmp.substring((tmp.length() - 2), tmp.length());
                }
                total += tmp;
            }
            // An empty range makes the parse throw NumberFormatException. Eight bytes with the top
            // bit set keep their 64 bits, so the long is negative.
            l = new BigInteger(total, 16).longValue();
        }
        return l;
    }

    /**
     * Widens each byte on its own with sign extension, so 0xFF becomes -1L; bytes are not combined
     * into one number.
     */
    public static long[] bytesToLongs(byte[] bytes) {
        long[] longs = new long[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            longs[i] = (long) bytes[i];
        }
        return longs;
    }

    /**
     * Copies length bytes from start and reads them as big-endian two's complement: {0x00, 0xFF}
     * gives 255, {0xFF} gives -1.
     */
    public static BigInteger bytesToBigInteger(byte[] bytes, int start, int length) {
        byte[] btemp = new byte[length];
        System.arraycopy(bytes, start, btemp, 0, length);
        return new BigInteger(btemp);
    }

    /**
     * Reads the first four bytes as a big-endian IEEE 754 float.
     */
    public static float bytesToFloat(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        bb.order(ByteOrder.BIG_ENDIAN);
        return bb.getFloat();
    }

    /**
     * Reads the first eight bytes as a big-endian IEEE 754 double.
     */
    public static double bytesToDouble(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        bb.order(ByteOrder.BIG_ENDIAN);
        return bb.getDouble();
    }

    /**
     * Uses a line width of 16 bytes.
     */
    public static String toHexString(byte[] b) {
        return ByteHelper.toHexString(b, 16);
    }

    /**
     * parses each string (e.g. "0x1F") into one byte
     *
     * @param hexString
     * @return
     * @throws IllegalArgumentException
     */
    public static byte[] fromHexString(String... hexString) throws IllegalArgumentException {
        byte[] bytes = new byte[hexString.length];
        for (int i = 0; i < hexString.length; i++) {
            // Integer.decode accepts "0x", "#" and leading-zero octal prefixes as well as decimal,
            // and throws NumberFormatException, a subclass of IllegalArgumentException, on bad
            // input. The cast keeps only the low eight bits, so "0x1FF" yields 0xFF, i.e. -1.
            bytes[i] = (byte) (int) Integer.decode(hexString[i]);
        }
        return bytes;
    }

    /**
     * @param b
     * @param formatLength defines the number of bytes printed per line
     * @return
     */
    public static String toHexString(byte[] b, int formatLength) {
        StringBuffer buffer = new StringBuffer("");

        if (null == b) {
            return "<null>";
        }

        String val;
        // k counts bytes on the current line; after formatLength bytes a line separator is
        // appended and k restarts. With width 16 and 20 bytes the output is 16 entries, a
        // separator, then 4. A width of zero or less never wraps.
        for (int i = 0, k = 1; i < b.length; i++, k++) {
            // Each byte becomes two uppercase hex digits and a space: a negative byte gives eight
            // digits of which the last two are kept, and 0x0A gives "A", padded to "0A".
            val = Integer.toHexString(b[i]).toUpperCase();
            if (2 < val.length()) {
                buffer.append(val.charAt(val.length() - 2));
                buffer.append(val.charAt(val.length() - 1));
            } else if (1 < val.length()) {
                buffer.append(val);
            } else {
                buffer.append("0");
                buffer.append(val);
            }
            buffer.append(" ");
            if (formatLength == k) {
                buffer.append(linesep);
                k = 0;
            }
        }
        return buffer.toString();
    }

    public static String toHexString(byte b) {
        // Unlike the array form there is no padding or trimming: 0x0A gives "A " and 0x80 gives
        // "FFFFFF80 ".
        return Integer.toHexString(b).toUpperCase() + " ";
    }

    //TODO control asn1 and if the right encoding is used
    @Deprecated
    public static String toCharString(byte[] b) {
        // Decodes with the platform default charset.
        return new String(b);
    }

    public static byte[] intToBytes(int n, int length) {
        // The int is widened to long first; the truncation in longToBytes makes the result equal
        // to encoding the int itself.
        return longToBytes(n, length);
    }

    /**
     * big-endian encoding of n into 1, 2, 4 or 8 bytes
     *
     * @param n
     * @param noBytes
     * @return
     */
    public static byte[] longToBytes(long n, int noBytes) {
        // Example: n = 258 with 2 bytes gives {0x01, 0x02}; n = -1 with 4 bytes gives four 0xFF
        // bytes. Other sizes, such as 3, throw IllegalArgumentException.
        byte[] c = null;

        if (noBytes == 1) {
            c = new byte[1];
            // Keeps only the low eight bits of n.
            c[0] = (byte) n;
        } else if (noBytes == 2) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                dos.writeShort((short) n);
                c = bos.toByteArray();
            } catch (IOException e) {
                // If the write fails, c stays null and null is returned.
                logger.error("unhandled exception", e);
            }
        } else if (noBytes == 4) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                dos.writeInt((int) n);
                c = bos.toByteArray();
            } catch (IOException e) {
                logger.error("unhandled exception", e);
            }
        } else if (noBytes == 8) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                dos.writeLong(n);
                c = bos.toByteArray();
            } catch (IOException e) {
                logger.error("unhandled exception", e);
            }
        } else {
            throw new IllegalArgumentException("noBytes must be a power of 2 instead of" + noBytes);
        }
        return c;
    }

    /**
     * big-endian encoding of n into exactly noBytes bytes,
     * truncating the high-order bytes or padding them with zeros
     *
     * @param n
     * @param noBytes
     * @return
     */
    public static byte[] bigToBytes(BigInteger n, int noBytes) {
        // toByteArray gives the minimal two's complement form, which may carry a leading sign
        // byte: 255 gives {0x00, 0xFF}, and with noBytes 1 that is trimmed to {0xFF}.
        byte[] _bytesTemp = n.toByteArray();
        if (_bytesTemp.length > noBytes) {
            byte[] _bytes = new byte[noBytes];

            // Copies the last noBytes bytes, dropping the high-order ones.
            for (int i = _bytesTemp.length - 1; i >= _bytesTemp.length - noBytes; i--) {
                _bytes[i - (_bytesTemp.length - noBytes)] = _bytesTemp[i];
            }
            return _bytes;
        } else if (_bytesTemp.length < noBytes) {
            byte[] bytes = new byte[noBytes];
            // k is the number of leading bytes left at zero whatever the sign, so -1 into 2 bytes
            // gives {0x00, 0xFF}.
            int k = bytes.length - _bytesTemp.length;
            for (int i = 0; i < _bytesTemp.length; i++) {
                bytes[k + i] = _bytesTemp[i];
            }
            return bytes;
        }

        return _bytesTemp;
    }

    /**
     * big-endian IEEE 754 encoding into a buffer of bytesNo bytes
     *
     * @param f
     * @param bytesNo
     * @return
     */
    public static byte[] floatToBytes(float f, int bytesNo) {
        // putFloat writes four bytes at the start; a buffer under four bytes throws
        // BufferOverflowException and a larger one keeps trailing zero bytes.
        ByteBuffer bb = ByteBuffer.allocate(bytesNo);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putFloat(f);
        return bb.array();
    }

    /**
     * big-endian IEEE 754 encoding into a buffer of bytesNo bytes
     *
     * @param d
     * @param bytesNo
     * @return
     */
    public static byte[] doubleToBytes(double d, int bytesNo) {
        ByteBuffer bb = null;
        // putDouble writes eight bytes at the start; a buffer under eight bytes throws
        // BufferOverflowException and a larger one keeps trailing zero bytes.
        bb = ByteBuffer.allocate(bytesNo);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putDouble(d);
        return bb.array();
    }

    /**
     * returns the number of following length bytes in the secs2 message
     *
     * @param _length
     * @return
     */
    public static int evaluateNumberOfLengthBytes(int _length) {
        // Example: 300 needs 2 bytes and 70000 needs 3; a negative length returns 1.
        if (_length < LENGTH_256) {
            return 1;
        } else if (_length < LENGTH_65536) {
            return 2;
        } else if (_length < LENGTH_16777216) {
            return 3;
        }
        return 0; //length does not fit into three length bytes
    }

    /**
     * left-pads with zeros, or keeps only the last howLong characters
     *
     * @param strByte
     * @param howLong
     * @return
     */
    public static String padWithZerosOrTruncate(String strByte, int howLong) {
        // Example: ("abc", 2) gives "bc" and ("f", 2) gives "0f".
        if (strByte.length() > howLong) {
            return strByte.substring(strByte.length() - howLong);
        } else {
            while (strByte.length() < howLong) {
                strByte = "0" + strByte;
            }
        }
        return strByte;

    }

    /**
     * checks if 2 bytes arrays are equal
     *
     * @param c1
     * @param c2
     * @return
     */
    public static boolean compareBytesArrays(byte[] c1, byte[] c2) {
        // Two nulls count as equal; exactly one null gives false.
        if (c1 == null && c2 == null) {
            return true;
        }
        if (c1 != null && c2 != null) {
            if (c1.length != c2.length) {
                return false;
            }
            for (int i = 0; i < c1.length; i++) {
                if (c1[i] != c2[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The header must hold at least numLengthBytes + 1 bytes. Example: {0x02, 0x01, 0x00} gives 2
     * length bytes and the value 256; low bits 00 give 0.
     */
    public static int getNumberOfListItems(byte[] header) {
        int noBodyBytes = 0;
        int numLengthBytes = (header[0] & 0x00000003); //the last two bits indicate the number of bytes assigned to indicate the length
        //the bytes after indicate the number of items, most significant byte first
        for (int i = 1; i < numLengthBytes + 1; i++) {
            noBodyBytes = noBodyBytes << 8;
            // Shifting leaves the low byte zero, so XOR with the masked byte acts as OR.
            noBodyBytes = (int) (noBodyBytes ^ (header[i] & 0xFFL));
        }
        return noBodyBytes;
    }
}
