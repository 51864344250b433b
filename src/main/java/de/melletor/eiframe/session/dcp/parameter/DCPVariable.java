/*
 * Base of the DCP parameter types: holds an ID and a typed value with optional bounds, which each
 * subclass's rangeCheck enforces. getVariableBytes writes ID, type byte and the subclass content.
 * The static factories go the other way: one reads ID and type byte from a raw section and hands
 * the rest to a type switch that builds the matching subclass, checking length fields against the
 * bytes present. getNumberOfContentBytes peeks at a header to tell how many bytes follow its
 * 5-byte ID and type prefix.
 */
package de.melletor.eiframe.session.dcp.parameter;

import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.eiframe.util.bitsandbytes.ByteBuffer;
import de.melletor.eiframe.util.bitsandbytes.ByteConverter;
import de.melletor.eiframe.util.bitsandbytes.HexDump;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Base for one DCP parameter. On the wire: 4-byte parameter ID, one type byte, then the content
 * written by variableDataToByte. Serializable, as handlers send variables as JMX notification data.
 */
public abstract class DCPVariable<T> implements Serializable {
	/**
	 * Widths of the type byte and the parameter ID; getNumberOfContentBytes hard-codes the
	 * matching offsets (type at 4, length at 5).
	 */
	public final static int VARIABLE_TYPEBYTE_LENGTH = 1;
	public final static int VARIABLE_PARMAETERID_LENGTH = 4;
	/**
	 * Shared by all instances and used to encode and decode STRING content. It stays null (platform
	 * default) until setEncoding is called.
	 */
	protected static Charset _charset = null;
	protected long parameterID;
	
	protected T value;
	
	protected T minimumValue;
	protected T maximumValue;
	protected DCPVariableType variableType = DCPVariableType.UNDEFINED;
	protected static Logger log = Logger.getLogger(DCPVariable.class);

	
	public DCPVariable(long parameterID) {
		this.parameterID = parameterID;
	}

	/**
	 * Bounds are stored before rangeCheck runs, so a subclass check can use them.
	 */
	public DCPVariable(long parameterID, T value, T minValue, T maxValue) {
		this.parameterID = parameterID;
		
		this.minimumValue = minValue;
		this.maximumValue = maxValue;
		
		this.value = rangeCheck(value);
	}
	
	/**
	 * Affects every instance and every later decode, since the charset is static.
	 */
	public static void setEncoding(Charset charset) {
		DCPVariable._charset = charset;
	}
	
	public void setParameterID(long parameterID) {
		this.parameterID = parameterID;
	}
	
	public long getParameterID() {
		/*
		 * values from 4,000,000,000 on are folded back into the signed int range
		 */
		if(this.parameterID >= 4_000_000_000L) {
			this.parameterID = (int)this.parameterID;
		}
		return parameterID;
	}
	
	/**
	 * Checks if the value is within the range
	 * You can in every subclass externalize this methode to subclasses
	 * @param value
	 * @return
	 */
	abstract protected T rangeCheck(T value);
	
	/**
	 * Set a value to the variable
	 * @param value
	 */
	public void setValue(T value) {
		// Goes through the same check as the constructor, so the stored value is whatever
		// rangeCheck returns.
		this.value = rangeCheck(value);
	}
	
	/**
	 * Get the value of the variable
	 * @return T
	 */
	public T getValue() {
		return this.value;
	}
	
	public String toString() {

		String result="";
		String sParameterID = Long.toString(parameterID);
		
		
		result = "Parameter "+sParameterID+ " [" + this.getVariableType().toString() + "]" + " = " +value;
		

		return result;
	}
	
	public DCPVariableType getVariableType() {
		return this.variableType;
	}
	
