/*
 * Converts values between SECS-II data items (the E5 classes), plain Java objects and DCP variable
 * objects. getValueFromDataItem unpacks a received item into a boxed Java value or a nested List.
 * The getDataItemFromValue overloads and getSECSValue build items from Java values, taking the
 * item type from the value's runtime class, from a format name, or from a configured Variable's
 * PLC type. The two convertToDCPVariable methods build typed DCP variables, either from a cached
 * Parameter or from a received item checked against its Variable. All calls share the static
 * timeFormat and _charset, so setTimeFormat and setEncoding must run before the conversions that
 * depend on them; lists are handled by two private recursive helpers.
 */
package de.melletor.eiframe.plc.dcp;

import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.configuration.plc.PLCChamber;
import de.melletor.eiframe.plc.configuration.plc.PLCVariableType;
import de.melletor.eiframe.plc.configuration.plc.Variable;
import de.melletor.eiframe.plc.exception.InvalidFormatException;
import de.melletor.eiframe.plc.exception.InvalidValueException;
import de.melletor.eiframe.session.dcp.parameter.DCPBLOBVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPBoolVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPDIntVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPDWordVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPDateVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPIntVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPLRealVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPRealVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPStringVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPWordVariable;
import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5Boolean;
import de.melletor.inframe.secs.secs2.data_structures.E5F4;
import de.melletor.inframe.secs.secs2.data_structures.E5F8;
import de.melletor.inframe.secs.secs2.data_structures.E5I1;
import de.melletor.inframe.secs.secs2.data_structures.E5I2;
import de.melletor.inframe.secs.secs2.data_structures.E5I4;
import de.melletor.inframe.secs.secs2.data_structures.E5I8;
import de.melletor.inframe.secs.secs2.data_structures.E5ItemFormat;
import de.melletor.inframe.secs.secs2.data_structures.E5Jis8;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;
import de.melletor.inframe.secs.secs2.data_structures.E5U2;
import de.melletor.inframe.secs.secs2.data_structures.E5U4;
import de.melletor.inframe.secs.secs2.data_structures.E5U8;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;

import org.apache.log4j.Logger;

public class ParameterConverter {
	
	private static Logger log = Logger.getLogger(ParameterConverter.class);
	// 0 and 1: compact timestamp "yyyyMMddHHmmssSS", 2: ISO 8601 timestamp in GMT
	private static short timeFormat = 0;
	/**
	 * Passed to every E5Ascii built here; it stays null until setEncoding is called.
	 */
	private static Charset _charset = null;
	
	/**
	 * Process-wide setting read by getDataItemFromValue(Object) and getDataItemFromValue(Object,
	 * Variable); getSECSValue and the item-based convertToDCPVariable take their time format as a
	 * parameter instead.
	 */
	public static void setTimeFormat(short format){
		timeFormat = format;
	}

	public static void setEncoding(Charset charset){
		_charset = charset;
	}

