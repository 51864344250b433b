/*
 * Carries one STRUCT parameter in one of two forms: raw bytes from the wire (value set, variables
 * null) or a list of member variables built with addVariable (value null). Raw bytes hold no type
 * information, so getDCPVariablesOutOfStruct or successive getVariable calls decode them against a
 * layout the caller supplies. For each field, getBytesForType cuts it out, reverses multi-byte
 * numbers and rebuilds the form that the base factory createDCPVariableFromBytes decodes. In list
 * form, getVariableBytes writes each member, reversing numeric bytes again and trimming strings
 * per PLC type. toString and getVariableBytes choose their path by whether value is null, while
 * variableDataToByte and equals work only on the raw bytes.
 */
package de.melletor.eiframe.session.dcp.parameter;

import de.melletor.eiframe.misc.Pair;
import de.melletor.eiframe.session.dcp.type.DCPPLCType;
import de.melletor.eiframe.session.dcp.type.DCPStructTriple;
import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.eiframe.util.bitsandbytes.ByteBuffer;
import de.melletor.eiframe.util.bitsandbytes.ByteConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class  DCPStructVariable extends DCPVariable<byte[]>{
	
	
	/**
	 * Members of a struct in list form; this stays null for raw-byte structs, so addVariable and
	 * the list paths work only on objects made with the single-argument constructor.
	 */
	List<DCPVariable<?>> variables = null ;
	
	/**
	 * Raw form: the bytes are stored unchanged, because rangeCheck returns them as is.
	 * variableType is assigned after super because the base leaves it UNDEFINED.
	 */
	public DCPStructVariable(long parameterID, byte[] value , DCPVariableType variableType) {
		super(parameterID, value , null, null);
		
		this.variableType = variableType;
	}
	
	private DCPStructVariable(long parameterID, List<DCPVariable<?>> variables ) {
		super(parameterID);
		this.variables = variables;
	}
	
	/**
	 * List form starts with an empty member list and type STRUCT, which the decode helpers also
	 * test for.
	 */
	public DCPStructVariable(long parameterID) {
		super(parameterID);
		variables = new ArrayList<DCPVariable<?>>();
		variableType = DCPVariableType.STRUCT;
	}
	
	/**
	 * adds DCPVariables to this struct. works only if this constructor is used (DCPStruct(long pID)). 
	 * Indicates to add proved data to this struct
	 * @param variableType
	 * @param value
	 */
	public void addVariable(DCPVariableType variableType,  Object value){
		// -1 means no size given: a string or blob then keeps its own length, and a warning is
		// logged.
		addVariable(variableType, value, -1);
	}
	
	/**
	 * adds DCPVariables to this struct. works only if this constructor is used (DCPStruct(long pID)). 
	 * Indicates to add proved data to this struct
	 * @param variableType
	 * @param value
	 * @param size -> Size is being given for variableType String or BLOB 
	 */
	public void addVariable(DCPVariableType variableType,  Object value, int size){
		// Every member gets parameter ID 0. value must be the boxed type cast below (Short for
		// BYTE and INT, Integer for DINT and WORD, Long for DWORD), or the cast throws
		// ClassCastException.
		DCPVariable<?> variable = null;
		switch (variableType) {
		case BOOL:
			variable = new DCPBoolVariable(0, (Boolean) value);
			break;	
		case BYTE:
			variable = new DCPByteVariable(0, (Short)value);
			break;	
		case INT:
			variable = new DCPIntVariable(0, (Short) value);
			break;
		case DINT:
			variable = new DCPDIntVariable(0, (Integer) value);
			break;			
		case WORD:
			variable = new DCPWordVariable(0, (Integer)value);
			break;			
		case DWORD:
			variable = new DCPDWordVariable(0, (Long)value);
			break;						
		case TIMESTAMP:
			variable = new DCPDateVariable(0, (Date)value);
			break;						
		case STRING:
			final String inString = (String) value;
			String outString = null;
			final int stringLenght = inString.length();
			if (size == -1) {
				log.warn("No size given for String");
				size = stringLenght;
			}
			// Short strings are padded with NUL chars, since a new char array is all zero; e.g.
			// "AB" with size 5 becomes "AB" plus three NULs, and "ABCDEF" with size 4 is cut to
			// "ABCD".
			if (stringLenght < size) {
				StringBuilder stringBuilder = new StringBuilder(inString);
				int dif = size - stringLenght;
				char[] chars = new char[dif];
				stringBuilder.append(chars);
				outString=stringBuilder.toString();
			} else if (stringLenght > size) {
				log.warn("String is to long, will be cut");
				outString = inString.substring(0, size);
			} else {
				outString = inString;
			}
			variable = new DCPStringVariable(0, outString);
			break;			
		case BLOB:
			final byte[] inBytes = (byte[]) value;
			byte[] outBytes = null;
			final int byteLenght = inBytes.length;
			if (size == -1) {
				log.warn("No size given for Blob");
				size = byteLenght;
			}
			// Same fixed-width rule as for strings: a short array is zero-filled up to size, a
			// long one is truncated, and an exact fit keeps the caller's own array.
			if (byteLenght < size) {
				outBytes = new byte[size];
				System.arraycopy(inBytes, 0 , outBytes, 0, byteLenght);
			} else if (byteLenght > size) {
				log.warn("String is to long, will be cut");
				outBytes = new byte[size];
				System.arraycopy(inBytes, 0 , outBytes, 0, size);
			} else {
				outBytes = inBytes;
			}
			variable = new DCPBLOBVariable(0, outBytes );
			break;			
		case REAL:
			variable = new DCPRealVariable(0, (Float)value);
			break;
		case LREAL:
			variable = new DCPLRealVariable(0, (Double)value);
			break;		
		// An unhandled type leaves variable null, so nothing is added to the list.
		default:
			log.error("Type "+ variableType + " noit implemented");
			break;
		}
		
		if (variable != null) {
			variables.add(variable);
		}
	}
	
	@Override
	protected byte[] rangeCheck(byte[] value) {
		return value;
	}
	
	/**
	 * Raw form only: a 4-byte length followed by the stored bytes, the layout that the STRUCT
	 * branch of the base factory reads back.
	 */
	@Override
	public byte[] variableDataToByte() {
		final ByteBuffer result = new ByteBuffer();
		result.append(ByteConverter.intToByteArray(value.length));
		result.append(value);
		return result.getBytes(0, result.length());
	}

	/**
	 * Raw form dumps the bytes as hex. List form prints one line per member, with blobs in hex and
	 * strings preceded by their length.
	 */
	@Override
	public String toString() {

			final StringBuilder result = new StringBuilder();
		
			if (value != null) {
				final String dumpValue = byte2String(value);
				result.append("Parameter ").append(getParameterID()).append(" [").append(getVariableType().toString()).append("] (size=").append(value.length).append(") = \n").append(dumpValue);
			}else{
				result.append("Parameter ").append(getParameterID()).append(" [STRUCT] =");
				for (DCPVariable<?> variable : variables) {
					result.append("\n\t\t\t\t[");
					result.append(variable.getVariableType());
					result.append("] = ");
					if (variable instanceof DCPBLOBVariable) {
						final DCPBLOBVariable dcpblobVariable = ((DCPBLOBVariable)variable);
						result.append(byte2String(dcpblobVariable.getValue()));
					} else if (variable instanceof DCPStringVariable){
						final String valueString = (String)variable.getValue();
						result.append("(size="+valueString.length()+") "+valueString);
					}else {
						result.append(variable.getValue());	
					}
				}
			}
		
	    return result.toString();
	}
	

	/**
	 * The base hash times 31, so it changes with exactly the fields the base class hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result ;
		return result;
	}

	/**
	 * Equality rests only on the raw bytes, compared one by one; the parameter ID is not compared,
	 * and a struct in list form (value null) equals only itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (getClass() != obj.getClass())
			return false;
		final DCPStructVariable other = (DCPStructVariable) obj;
		if (value == null) {
			return false;
		} else if (other.value == null) {
			return false;
		} else {
			if (value.length != other.value.length) {
				return false;
			}else{
				for (int i = 0; i < value.length; i++) {
					if (value[i] != other.value[i]) {
						return false;
					}	
				}
			}
		}
		
		return true;
	}

	/**
	 * creates DCPVariables out of raw bytes out of the value byte array of struct. The Struct in the value byte array is a beckhoff structure. Because of this there is no information of the datatypes in the value byte array. <br>
	 * The information how the struct is built (types, sizes) is inside the dcpStructContext.
	 * 
	 * @param dcpStructContext 
	 * @return the DCPVariables read from the struct; empty if the struct size does not match the context
	 */
	public List<DCPVariable<?>> getDCPVariablesOutOfStruct(List<DCPStructTriple> dcpStructContext) {
		List<DCPVariable<?>> result = new ArrayList<DCPVariable<?>>();
												
		// Decoding runs only for type STRUCT and only when the layout's total size equals the byte
		// count; otherwise the list comes back empty. Example: a layout of BOOL, INT and STRING of
		// size 5 needs 1 + 2 + 6 = 9 bytes.
		if (variableType == DCPVariableType.STRUCT) {
			final int calculateStructSize = calculateStructSize(dcpStructContext);
			if (calculateStructSize == value.length) {
				// Local cursor, separate from the offset field that getVariable uses; each
				// getBytesForType call returns the position just after its field.
				Integer offset = 0;
				for ( DCPStructTriple dcpStructTriple : dcpStructContext) {
					ByteBuffer byteBuffer = null;
					final Pair<ByteBuffer, Integer> bytesForType = getBytesForType(dcpStructTriple, value, offset);
					byteBuffer = bytesForType.getFirst();
					offset = bytesForType.getSecond();
					final DCPVariable<?> readDcpVariable = createDCPVariableFromBytes(byteBuffer, dcpStructTriple.getParameterID(), dcpStructTriple.getDcpType());
					result.add(readDcpVariable);
				}
			} else {
				log.warn("Invalid Beckhoff structure with ID '"+getParameterID()+"'. Different struct sizes. Expected size: '"+calculateStructSize+"' bytes but was size: '"+value.length+"' bytes.");
			}
		}
		return result;
	}
		
	/**
	 * Cursor for getVariable, shared by successive calls and never reset, so fields must be
	 * requested in their order within the struct.
	 */
	Integer offset = 0;
	/**
	 * With size 0, a STRING reads only its one terminator byte and a BLOB reads nothing.
	 */
	public  DCPVariable<?> getVariable(DCPVariableType variableType){
		return getVariable(variableType, 0);
	}
	
	public  DCPVariable<?> getVariable(DCPVariableType variableType, int size) {
		ByteBuffer byteBuffer = null;
		final DCPStructTriple dcpStructTriple = new DCPStructTriple(0, variableType, size);
		final Pair<ByteBuffer, Integer> bytesForType = getBytesForType(dcpStructTriple, value, offset);
		byteBuffer = bytesForType.getFirst();
		offset = bytesForType.getSecond();
		final DCPVariable<?> readDcpVariable = createDCPVariableFromBytes(byteBuffer, dcpStructTriple.getParameterID(), dcpStructTriple.getDcpType());
		return readDcpVariable;
	}

	/**
	 * Cuts the field at offset out of byteBuff and returns it with the offset just after it. BOOL
	 * and BYTE take one byte, INT, WORD, DINT, DWORD, REAL and LREAL are byte-reversed, and
	 * TIMESTAMP is copied as is. If variableType is not STRUCT, or the type is unhandled, the
	 * buffer is null and the offset is unchanged.
	 */
	private Pair<ByteBuffer, Integer> getBytesForType( DCPStructTriple dcpStructTriple,byte[] byteBuff, int offset) {
		final Pair<ByteBuffer, Integer> pair = new Pair<ByteBuffer, Integer>();
		ByteBuffer result = null;
		
			
		if (variableType == DCPVariableType.STRUCT) {
			
			final DCPVariableType dcpType = dcpStructTriple.getDcpType();
			switch (dcpType) {
			case BOOL:
			case BYTE:
				result = new ByteBuffer( byteBuff[offset++]);
				break;
			case INT:
			case WORD:
				result = new ByteBuffer( copyBytesToANewByteArrayAndChangeByteOrder(byteBuff, offset, 2) );
				offset+=2;
				break;					
			case DINT:
			case DWORD:
			case REAL:
				result = new ByteBuffer(copyBytesToANewByteArrayAndChangeByteOrder(byteBuff, offset, 4));
				offset+=4;
				break;
			case TIMESTAMP:
				result = new ByteBuffer(copyBytesToANewByteArray(byteBuff, offset, 8));
				offset+=8;
				break;
			case STRING:
				// A string field takes size + 1 bytes, and its length is the index of the first
				// zero byte. E.g. size 5 with bytes 'H','I',0,… gives length 2, and the result is
				// a 4-byte length 2 followed by those two bytes.
				final byte[] stringAsByte = copyBytesToANewByteArray(byteBuff, offset, dcpStructTriple.getSize()+1);
				offset += dcpStructTriple.getSize() +1;
				final int stringLengh = getStringLengh(stringAsByte );
				final byte[] stringLengthAsByte = ByteConverter.intToByteArray(stringLengh);
				final byte[] newStringAsByte = copyTowByteArraysToOne(stringLengthAsByte, 4, stringAsByte, stringLengh);
				result = new ByteBuffer(newStringAsByte);
				
				break;
			case BLOB:
				final byte[] blob = copyBytesToANewByteArray(byteBuff, offset, dcpStructTriple.getSize());
				offset += dcpStructTriple.getSize() ;
				// A blob uses its full declared size as its length prefix, with no search for a
				// terminator.
				final byte[] blobSizeAsByte = ByteConverter.intToByteArray(dcpStructTriple.getSize());
				final byte[] newBlobAsByte = copyTowByteArraysToOne(blobSizeAsByte, 4, blob, dcpStructTriple.getSize());
				result = new ByteBuffer(newBlobAsByte);
				break;	
			case LREAL:
				result = new ByteBuffer(copyBytesToANewByteArrayAndChangeByteOrder(byteBuff, offset, 8));
				offset+=8;
				break;
			default:
				log.warn("Invalid Beckhoff structure with ID '"+getParameterID()+"'. Unhandled typ '" + dcpType + "'.");
				break;
			}

		}
		
		pair.setFirst(result);
		pair.setSecond(offset);
		
		return pair;
	}
	
	private byte[] copyBytesToANewByteArray(byte[] buff, int srcPos, int count) {
		final byte[] b = new byte[count];
        System.arraycopy(buff, srcPos ,b, 0, count );
        return b;
	}
	
	private byte[] copyBytesToANewByteArrayAndChangeByteOrder(byte[] buff, int srcPos, int count) {
        byte[] b = new byte[count];
        System.arraycopy(buff, srcPos ,b, 0, count );
        return changeByteOrder(b, count);
	}
	
	private byte[] copyTowByteArraysToOne(byte[] firstByteArray, int firstByteArrayLengh ,byte[] secondByteArray, int secondByteArrayLengh ) {
		byte[] result = new byte[secondByteArrayLengh+firstByteArrayLengh];

		System.arraycopy(firstByteArray , 0, result ,0,firstByteArrayLengh);
		System.arraycopy(secondByteArray, 0 ,result, firstByteArrayLengh ,secondByteArrayLengh);
		
		return result;
	}
	
	/**
	 * Returns a reversed copy; count must equal bytes.length, as it does in every call here.
	 */
	private byte[] changeByteOrder(byte[] bytes, int count) {
		byte[] result = new byte[count];
		for (int i = 0; i < bytes.length; i++) {
			result[i] = bytes[bytes.length-1-i];	
		}
		return result;
	}
	
	/**
	 * Index of the first zero byte. With no zero byte the result is 0, so an unterminated field
	 * decodes as an empty string.
	 */
	private int getStringLengh(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == 0) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Sums the widths that getBytesForType consumes. An unhandled type returns -1, which never
	 * equals an array length, so decoding is skipped.
	 */
	private int calculateStructSize(List<DCPStructTriple> dcpStructContext) {
		int result = 0 ;
		if (variableType == DCPVariableType.STRUCT) {
			for ( DCPStructTriple dcpStructTriple : dcpStructContext) {
				final DCPVariableType dcpType = dcpStructTriple.getDcpType();
				switch (dcpType) {
				case BOOL:
				case BYTE:
					result++;
					break;
				case INT:
				case WORD:
					result +=2;
					break;					
				case DINT:
				case DWORD:
				case REAL:
					result +=4;
					break;
				case TIMESTAMP:
				case LREAL:
					result +=8;
					break;
				case STRING:
					result += dcpStructTriple.getSize() +1;
					break;
				case BLOB:
					result += dcpStructTriple.getSize() ;
					break;	
				default:
					log.warn("Invalid Beckhoff structure with ID '"+getParameterID()+"'. Unhandled typ '" + dcpType + "'.");
					return -1;
				}
			}
		}
		return result;
	}


	/**
	 * Beckhoff example: 6 data bytes become 3, namely bytes 4 and 5 followed by a zero byte,
	 * because the new array is one byte longer than what is copied. Every other PLC type returns
	 * the data bytes unchanged.
	 */
	private byte[] getStringBytesForPLC(DCPStringVariable stringVariable, DCPPLCType plcType) {
		byte[] result = null;
		final byte[] dataBytes = stringVariable.variableDataToByte();
		
		switch (plcType) {
		case Undefined:
			log.warn("No PLCType is set for struct");
			result = dataBytes;			
			break;
		case NoPLC:
			log.warn("Not implemented yet");
			result = dataBytes;
			break;		
		case Beckhoff:
			// drop the 4 byte length prefix, keep one trailing zero byte as terminator
			result = new byte[dataBytes.length-3];
			System.arraycopy(dataBytes, 4, result, 0, dataBytes.length-4);
			break;
		case Siemens:
			log.warn("Not implemented yet");
			result = dataBytes;
			break;

		default:
			log.error("No P3M0-Message send from PLC, so no PLCType is set!");
			result = dataBytes;
		}
		return result;
	}
	
	
	/**
	 * Builds the bytes of this struct for the given PLC type; contained variables are written one after another, strings are handled per PLC type
	 */
	public byte[] getVariableBytes(DCPPLCType plcType) {
	
		// Raw form uses the base layout. In list form, blobs, dates and lists are written
		// unchanged, and other values are byte-reversed when longer than one byte, mirroring the
		// reversal in getBytesForType.
		if (value != null) {
			return super.getVariableBytes();
		} else {
			final ByteBuffer content = new ByteBuffer();
			for (DCPVariable<?> variable : variables) {
				if (variable instanceof DCPStringVariable) {
					content.append(getStringBytesForPLC(((DCPStringVariable) variable), plcType));
				} else if((variable instanceof DCPBLOBVariable) || (variable instanceof DCPDateVariable) || (variable instanceof DCPListVariable)) {
					content.append(variable.variableDataToByte());
					
				} else {
					byte[] con = variable.variableDataToByte();
					if (con.length > 1) {
						con = changeByteOrder(con, con.length);
					}
					
					content.append(con);
				}
			}	
			
			final ByteBuffer header = new ByteBuffer();
			
			// Header is the 4-byte ID, the STRUCT type ID and the content length, the same order
			// as the raw form, so both forms decode alike.
			header.append(ByteConverter.dwordToByteArray(parameterID));
			header.append(DCPVariableType.STRUCT.getDcpTypeId());
			header.append(ByteConverter.intToByteArray(content.length()));
			
			header.append(content.getBytes(0, content.length()));
			
			final byte[] result = header.getBytes(0, header.length());
			
			return result;
			
		}
	}
}
