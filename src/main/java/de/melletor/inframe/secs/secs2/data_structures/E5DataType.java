/*
 * Declares the int format codes that the data item classes hand to DataItem, such as CHAR2 from
 * E52ByteChar and F4 from E5F4, alongside a text name for each code and arrays of the type names
 * accepted in particular roles.
 */
package de.melletor.inframe.secs.secs2.data_structures;

/**
 * Forms of data representation
 */

public interface E5DataType {
    public static final int LIST = 0x00;
	public static final int BINARY = 0x08;
	public static final int BOOLEAN = 0x09;
	public static final int ASCII = 0x10;
	public static final int JIS8 = 0x11;
	public static final int CHAR2 = 0x12;
	public static final int I8 = 0x18;
	public static final int I1 = 0x19;
	public static final int I2 = 0x1A;
	public static final int I4 = 0x1C;
	public static final int F8 = 0x20;
	public static final int F4 = 0x24;
	public static final int U8 = 0x28;
	public static final int U1 = 0x29;
	public static final int U2 = 0x2A;
	public static final int U4 = 0x2C;
	
	/**
	 * Each name equals its constant's identifier, and the role arrays below hold these names, so
	 * membership checks compare strings, not int codes.
	 */
	public static final String LIST_STR = "LIST";
	public static final String BINARY_STR = "BINARY";
	public static final String BOOLEAN_STR = "BOOLEAN";
	public static final String ASCII_STR = "ASCII";
	public static final String JIS8_STR = "JIS8";
	public static final String CHAR2_STR = "CHAR2";
	public static final String I8_STR = "I8";
	public static final String I1_STR = "I1";
	public static final String I2_STR = "I2";
	public static final String I4_STR = "I4";
	public static final String F8_STR = "F8";
	public static final String F4_STR = "F4";
	public static final String U8_STR = "U8";
	public static final String U1_STR = "U1";
	public static final String U2_STR = "U2";
	public static final String U4_STR = "U4";
	
	/**
	 * Holds the same nine names as validConstantIDType: ASCII plus the eight signed and unsigned
	 * integer types.
	 */
	public static final String[] validCEID_RPTID_VID_Type = new String[] { ASCII_STR, U1_STR, U2_STR, U4_STR, U8_STR, I1_STR, I2_STR, I4_STR, I8_STR };
	/**
	 * Lists all sixteen type names, LIST included.
	 */
	public static final String[] validVariableDataValueTypes = new String[] { U1_STR, U2_STR, U4_STR, U8_STR, I1_STR, I2_STR, I4_STR, I8_STR, ASCII_STR, BINARY_STR, BOOLEAN_STR, JIS8_STR, CHAR2_STR, F4_STR, F8_STR, LIST_STR };
	/**
	 * Only the eight integer types; unlike the ID arrays, ASCII is excluded.
	 */
	public static final String[] validAlarmIDTypes = new String[] { U1_STR, U2_STR, U4_STR, U8_STR, I1_STR, I2_STR, I4_STR, I8_STR };
	public static final String[] validConstantIDType = new String[] { ASCII_STR, U1_STR, U2_STR, U4_STR, U8_STR, I1_STR, I2_STR, I4_STR, I8_STR };
	/**
	 * Holds every type name except LIST, fifteen in all.
	 */
	public static final String[] validConstantValueTypes = new String[] { ASCII_STR, U1_STR, U2_STR, U4_STR, U8_STR, I1_STR, I2_STR, I4_STR, I8_STR, BINARY_STR, BOOLEAN_STR, JIS8_STR, CHAR2_STR, F4_STR, F8_STR };
}
