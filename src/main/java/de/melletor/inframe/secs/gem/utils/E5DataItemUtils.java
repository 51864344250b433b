/*
 * Builds a SECS-II data item of a named format from a text value, after checking that the format
 * is in the caller's list of allowed formats. Integer formats with a null value give an empty
 * item; otherwise the text is parsed according to the format. Comma-separated hex text is split by
 * splitValues before it becomes binary. checkDataItemFormat compares a received item's format code
 * with an expected one.
 */
package de.melletor.inframe.secs.gem.utils;

import de.melletor.inframe.secs.secs2.SECS2Exception;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E52ByteChar;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5Boolean;
import de.melletor.inframe.secs.secs2.data_structures.E5DataType;
import de.melletor.inframe.secs.secs2.data_structures.E5F4;
import de.melletor.inframe.secs.secs2.data_structures.E5F8;
import de.melletor.inframe.secs.secs2.data_structures.E5I1;
import de.melletor.inframe.secs.secs2.data_structures.E5I2;
import de.melletor.inframe.secs.secs2.data_structures.E5I4;
import de.melletor.inframe.secs.secs2.data_structures.E5I8;
import de.melletor.inframe.secs.secs2.data_structures.E5Jis8;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;
import de.melletor.inframe.secs.secs2.data_structures.E5U2;
import de.melletor.inframe.secs.secs2.data_structures.E5U4;
import de.melletor.inframe.secs.secs2.data_structures.E5U8;
import de.melletor.inframe.secs.secs2.data_structures.InvalidDataItemFormat;
import de.melletor.inframe.secs.utils.ByteHelper;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Create Data items with required format from a String value.
 * The format must be one of the given valid formats.
 * 
 * <ul>
 * <li>U1-8 (empty item if value is null)</li>
 * <li>I1-8 (empty item if value is null)</li>
 * <li>F4/8</li>
 * <li>ASCII</li>
 * <li>BINARY (comma separated hex values)</li>
 * <li>JIS8</li>
 * <li>CHAR2</li>
 * <li>BOOLEAN (e.g. "true","false", "True", "False")</li>
 * </ul>
 */
public class E5DataItemUtils implements E5DataType {

	static Logger log = Logger.getLogger(E5DataItemUtils.class);

	/**
	 * The allowed-list check is case-sensitive, but the branches below compare with
	 * equalsIgnoreCase. So "u1" is rejected unless the list holds "u1", and once it passes it is
	 * built as U1.
	 */
	public static DataItem createDataItem(String format, String value, String... validFormats) 
			throws SECS2Exception {

		List<String> valid = Arrays.asList(validFormats);

		if (!valid.contains(format)) {

			throw new InvalidDataItemFormat("Invalid Data Item format '"
					+ format + "' for value '" + value + "'. Valid are " + valid.toString());
		}
		
		// Only the eight integer formats have an empty form. A null value with F4, F8, BOOLEAN or
		// another format falls through to the parsing branches below.
		if(value == null) {
			if(format.equalsIgnoreCase("U1")) {
				return new E5U1();
			}	
			
			if(format.equalsIgnoreCase("U2")) {
				return new E5U2();
			}	
			
			if(format.equalsIgnoreCase("U4")) {
				return new E5U4();
			}	
			
			if(format.equalsIgnoreCase("U8")) {
				return new E5U8();
			}	
			
			if(format.equalsIgnoreCase("I1")) {
				return new E5I1();
			}	
			
			if(format.equalsIgnoreCase("I2")) {
				return new E5I2();
			}	
			
			if(format.equalsIgnoreCase("I4")) {
				return new E5I4();
			}	
			
			if(format.equalsIgnoreCase("I8")) {
				return new E5I8();
			}	
		}
		
		// U1 through I8, apart from I1, parse as long first, so "12334" for U4 passes the parse
		// step and is handed to the constructor as 12334L.
		if(format.equalsIgnoreCase("U1")) {
			return new E5U1(Long.parseLong(value));
		}	
		
		if(format.equalsIgnoreCase("U2")) {
			return new E5U2(Long.parseLong(value));
		}	
		
		if(format.equalsIgnoreCase("U4")) {
			return new E5U4(Long.parseLong(value));
		}	
		
		if(format.equalsIgnoreCase("U8")) {
			return new E5U8(Long.parseLong(value));
		}	
		
		if(format.equalsIgnoreCase("I1")) {
			// Values outside -128..127, such as "200", throw NumberFormatException.
			return new E5I1(Byte.parseByte(value));
		}	
		
		if(format.equalsIgnoreCase("I2")) {
			return new E5I2(Long.parseLong(value));
		}	
		
		if(format.equalsIgnoreCase("I4")) {
			return new E5I4(Long.parseLong(value));
		}	
		
		if(format.equalsIgnoreCase("I8")) {
			return new E5I8(Long.parseLong(value));
		}	
				
		if(format.equalsIgnoreCase("F4")) {						
			return new E5F4(Float.parseFloat(value));
		}

		if(format.equalsIgnoreCase("F8")) {			
			return new E5F8(Double.parseDouble(value));
		}
		
		if(format.equalsIgnoreCase("ASCII")) {
			return new E5Ascii(value, Charset.forName("US-ASCII"));
		}
		
		if(format.equalsIgnoreCase("BINARY")) {
			// splitValues already trims each part, so the loop here trims a second time; "0A, FF"
			// becomes ["0A","FF"] before ByteHelper converts it.
			String[] values = E5DataItemUtils.splitValues(value);
			String[] valuesTrim = new String[values.length];
			for(int i=0;i<values.length;i++) {
				valuesTrim[i] = values[i].trim();
			}
			byte[] bytes = ByteHelper.fromHexString(valuesTrim);
			return new E5Binary(bytes);
		}
		
		if(format.equalsIgnoreCase("BOOLEAN")) {
			// Anything other than "true" in any case gives false, so "yes" or "1" yields a false
			// item.
			return new E5Boolean(value.equalsIgnoreCase("true"));
		}		
		
		if(format.equalsIgnoreCase("JIS8")) {
			return new E5Jis8(value);
		}
		
		if(format.equalsIgnoreCase("CHAR2")) {
			return new E52ByteChar(value, 2);
		}				
		
		// Reached only when the format is in the allowed list but matches none of the branches
		// above.
		throw new InvalidDataItemFormat("Invalid Data Item format '"
				+ format + "' for value '" + value + "'");
		
	}	
	
	/**
	 * split values
	 * 
	 * @param values e.g. "1,2,3,4,5"
	 * @return values-array
	 */
	protected static String[] splitValues(String values) {

		// String.split drops trailing empty parts: "1,2," gives ["1","2"], while an empty string
		// gives one empty element. A null argument throws NullPointerException.
		String[] sa = values.split(",");
		for (int i = 0; i < sa.length; i++) {
			sa[i] = sa[i].trim();
		}
		return sa;
	}
	
	/**
	 * check dataItemFormat
	 * @param dataItem item to check
	 * @param expectedFormat E.g. {@link E5DataType#E5TYPE_LIST}
	 * @return true if the item has the expected format
	 */
	public static boolean checkDataItemFormat(DataItem dataItem, int expectedFormat) {
		// check dataItemFormat
		int format = dataItem.getItemFormat();
		// A mismatch is logged at info level and reported as false rather than thrown, so callers
		// decide how to react.
		if (format != expectedFormat) {
			log.info("Type for SECS Data Item "+ dataItem.toSMLString() + 
						" is " + format +" but expected was " + expectedFormat);
			return false;
		}

		return true;

	}
}