	@SuppressWarnings("unchecked")
	public static Object getValueFromDataItem(DataItem item){
		Object result = null;
		
		// A zero-length body returns null before any type test, whatever the item type.
		if (item.getBody().getBytes().length == 0){
			return result;
		}
		
		
		if (item instanceof E5Boolean){	
			String stringValue = ((E5Boolean)item).toValueString();
			// A value string that is neither "false" nor "true" leaves the result null.
			if (stringValue.equals("false")){
				result = false;
			}
			if (stringValue.equals("true")){
				result = true;
			}
		}
			
		
		if (item instanceof E5Binary){
			byte [] rawDataByte = ((E5Binary)item).getRawDataByte();
			// More than one byte is returned as the byte[] itself; a single byte becomes the
			// Integer from getFirstByteAsUnsignedInt. A caller therefore cannot tell a one-byte
			// array from a byte value.
			if (rawDataByte.length > 1){
				result = rawDataByte;
			} else {																		// Handle Binary and Byte
				int value = ((E5Binary)item).getFirstByteAsUnsignedInt();
				result = value;
			}
		}
		
		if (item instanceof E5U1){
			// U1 is narrowed to short, so U1 and I1 both come back as Short.
			short value = (short) ((E5U1)item).longValue();
			result = value;
		}
		
		if (item instanceof E5U2){
			int value = (int) ((E5U2)item).longValue();
			result = value;
		}
		
		if (item instanceof E5U4){
			long value = ((E5U4)item).longValue();
			result = value;
		}
		
		if (item instanceof E5I1){
			short value = (short) ((E5I1)item).longValue();
			result = value;
		}
		
		if (item instanceof E5I2){
			short value = (short) ((E5I2)item).longValue();
			result = value;
		}
		
		if (item instanceof E5I4){
			int value = (int) ((E5I4)item).longValue();
			result = value;
		}
		
		if (item instanceof E5F4){
			float value = ((E5F4)item).floatValue();
			result = value;
		}
		
		if (item instanceof E5F8){
			double value = ((E5F8)item).doubleValue();
			result = value;
		}
		
		if (item instanceof E5Ascii){
			String value = ((E5Ascii)item).getRawString();
			result = value;
		}
		
		if (item instanceof E5List){
			List<Object> resultList = new ArrayList<Object>();
			List<DataItem> dataItems = ((E5List)item).getDataItems();
			for (DataItem dataItem : dataItems) {
				// createListParameter appends to the list it is given and returns that same list,
				// so the reassignment keeps the same object.
				resultList = (List<Object>) createListParameter(resultList,dataItem);
			}
			
			result = resultList;
		}
		
		return result;
		
	}
	