	/**
	 * Field-by-field hash matching equals. For array values both rely on object identity, not on
	 * content.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((maximumValue == null) ? 0 : maximumValue.hashCode());
		result = prime * result
				+ ((minimumValue == null) ? 0 : minimumValue.hashCode());
		result = prime * result + (int) (parameterID ^ (parameterID >>> 32));
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		result = prime * result
				+ ((variableType == null) ? 0 : variableType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DCPVariable other = (DCPVariable) obj;
		if (maximumValue == null) {
			if (other.maximumValue != null)
				return false;
		} else if (!maximumValue.equals(other.maximumValue))
			return false;
		if (minimumValue == null) {
			if (other.minimumValue != null)
				return false;
		} else if (!minimumValue.equals(other.minimumValue))
			return false;
		if (parameterID != other.parameterID)
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		if (variableType == null) {
			if (other.variableType != null)
				return false;
		} else if (!variableType.equals(other.variableType))
			return false;
		return true;
	}
	
	/**
	 * Writes parameterID as stored, without the folding that getParameterID applies.
	 */
	public byte[] getVariableBytes(){
		ByteBuffer result = new ByteBuffer();
		
		result.append(ByteConverter.dwordToByteArray(this.parameterID));
		result.append(this.variableType.getDcpTypeId());
		
		final byte[] variableContent = variableDataToByte();
		
		result.append(variableContent);
		
		return result.getBytes(0, result.length());
	}
	
	/**
	 * Method to write the content of variable to byte-array
	 * @return byte[] 
	 */
	public abstract byte[] variableDataToByte();
	
	
	
	/**
	 * Reads the 4-byte parameter ID, then the type byte, in the order getVariableBytes writes
	 * them, and passes the content to the type switch below.
	 */
	public static DCPVariable<?> createDCPVariableFromBytes(byte[] bytes) throws IllegalArgumentException {
		DCPVariable<?> result = null;
		
		ByteBuffer byteBuff = new ByteBuffer();
		byteBuff.append(bytes);
		
		final byte[] nameBytes = byteBuff.getBytes(0, VARIABLE_PARMAETERID_LENGTH);
		final long parameterID = ByteConverter.byteArrayToDWord(nameBytes);
		
		
		final byte[] typeBytes = byteBuff.getBytes(0, VARIABLE_TYPEBYTE_LENGTH);
		final int type = ByteConverter.byteArrayToUnsignedByte(typeBytes);
		
		DCPVariableType variableType = DCPVariableType.find(type);
		if (variableType != null) {
			result = createDCPVariableFromBytes(byteBuff, parameterID, variableType );
		}
		
		
		// An unknown type byte (no type, or one the factory does not build) becomes this exception.
		if (result == null) {
			throw new IllegalArgumentException("Cannot identify DCP data type in this section of the message: " + byte2String(bytes));
		}

		return result;
	}

