/*
 * Holds a byte array by reference, so writes through setByte show in the array returned by
 * getBytes, and renders the bytes as signed decimal values.
 */
package de.melletor.inframe.secs.utils;

public class ByteBase {
    private byte[] _bytes;

    public ByteBase(byte[] bytes_body) {
        this._bytes = bytes_body;
    }

    public ByteBase(int size) {
        _bytes = new byte[size];
    }

    public byte[] getBytes() {
        return _bytes;
    }

    public byte getByte(int byteNum) {
        return _bytes[byteNum];
    }

    public void setByte(int byteNum, byte val) {
        this._bytes[byteNum] = val;
    }

    public String getBytesString() {
        String str = "";
        // No separator is added, so {1, -2} becomes "1-2".
        for (byte element : _bytes) {
            str += element;
        }
        return str;
    }
}