	/**
	 * Appends the Java form of listElement to result, which must be a List, and returns it. Unlike
	 * getValueFromDataItem there is no empty-body check. A Boolean that is not "true" becomes
	 * false rather than being left out. I8, U8 and any type without a branch, JIS8 among them, are
	 * skipped silently, so the list can hold fewer elements than the item.
	 */
	private static Object createListParameter(Object result, DataItem listElement){
		if (listElement instanceof E5Boolean){	
			String stringValue = ((E5Boolean)listElement).toValueString();
			boolean value = false;
			if (stringValue.equals("true")){
				value = true;
			}
			((List<Object>)result).add(value);		
		} else if (listElement instanceof E5Binary){
			byte [] rawDataByte = ((E5Binary)listElement).getRawDataByte();
			if (rawDataByte.length > 1){
				((List<Object>)result).add(rawDataByte);
			} else {																		// Handle Binary and Byte
				int value = ((E5Binary)listElement).getFirstByteAsUnsignedInt();
				((List<Object>)result).add(value);
			}
		} else if (listElement instanceof E5Ascii){
			String value = ((E5Ascii)listElement).getRawString();
			((List<Object>)result).add(value);
		} else if (listElement instanceof E5I1){
			short value = (short) ((E5I1)listElement).longValue();
			((List<Object>)result).add(value);		
		} else if (listElement instanceof E5I2){
			short value = (short) ((E5I2)listElement).longValue();
			((List<Object>)result).add(value);		
		} else if (listElement instanceof E5I4){
			int value = (int) ((E5I4)listElement).longValue();
			((List<Object>)result).add(value);
		} else if (listElement instanceof E5I8){		
			// I8 elements are not added to the list
		} else if (listElement instanceof E5U1){
			short value = (short) ((E5U1)listElement).longValue();
			((List<Object>)result).add(value);
		} else if (listElement instanceof E5U2){
			int value = (int) ((E5U2)listElement).longValue();
			((List<Object>)result).add(value);		
		} else if (listElement instanceof E5U4){
			long value = ((E5U4)listElement).longValue();
			((List<Object>)result).add(value);		
		} else if (listElement instanceof E5U8){									// U8 elements are not added to the list
		} else if (listElement instanceof E5F4){
			float value = ((E5F4)listElement).floatValue();
			((List<Object>)result).add(value);		
		} else if (listElement instanceof E5F8){
			double value = ((E5F8)listElement).doubleValue();
			((List<Object>)result).add(value);
		} else if (listElement instanceof E5List){
			// A sublist is built separately and added as one element, which keeps the nesting
			// depth of the item.
			List<Object> result2 = new ArrayList<Object>();
			List<DataItem> dataItems = ((E5List)listElement).getDataItems();
			for (DataItem dataItem : dataItems) {
				result2 = (List<Object>) createListParameter(result2,dataItem);
			}
			((List<Object>)result).add(result2);
		}
		return result;
	}
	
	
	/**
	 * Chooses the PLC type from the runtime class: byte[] gives Blob, Boolean gives Bool, String
	 * gives String, Short gives Int (I2), Integer gives DInt (I4), Long gives DWord (U4), Float
	 * gives Real, Double gives LReal, Date gives Timestamp, and List gives List. Any other class,
	 * or null, leaves the new Variable's type as set by its constructor. Short maps to I2 here,
	 * but a Short inside a list becomes U1 in createE5ListParameter.
	 */
	public static DataItem getDataItemFromValue(Object data){
		Variable variable = new Variable();
		// ID 0 and an empty name only appear in the conversionWarning text; the Variable exists to
		// carry the PLC type.
		variable.setVariableID(0L);
		variable.setVariableName("");
		
		if (data instanceof byte[]){
			variable.setVariablePLCType(PLCVariableType.Blob);
		}else if (data instanceof Boolean){
			variable.setVariablePLCType(PLCVariableType.Bool);
		}else if (data instanceof String){
			variable.setVariablePLCType(PLCVariableType.String);
		}else if (data instanceof Short){
			variable.setVariablePLCType(PLCVariableType.Int);
		}else if (data instanceof Integer){
			variable.setVariablePLCType(PLCVariableType.DInt);
		}else if (data instanceof Long){
			variable.setVariablePLCType(PLCVariableType.DWord);
		}else if (data instanceof Float){
			variable.setVariablePLCType(PLCVariableType.Real);
		}else if (data instanceof Double){
			variable.setVariablePLCType(PLCVariableType.LReal);
		}else if (data instanceof Date){
			variable.setVariablePLCType(PLCVariableType.Timestamp);
		}else if (data instanceof List){
			variable.setVariablePLCType(PLCVariableType.List);
		}
		
		return getSECSValue(data,variable,timeFormat);
	}
	
	
	/**
	 * Format names are matched ignoring case. For null data, most formats return an item built
	 * with its no-argument constructor. BOOLEAN logs an error and returns null. ASCII and JIS8
	 * return empty-string items. CHAR2 and unknown names end in null. For non-null data, the
	 * value's toString text is parsed, and NumberFormatException from the parse calls propagates
	 * to the caller.
	 */
	public static DataItem getDataItemFromValue(Object data, String format){
		
		if (data == null){
			if(format.equalsIgnoreCase("BINARY")){
				return new E5Binary();
			} else if(format.equalsIgnoreCase("BOOLEAN")){
				log.error("Boolean value cannot be null!");
				return null;
			} else if(format.equalsIgnoreCase("ASCII")){
				log.warn("Ascii value cannot be null! Return an DataItem with an empty String");
				return new E5Ascii("", _charset);
			} else if(format.equalsIgnoreCase("I1")){
				return new E5I1();
			} else if(format.equalsIgnoreCase("I2")){
				return new E5I2();
			} else if(format.equalsIgnoreCase("I4")){
				return new E5I4();
			} else if(format.equalsIgnoreCase("I8")){
				return new E5I8();
			} else if(format.equalsIgnoreCase("U1")){
				return new E5U1();
			} else if(format.equalsIgnoreCase("U2")){
				return new E5U2();
			} else if(format.equalsIgnoreCase("U4")){
				return new E5U4();
			} else if(format.equalsIgnoreCase("U8")){
				return new E5U8();
			} else if(format.equalsIgnoreCase("F4")){
				return new E5F4();
			} else if(format.equalsIgnoreCase("F8")){
				return new E5F8();
			} else if(format.equalsIgnoreCase("JIS8")){
				log.warn("JIS8 value cannot be null! Return an DataItem with an empty String");
				return new E5Jis8("");
			} else if(format.equalsIgnoreCase("CHAR2")){
				// Only logs; control falls through to the final return null.
				log.warn("CHAR2 value cannot be null! Return an DataItem with an empty String");
			} else if(format.equalsIgnoreCase("LIST")){
				return new E5List();
			}
		} else {
			// Numeric formats parse this text, for example Integer 42 with "U2" gives "42" and an
			// E5U2 of 42, while Float 1.5 with "I4" gives "1.5" and Long.parseLong throws
			// NumberFormatException.
			String value = data.toString();
			if(format.equalsIgnoreCase("BINARY")){
				// data must really be a byte[]; any other class throws ClassCastException.
				byte[] rawData = (byte[])data;
				return new E5Binary(rawData);
			} else if(format.equalsIgnoreCase("BOOLEAN")){
				// Only the text "true" in any case gives true, so "1" or "yes" give false.
				return new E5Boolean(value.equalsIgnoreCase("true"));
			} else if(format.equalsIgnoreCase("ASCII")){
				return new E5Ascii(value, _charset);
			} else if(format.equalsIgnoreCase("I1")){
				// Values outside -128..127, such as "200", throw NumberFormatException.
				return new E5I1(Byte.parseByte(value));
			} else if(format.equalsIgnoreCase("I2")){
				// The text is parsed as a long, and no range check against the item's width is
				// made here.
				return new E5I2(Long.parseLong(value));
			} else if(format.equalsIgnoreCase("I4")){
				return new E5I4(Long.parseLong(value));
			} else if(format.equalsIgnoreCase("I8")){
				return new E5I8(Long.parseLong(value));
			} else if(format.equalsIgnoreCase("U1")){
				return new E5U1(Long.parseLong(value));
			} else if(format.equalsIgnoreCase("U2")){
				return new E5U2(Long.parseLong(value));
			} else if(format.equalsIgnoreCase("U4")){
				return new E5U4(Long.parseLong(value));
			} else if(format.equalsIgnoreCase("U8")){
				// Parsing as a long means text above Long.MAX_VALUE throws NumberFormatException,
				// even though U8 is unsigned.
				return new E5U8(Long.parseLong(value));
			} else if(format.equalsIgnoreCase("F4")){
				return new E5F4(Float.parseFloat(value));
			} else if(format.equalsIgnoreCase("F8")){
				return new E5F8(Double.parseDouble(value));
			} else if(format.equalsIgnoreCase("JIS8")){
				return new E5Jis8(value);
			} else if(format.equalsIgnoreCase("CHAR2")){
				// Non-null data under CHAR2 also yields null after this warning.
				log.warn("CHAR2 value cannot be null! Return an DataItem with an empty String");
			} else if(format.equalsIgnoreCase("LIST")){
				
				// Delegates to the Variable overload with a List-typed placeholder; data that is
				// not a java.util.List only logs a warning there and gives null.
				Variable variable = new Variable();
				variable.setVariableID(0L);
				variable.setVariableName("");
				variable.setVariablePLCType(PLCVariableType.List);
				
				return getDataItemFromValue(data,variable);
			} else {
				// An unknown format name with non-null data logs the class and returns null.
				log.error("Could not estimate Data Format of variable! Class Type is "+data.getClass());
			}
		}
		return null;
	}
	
	
	public static DataItem getDataItemFromValue(Object data, Variable variable){
		return getSECSValue(data,variable, timeFormat);
	}
	
	
	/**
	 * The PLC type fixes the item type, and data must be exactly the matching Java class: Byte and
	 * Int need Short, Word and DInt need Integer, DWord needs Long, Real needs Float, LReal needs
	 * Double, String needs String, Blob needs byte[], List needs List, Timestamp needs Date, and
	 * Bool needs Boolean. No widening is done, so an Integer for a Byte variable logs a warning
	 * and returns null. A mismatch under Bool or Timestamp returns null without a warning.
	 */
	public static DataItem getSECSValue(Object data, Variable variable, short timeFormat){
		
		Boolean rawData;
		Short rawData_s;
		Integer rawData_i;
		Long rawData_l;
		Double rawData_d;
		Float rawData_f;
		String rawData_s2;
		byte[] rawData_b;
		List list;
		
		DataItem result = null;
		
		switch(variable.getVariablePLCType()){
		case Bool:
			if (data instanceof Boolean) {
				rawData = (Boolean) data;
				result = new E5Boolean(rawData);
			}
			break;
		case Byte:
			if (data instanceof Short) {
				rawData_s = (Short) data;
				// The same Short class feeds U1 here and I2 under Int; which item is built depends
				// only on the PLC type.
				result = new E5U1(rawData_s);
			} else {
				conversionWarning(data,variable);
			}
			break;
		case Int:
			if (data instanceof Short) {
				rawData_s = (Short) data;
				result = new E5I2(rawData_s);
			} else {
				conversionWarning(data,variable);
			}
			break;
		case Word:
			if (data instanceof Integer) {
				rawData_i = (Integer) data;
				result = new E5U2(rawData_i);
			} else {
				conversionWarning(data,variable);
			}
			break;
		case DInt:
			if (data instanceof Integer) {
				rawData_i = (Integer) data;
				result = new E5I4(rawData_i);
			} else {
				conversionWarning(data,variable);
			}
			break;
		case DWord:
			if (data instanceof Long) {
				rawData_l = (Long) data;
				result = new E5U4(rawData_l);
			} else {
				conversionWarning(data,variable);
			}
			break;
		case Real:
			if (data instanceof Float) {
				rawData_f = (Float) data;
				result = new E5F4(rawData_f);
			} else {
				conversionWarning(data,variable);
			}
			break;
		case LReal:
			if (data instanceof Double) {
				rawData_d = (Double) data;
				result = new E5F8(rawData_d);
			} else {
				conversionWarning(data,variable);
			}
			break;
		case String:
			if (data instanceof String) {
				rawData_s2 = (String) data;
				result = new E5Ascii(rawData_s2, _charset);
			} else {
				conversionWarning(data,variable);
			}
			break;
		case Blob:
			if (data instanceof byte []) {
				rawData_b = (byte[])data;
				result = new E5Binary(rawData_b);
			} else {
				conversionWarning(data,variable);
			}
			break;
		case List:		
			if (data instanceof List){
				list = (List)data;
				// Each element goes through createE5ListParameter, which adds to this E5List and
				// returns it.
				result = new E5List();
				for (Object listElement : list) {
					result = createE5ListParameter(result, listElement,timeFormat);
				}
			} else {
				conversionWarning(data,variable);
			}
			break;
		case Timestamp:
			if (data instanceof Date){
				SimpleDateFormat formatter = null;
				String dateString = null;
				// Formats 0 and 1 render all 17 digits in the JVM's default time zone and then
				// keep 16, dropping the last millisecond digit, so 987 ms is sent as 98. Format 2
				// writes ISO text in GMT. Any other value logs a warning and returns null.
				switch(timeFormat){
				case 0:
				case 1:
					formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					dateString = formatter.format(data);
					result = new E5Ascii(dateString.substring(0,16), _charset);
					break;
				case 2:
					formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					// A zero-offset GMT calendar makes the formatter print UTC, so the literal 'Z'
					// in the pattern matches the time shown.
					Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
					formatter.setCalendar(cal);
					dateString = formatter.format(data);
					result = new E5Ascii(dateString, _charset);
					break;
				default: 
					conversionWarning(data,variable);
				};
			}
			break;
		default:
			// Any PLC type without a case above only logs and returns null; the message reads
			// data's class, so data must be non-null here.
			log.warn("Could not estimate Data Format of variable! Class Type is "+data.getClass());
			break;
		}
		
		return result;
	}
	
