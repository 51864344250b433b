package de.melletor.inframe.secs.utils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class CharHelper {
    public static boolean isAscii(char c) {
        // True only for 0 to 127.
        if (c > 127) {
            return false;
        }
        return true;
    }

    public static boolean isLatin(char c) {
        //TODO need to check here more than simply "latin"
        if (c < 160 || c > 591) {
            return false;
        }
        return true;
    }

    /**
     * expensive if char array is large
     *
     * @param str
     * @return
     */
    public static boolean isAscii(String str) {
        // getBytes uses UTF-8, so every non-ASCII char yields bytes above 127. The decoder reports
        // any byte above 127 by throwing, which returns false.
        byte[] bytearray = str.getBytes(Charset.forName("UTF-8"));
        CharsetDecoder d = Charset.forName("US-ASCII").newDecoder();
        try {
            CharBuffer r = d.decode(ByteBuffer.wrap(bytearray));
            r.toString();
        } catch (CharacterCodingException e) {
            return false;
        }
        return true;
    }

    /**
     * greek, hebrew, cyrillic, or others
     * 370 till 07bf
     *
     * @param c
     * @return
     */
    public static boolean isGreek_Hebrew_Cyrillic_orOthers(char c) {
        // Accepts 880 to 1983 inclusive.
        if (c < 880 || c > 1983) {
            return false;
        }
        return true;
    }

    /**
     * 0900 till ffff (rest from greek, hebrew, cyrillic, or others)
     *
     * @param c
     * @return
     */
    public static boolean isBMP(char c) {
        if (c < 2304 || c > 65535) {
            return false;
        }
        return true;
    }

    /**
     * 10000 (65536) till fffff
     *
     * @param c
     * @return
     */
    public static boolean isBMP_rest(char c) {
        if (c < 65536 || c > 1048575) {
            return false;
        }
        return true;
    }

}