	/**
	 * rawData is the type's fixed-width part. For numbers, bool and timestamp it is the whole
	 * value. For BLOB, STRUCT and STRING it is the length field, which is checked against the
	 * buffer before the content is read.
	 */
	protected static DCPVariable<?> createDCPVariableFromBytes(ByteBuffer byteBuff, long parameterID, DCPVariableType variableType) {
		DCPVariable<?> result = null;
		final byte[] rawData = byteBuff.getBytes(0, variableType.getByteLength());

		switch (variableType) {
		case BLOB:
			final int lengthBLOB = checkedLength(ByteConverter.byteArrayToInt(rawData), byteBuff);
			final byte[] blobBytes = byteBuff.getBytes(0, lengthBLOB);
			result = new DCPBLOBVariable(parameterID, blobBytes);
			break;
			
		case STRUCT:
			final int lengthStruct = checkedLength(ByteConverter.byteArrayToInt(rawData), byteBuff);
			final byte[] structBytes = byteBuff.getBytes(0, lengthStruct);
			result = new DCPStructVariable(parameterID, structBytes, DCPVariableType.STRUCT);
			break;
			
		case STRING:
			final int lengthString = checkedLength(ByteConverter.byteArrayToInt(rawData), byteBuff);
			final byte[] stringBytes = byteBuff.getBytes(0, lengthString);
			final String stringData = ByteConverter.byteArrayToString(stringBytes, _charset);
			result = new DCPStringVariable(parameterID, stringData);
			break;
			
		case BOOL:
			// Any nonzero byte reads as true.
			final boolean boolValue =	(ByteConverter.byteArrayToUnsignedByte(rawData) != 0) ? true : false;
			result = new DCPBoolVariable(parameterID, boolValue);
			break;
			
		case BYTE:
			final Short byteValue = ByteConverter.byteArrayToUnsignedByte(rawData);
			result = new DCPByteVariable(parameterID, byteValue);
			break;
			
		case INT:
			final Short shortValue = ByteConverter.byteArrayToShort(rawData);
			result = new DCPIntVariable(parameterID, shortValue);
			break;
			
		case WORD:
			final Integer intValue = ByteConverter.byteArrayToWord(rawData);
			result = new DCPWordVariable(parameterID, intValue);
			break;
			
		case DINT:
			final Integer dintValue = ByteConverter.byteArrayToInt(rawData);
			result = new DCPDIntVariable(parameterID, dintValue);
			break;
			
		case DWORD:
			final Long longValue = ByteConverter.byteArrayToDWord(rawData);
			result = new DCPDWordVariable(parameterID, longValue);
			break;
			
		case REAL:
			// The value kept is the 32 bits read as an int and reinterpreted by
			// Float.intBitsToFloat; the bytesToFloat result is overwritten.
			Float floatValue = ByteConverter.bytesToFloat(rawData);
			final Integer floatBits = ByteConverter.byteArrayToInt(rawData);
			 floatValue = Float.intBitsToFloat(floatBits);
			 result = new DCPRealVariable(parameterID, floatValue);
			break;

		case LREAL:
			final Double doubleValue = ByteConverter.bytesToDouble(rawData);
			result = new DCPLRealVariable(parameterID, doubleValue);
			break;

		case TIMESTAMP:
			final Date date = DCPDateVariable.convertBytesToDate(rawData);
			result = new DCPDateVariable(parameterID, date);
			break;

		// Unhandled types return null, which the public overload turns into
		// IllegalArgumentException.
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Result is the type's fixed length, plus the length stored at bytes 5 to 8 for BLOB, STRING
	 * and STRUCT. E.g. a STRING whose length field holds 10 yields the STRING fixed length plus
	 * 10. An unknown type byte yields 0.
	 */
	public static int getNumberOfContentBytes(byte[] peek) throws IllegalArgumentException {
		int result = 0;
		
		DCPVariableType dcpVariableType = DCPVariableType.UNDEFINED;
		try {
			
			byte typeByte = peek[4];
			
			for (DCPVariableType variableType : DCPVariableType.values()) {
				if(variableType.getDcpTypeId() == typeByte) {
					
					dcpVariableType  = variableType;
					result = variableType.getByteLength();
					
					if(variableType == DCPVariableType.BLOB || variableType == DCPVariableType.STRING || variableType == DCPVariableType.STRUCT) {
						final byte[] toConvert = new byte[4];
						System.arraycopy(peek, 5, toConvert, 0, 4);
						
						final int contentLength = ByteConverter.byteArrayToInt(toConvert);
						// Rejects negative lengths and any whose sum with the fixed part would
						// overflow int.
						if (contentLength < 0 || contentLength > Integer.MAX_VALUE - result) {
							throw new IllegalArgumentException("invalid content length " + contentLength);
						}
						result += contentLength;
					} 
					break;
				
				}	
			}
			
		} catch (Exception e) {
			// Any failure, such as a peek shorter than 9 bytes for a length-prefixed type, is
			// rethrown as IllegalArgumentException carrying a hex dump.
			throw new IllegalArgumentException("could not read length of DCP "+dcpVariableType +" variable from these "+peek.length +" bytes: " + byte2String(peek), e);
		}
		return result;
	}
	
	protected static String byte2String(byte[] bytes) {
		String result = HexDump.dumpHexDataAsString(bytes, null);
		return result;
	}
	
	/**
	 * A length is accepted only from 0 up to byteBuff.length(), so a corrupt length field fails
	 * here instead of during the read.
	 */
	private static int checkedLength(int length, ByteBuffer byteBuff) {
		if (length < 0 || length > byteBuff.length()) {
			throw new IllegalArgumentException("Invalid DCP length field " + length + ", only " + byteBuff.length() + " bytes available");
		}
		return length;
	}

}