	@SuppressWarnings("unchecked")
	private static DataItem createE5ListParameter(DataItem result, Object listElement, short timeFormat){
		if (listElement instanceof Boolean){
			Boolean element = (Boolean) listElement;
			E5Boolean e5boolElement = new E5Boolean(element);
			((E5List)result).addDataItem(e5boolElement);
		} else if (listElement instanceof Short){
			Short element = (Short) listElement;
			E5U1 e5u1Element = new E5U1(element);
			((E5List)result).addDataItem(e5u1Element);
		} else if (listElement instanceof Integer){				// All I4 are created from Integer
			Integer element = (Integer) listElement;
			E5I4 e5i4Element = new E5I4(element);
			((E5List)result).addDataItem(e5i4Element);
		} else if (listElement instanceof Long){				// All U4 are created from Long
			Long element = (Long) listElement;
			E5U4 e5u4Element = new E5U4(element);
			((E5List)result).addDataItem(e5u4Element);
		} else if (listElement instanceof Float){
			Float element = (Float) listElement;
			E5F4 e5f4Element = new E5F4(element);
			((E5List)result).addDataItem(e5f4Element);
		} else if (listElement instanceof Double){
			Double element = (Double) listElement;
			E5F8 e5f8Element = new E5F8(element);
			((E5List)result).addDataItem(e5f8Element);
		} else if (listElement instanceof String){
			String element = (String) listElement;
			E5Ascii e5asciiElement = new E5Ascii(element, _charset);
			((E5List)result).addDataItem(e5asciiElement);
		} else if (listElement instanceof Date){
			SimpleDateFormat formatter = null;
			String dateString = null;
			// Uses the same two text forms as getSECSValue; a timeFormat other than 0, 1 or 2
			// drops the Date element without a warning.
			switch (timeFormat){
			case 0:
			case 1:
				formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				dateString = formatter.format(listElement);
				E5Ascii e5asciiElement = new E5Ascii(dateString.substring(0,16), _charset);
				((E5List)result).addDataItem(e5asciiElement);
				break;
			case 2:
				formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
				formatter.setCalendar(cal);
				dateString = formatter.format(listElement);
				 e5asciiElement = new E5Ascii(dateString, _charset);
				((E5List)result).addDataItem(e5asciiElement);
				break;
			};
		} else if (listElement instanceof List){				// Sublists
			// A nested List becomes a nested E5List by recursion with the same timeFormat.
			DataItem result2 = new E5List();
			List<Object> list = (List<Object>) listElement;
			for (Object listElement2 : list) {
				result2 = createE5ListParameter(result2, listElement2, timeFormat);
			}
			((E5List)result).addDataItem(result2);
		}
		
		return result;
	}
	
	
	/**
	 * Compares the stored type name with each DCPVariableType constant's toString and casts the
	 * stored value to the matching class. For example, WORD expects an Integer and BYTE expects a
	 * Short. A value of the wrong class throws ClassCastException to the caller, and a type name
	 * with no branch returns null.
	 */
	public static DCPVariable<?> convertToDCPVariable(Parameter parameter) {
		
		DCPVariable<?> result = null;
		
		if(parameter.getDcpVariableType().equals(DCPVariableType.BOOL.toString())) {
			result = new DCPBoolVariable(parameter.getParameterID(), (Boolean)parameter.getParameterValue());
		} else if(parameter.getDcpVariableType().equals(DCPVariableType.BYTE.toString())) {
				result = new DCPByteVariable(parameter.getParameterID(), (Short)parameter.getParameterValue());
		} else if(parameter.getDcpVariableType().equals(DCPVariableType.TIMESTAMP.toString())) {
				result = new DCPDateVariable(parameter.getParameterID(), (Date)parameter.getParameterValue());
		} else if(parameter.getDcpVariableType().equals(DCPVariableType.DINT.toString())) {
				result = new DCPDIntVariable(parameter.getParameterID(), (Integer)parameter.getParameterValue());
		} else if(parameter.getDcpVariableType().equals(DCPVariableType.DWORD.toString())) {
				result = new DCPDWordVariable(parameter.getParameterID(), (Long)parameter.getParameterValue());
		} else if(parameter.getDcpVariableType().equals(DCPVariableType.WORD.toString())) {
				result = new DCPWordVariable(parameter.getParameterID(), (Integer)parameter.getParameterValue());
		} else if(parameter.getDcpVariableType().equals(DCPVariableType.INT.toString())) {
				result = new DCPIntVariable(parameter.getParameterID(), (Short)parameter.getParameterValue());
		} else if(parameter.getDcpVariableType().equals(DCPVariableType.LREAL.toString())) {
				result = new DCPLRealVariable(parameter.getParameterID(), (Double)parameter.getParameterValue());
		} else if(parameter.getDcpVariableType().equals(DCPVariableType.REAL.toString())) {
				result = new DCPRealVariable(parameter.getParameterID(), (Float)parameter.getParameterValue());
		} else if(parameter.getDcpVariableType().equals(DCPVariableType.STRING.toString())) {
				result = new DCPStringVariable(parameter.getParameterID(), (String)parameter.getParameterValue());							
		} else if(parameter.getDcpVariableType().equals(DCPVariableType.BLOB.toString())) {
				result = new DCPBLOBVariable(parameter.getParameterID(), (byte[])parameter.getParameterValue());							
		} 
		return result;
	}
	
	/**
	 * Validates a received item against the Variable's PLC type and wraps it with a
	 * chamber-relative ID. A wrong item class becomes InvalidFormatException, while a string that
	 * is too long or an unparsable timestamp becomes InvalidValueException.
	 */
	public static DCPVariable<?> convertToDCPVariable(Variable variable, DataItem value, PLCChamber chamber, short timeFormat) throws InvalidFormatException, InvalidValueException{
		DCPVariable<?> result = null;
		
		long chamberID = chamber.getChamberID();
		long offset = chamber.getOffset();
		// The modulus is the chamber's offset times its ID; for example offset 1000 in chamber 2
		// gives 2000, and variable ID 2015 becomes parameter ID 15.
		offset *= chamberID;
		
		long parameterID = variable.getVariableID();
		
		// A zero or negative product leaves the variable ID unchanged.
		if (offset > 0L) parameterID = parameterID % offset;
		
		switch(variable.getVariablePLCType()){
		case Bool:
			try{
				// The Boolean(String) constructor gives true only for "true" ignoring case, so any
				// other text reads as false.
				Boolean boolValue = new Boolean(((E5Boolean)value).toValueString());
				result = new DCPBoolVariable(parameterID, boolValue);
			} catch(ClassCastException ex){
				throw new InvalidFormatException(buildInvalidFormatMessage(value,variable));
			}
			break;
		case Byte:
			try{
				result = new DCPByteVariable(parameterID, (short)((E5U1)value).longValue());
			} catch(ClassCastException ex){
				throw new InvalidFormatException(buildInvalidFormatMessage(value,variable));
			}
			break;
		case Int:
			try{
				// I1 is tried first and I2 second; any other item class ends in
				// InvalidFormatException.
				result = new DCPIntVariable(parameterID, (short) ((E5I1)value).longValue());
			} catch (ClassCastException ex) {
				try{
					result = new DCPIntVariable(parameterID, (short) ((E5I2)value).longValue());
				} catch(ClassCastException ex2){
					throw new InvalidFormatException(buildInvalidFormatMessage(value,variable));
				}
			}		
			break;
		case Word:
			try{
				result = new DCPWordVariable(parameterID, (int) ((E5U2)value).longValue());
			} catch(ClassCastException ex){
				throw new InvalidFormatException(buildInvalidFormatMessage(value,variable));
			}
			break;
		case DInt:
			try{
				result = new DCPDIntVariable(parameterID, (int) ((E5I4)value).longValue());
			} catch(ClassCastException ex){
				throw new InvalidFormatException(buildInvalidFormatMessage(value,variable));
			}
			break;
		case DWord:
			try{
				result = new DCPDWordVariable(parameterID, ((E5U4)value).longValue());
			} catch(ClassCastException ex){
				throw new InvalidFormatException(buildInvalidFormatMessage(value,variable));
			}
			break;
		case Real:
			try{
				result = new DCPRealVariable(parameterID, ((E5F4)value).floatValue());
			} catch(ClassCastException ex){
				throw new InvalidFormatException(buildInvalidFormatMessage(value,variable));
			}
			break;
		case LReal:
			try{
				result = new DCPLRealVariable(parameterID, ((E5F8)value).doubleValue());
			} catch(ClassCastException ex){
				throw new InvalidFormatException(buildInvalidFormatMessage(value,variable));
			}
			break;
		case String:
			
			// Checks the item's format code before the cast, so a non-ASCII item fails here with
			// InvalidFormatException.
			if ( E5ItemFormat.find(value.getItemFormat()) != E5ItemFormat.ASCII){
				throw new InvalidFormatException(buildInvalidFormatMessage(value,variable));
			}
			String s = ((E5Ascii)value).getRawString();
			
			// Length check, 254 characters when no string size is configured
			int stringSize = (variable.getStringSize().equals(""))?254:Integer.valueOf(variable.getStringSize());
			if ( s.length() > stringSize){
				throw new InvalidValueException(buildInvalidValueDataTooLongMessage(value,variable));
			}
			
			try{
				result = new DCPStringVariable(parameterID, s);
			} catch(ClassCastException ex){
				throw new InvalidFormatException(buildInvalidFormatMessage(value,variable));
			}
			
			break;
		case Blob:
			try{
				// Takes the whole body bytes, so an empty Binary item gives an empty array.
				byte[] data = ((E5Binary)value).getBody().getBytes();
				result = new DCPBLOBVariable(parameterID, data);
			} catch(ClassCastException ex){
				throw new InvalidFormatException(buildInvalidFormatMessage(value,variable));
			}
			break;
		case Timestamp:
			try{
				Date date = null;
				String sDate = ((E5Ascii)value).getRawString();
				
				SimpleDateFormat formatter = null;
				// Format 2 is parsed in GMT and the text must end in a literal Z. A timeFormat
				// other than 0, 1 or 2 leaves the result null without an exception.
				switch(timeFormat){
				case 0:
				case 1:
					// The 16-character text written for formats 0 and 1 carries hundredths of a
					// second; a trailing zero restores them to milliseconds. It is read in the
					// JVM's default time zone.
					formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					date = formatter.parse(sDate + "0");
					result = new DCPDateVariable(parameterID, date);
					break;
				case 2:
					formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
					formatter.setCalendar(cal);
					date = formatter.parse(sDate);
					result = new DCPDateVariable(parameterID, date);
					break;
				};

			} catch(ParseException ex){
				throw new InvalidValueException(buildInvalidValueMessage(value,variable));
			} catch(ClassCastException ex){
				throw new InvalidFormatException(buildInvalidFormatMessage(value,variable));
			}
			break;
		default:
			// An unhandled PLC type logs the item class and returns null without throwing.
			log.warn("Could not estimate Data Format of variable! Class Type is "+value.getClass());
			break;
		}

		
		
		return result;
	}
	
	/**
	 * Produces the same text as buildInvalidValueMessage; only the exception type that carries it
	 * differs.
	 */
	private static String buildInvalidFormatMessage(DataItem value, Variable variable){
		return ("Cannot convert "+value.getClass().getSimpleName()+" item with value "+value.toString()+" into variable "+variable.getVariableName()+" VariableID="+variable.getVariableID()+" PLCType="+variable.getVariablePLCType());
	}
	
	/**
	 * Same message as the other builders, with a "Data too long!" suffix for the string length
	 * check.
	 */
	private static String buildInvalidValueDataTooLongMessage(DataItem value, Variable variable){
		return ("Cannot convert "+value.getClass().getSimpleName()+" item with value "+value.toString()+" into variable "+variable.getVariableName()+" VariableID="+variable.getVariableID()+" PLCType="+variable.getVariablePLCType()+": Data too long!");
	}

	private static String buildInvalidValueMessage(DataItem value, Variable variable){
		return ("Cannot convert "+value.getClass().getSimpleName()+" item with value "+value.toString()+" into variable "+variable.getVariableName()+" VariableID="+variable.getVariableID()+" PLCType="+variable.getVariablePLCType());
	}
	
	/**
	 * Only logs and never throws, so callers of getSECSValue get null back; data must be non-null
	 * because its class goes into the message.
	 */
	private static void conversionWarning(Object data, Variable variable){
		String result = "Cannot convert Variable "+variable.getVariableName()+" VariableID="+variable.getVariableID();
		result += " to expected Parameter Format ("+variable.getVariablePLCType()+"). Actual Data Content is of Type "+data.getClass().getSimpleName()+".";
		log.warn(result);
	}
}
