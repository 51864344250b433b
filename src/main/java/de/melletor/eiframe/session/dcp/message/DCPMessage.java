package de.melletor.eiframe.session.dcp.message;

import de.melletor.eiframe.layer.AbstractMessage;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.parameter.DCPStructVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.eiframe.session.dcp.type.DCPPLCType;
import de.melletor.eiframe.util.bitsandbytes.ByteConverter;
import de.melletor.eiframe.util.bitsandbytes.HexDump;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Class to model public messages.
 * 
 *
 */
public abstract class DCPMessage extends AbstractMessage<List<DCPVariable<?>>> 
{
	private static final long serialVersionUID = 1L;
	
	protected final byte BLOCK_LENGTH_SIZE = 4;
	protected int blockLength = BLOCK_LENGTH_SIZE;
	private DCPPackageID packageID = DCPPackageID.Zero;
	private long messageID = 0;
	private int sourceID = 0;
	private int destinationID = 0;
	private int version = 0; // Application version
	/**
	 * Stays -1 until getMessageBytes or getMessageFromBytes sets it.
	 */
	private int messageLength = -1;

	/** Variables mapped by their parameter ID. */
	private Map<Long, DCPVariable<?>> variableMap = null;

	protected static Logger log = Logger.getLogger(DCPMessage.class);
	protected String lineSeparator = System.getProperty("line.separator");

	/**
	 * Create PLC Message.
	 * 
	 * @param packageID package ID of this message
	 * @param messageID message ID of this message or 0 if unused
	 * @param variables body of this message or null if unused
	 */
	public DCPMessage(DCPPackageID packageID, long messageID, List<DCPVariable<?>> variables)
	{
		super(variables);
		
		setPackageID(packageID);
		setMessageID(messageID);

		// create variable map
		this.variableMap = new HashMap<Long, DCPVariable<?>>();
		// If two variables share a parameter ID, the later one wins. The map, getVariables and the
		// serialised entry count then hold only one of them.
		if(variables != null) {
			for (DCPVariable<?> dcpVariable : variables) {
				getVariableMap().put(dcpVariable.getParameterID(), dcpVariable);
			}
		}
	}
	
	/**
	 * Create PLC Message, version
	 * 
	 * @param appVersion version of the application to handle this message
	 * @param packageID package ID of this message
	 * @param messageID message ID of this message or 0 if unused
	 * @param dcpVariables body of this message or null if unused
	 */
	public DCPMessage(int appVersion, DCPPackageID packageID, long messageID, List<DCPVariable<?>> dcpVariables)
	{
		super(dcpVariables);
		
		setPackageID(packageID);
		setMessageID(messageID);
		setVersion(appVersion);

		// create variable map
		this.variableMap = new HashMap<Long, DCPVariable<?>>();
		if(dcpVariables != null) {
			for (DCPVariable<?> dcpVariable : dcpVariables) {
				getVariableMap().put(dcpVariable.getParameterID(), dcpVariable);
			}
		}
	}

	
	/** Set packageID. */
	public void setPackageID(DCPPackageID packageID)
	{
		this.packageID = packageID;
	}

	/** Return packageID. */
	public DCPPackageID getPackageID()
	{
		return this.packageID;
	}

	/** Set messageID.. */
	public void setMessageID(long messageID) 
	{
		this.messageID = messageID;
	}

	/** Return messageID. */
	public long getMessageID() 
	{
		return this.messageID;
	}

	/** Return the variable with the given ID or null if not included. */
	 public DCPVariable<?> getVariable(long variableID)  
	{
		DCPVariable<?> result = null;
		if(getVariableMap().containsKey(variableID)) {
			result = getVariableMap().get(variableID);
		}
		
		return result;
	}

	public Collection<DCPVariable<?>> getVariables()
	{
		// HashMap order, not the order of the constructor list. Serialised parameters follow this
		// order.
		return getVariableMap().values();
	}

	/** Return variable map. */
	public Map<Long, DCPVariable<?>> getVariableMap()
	{
		return this.variableMap;
	}
	
	/** Set sourceID. */
	public void setSourceID(int sourceID)
	{
		this.sourceID = sourceID;
	}
	
	public int getSourceID()
	{
		return this.sourceID;
	}
	
	/** Set destinationID. */
	public void setDestinationID(int destinationID)
	{
		this.destinationID = destinationID;
	}
	
	public int getDestinationID()
	{
		return this.destinationID;
	}
	
	/** Set version. */
	public void setVersion(int version)
	{
		this.version = version;
	}
	
	public int getVersion()
	{
		return this.version;
	}
	
	/**
	 * Gets the plc type.
	 *
	 * @return the plc type
	 */
	public DCPPLCType getPLCType() {
		DCPPLCType result = null;
		
		// Transform Integer value to byte array
	    byte[] versionAsByte = ByteBuffer.allocate(4).putInt(version).array();
	    
	    // PLC Type is in the second byte
	    result = DCPPLCType.getPLCTypeByID(versionAsByte[1]);
	    // An unknown ID maps to Undefined, so callers never get null.
	    if(result == null) {
	    	result = DCPPLCType.Undefined;
	    }
	    
		return result;
	}

	/** Overridden toString-method. */
	@
	Override
	public String toString()
	{
		// Hex form of the version. A negative version is sign-extended, so -1 prints as
		// ffffffffffffffff.
		String sVersion = Long.toHexString((long) getVersion());
		String msg = this.lineSeparator + "DCP Data Message P" + this.packageID + ",M" + this.messageID + " Version="
				+ sVersion + " SourceID=" + getSourceID() + " DestinationID=" + getDestinationID();
		for (DCPVariable<?> p : getVariables()) {
			msg += (this.lineSeparator + "\t" + p.toString());
		}
		return msg;
	}

	@Override
	public final String getMessageName()
	{
		// Final, so every subclass reports its own simple class name.
		return getClass().getSimpleName();
	}

	public byte[] getMessageBytes(DCPPLCType plcType)
	{
		byte[] result = null;
		
		de.melletor.eiframe.util.bitsandbytes.ByteBuffer outBytes = new de.melletor.eiframe.util.bitsandbytes.ByteBuffer();
		
		// 0..3 Version Application
		outBytes.append(ByteConverter.intToByteArray(getVersion()));
		// 4..5 short (SourceID) 2 bytes
		outBytes.append(ByteConverter.shortToByteArray(((short) getSourceID())));
		// 6..7 short (DestinationID) 2 bytes
		outBytes.append(ByteConverter.shortToByteArray(((short) getDestinationID())));

		// 8..9 all 256 different Package Types, identification (SU, DU etc) 2 bytes
		outBytes.append(ByteConverter.shortToByteArray(((short) getPackageID().getValue())));
		// 10..13 Unique ID for the package 4 bytes
		outBytes.append(ByteConverter.dwordToByteArray(getMessageID()));
		// 14..15 Amount of value entries
		Number bodyEntries = getVariables().size();
		// Each short cast keeps only the low 16 bits, so an entry count above 32767 is written as
		// a negative short.
		outBytes.append(ByteConverter.shortToByteArray(bodyEntries.shortValue()));

		// all parameters-----
		for (DCPVariable<?> variable : getVariables()) {
			// Struct layout depends on the PLC type. Other variables are serialised the same way
			// for every PLC.
			if(variable instanceof DCPStructVariable) {
				DCPStructVariable structVariable = (DCPStructVariable) variable;
				outBytes.append(structVariable.getVariableBytes(plcType));
			} else {
				outBytes.append(variable.getVariableBytes());				
			}
		}
		// ---
		result = outBytes.getBytes(0, outBytes.length());
		// This is the length of the latest serialisation, without any length prefix.
		messageLength = result.length;
		
		return result;
	}

	/**
	 * Create PLC Message from byte control
	 * if message cannot be decoded -> exception
	 * 
	 * @param rawData
	 * @return the decoded message
	 * @throws IllegalArgumentException
	 */
	public static DCPMessage getMessageFromBytes(byte[] rawData) throws IllegalArgumentException
	{
		DCPMessage result = null;

		de.melletor.eiframe.util.bitsandbytes.ByteBuffer messageBuffer = new de.melletor.eiframe.util.bitsandbytes.ByteBuffer();
		messageBuffer.append(rawData);
		
		// Dispatch uses the real array length, not the length prefix. Each getBytes(0, n) takes
		// the next n bytes from the front, which is why the field offsets below run 4 higher than
		// in getMessageBytes.
		final int requiredDataLength = rawData.length;
		
		// 0..3 Message Length
		byte[] messageLengthBytes = messageBuffer.getBytes(0, 4);
		
		// the total length tells link test (4 bytes), ack (8 bytes) and data messages apart
		switch (requiredDataLength) 
		{
		case 4:
			result = new DCPLinktestMessage();
			break;
		case 8: {
			// These are the 4 bytes after the length prefix: the length of the message being
			// acknowledged.
			byte[] innerBytes = messageBuffer.getBytes(0, 4);

			int innerLength = ByteConverter.byteArrayToInt(innerBytes);
			// An acknowledged length of 4 is the size of a link test, so this frame is a link test
			// reply.
			if (innerLength == 4) {
				result = new DCPLinkTestReplyMessage(innerLength);
			}
			else {
				result = new DCPAckMessage(innerLength);
			}
			break;
		}
		// Every length other than 4 and 8 is parsed as a data message.
		default: {
			// parse and create package:
			// 4..19 header
			byte[] headerBytes = messageBuffer.peek(0, 16);
			// 4..7 Version Application
			int appVersion = ByteConverter.byteArrayToInt(messageBuffer.getBytes(0, 4));
			// 8..9 short (SourceID) 2 bytes
			int sourceId = (int) ByteConverter.byteArrayToShort(messageBuffer.getBytes(0, 2));
			// 10..11 short (DestinationID) 2 bytes
			int destinationId = (int) ByteConverter.byteArrayToShort(messageBuffer.getBytes(0, 2));
			// 12..13 all 256 different Package Types, identification (SU, DU etc) 2 bytes
			int packageId = (int) ByteConverter.byteArrayToShort(messageBuffer.getBytes(0, 2));
			// 14..17 Unique ID for the package 4 bytes
			long messageId = (long) ByteConverter.byteArrayToInt(messageBuffer.getBytes(0, 4));

			if (log.isDebugEnabled())
				log.debug("Parsing header [" + byte2String(headerBytes)
								+ "]: appVersion=" + appVersion
								+ ", sourceId=" + sourceId
								+ ", destinationId=" + destinationId
								+ ". packaheId=" + packageId
								+ ", messageId=" + messageId);
			// 18..19 Amount of value entries
			int bodyEntries = (int) ByteConverter.byteArrayToShort(messageBuffer.getBytes(0, 2));
			// parameters
			List<DCPVariable<?>> foundVariables = parseEntries(messageBuffer, bodyEntries, rawData);
			result = new DCPDataMessage(appVersion, DCPPackageID.getDCPPackageID(packageId), messageId,
					foundVariables);
			result.setDestinationID(destinationId);
			result.setSourceID(sourceId);
			result.setVersion(appVersion);
		}
		}
		// This stores the prefix value as received. It is not checked against the real array
		// length.
		if (result != null)
			result.messageLength = ByteConverter.byteArrayToInt(messageLengthBytes);
		
		return result;
	}

	/** Parse byte buffer and create DCP Variables. */
	private static List<DCPVariable<?>> parseEntries(de.melletor.eiframe.util.bitsandbytes.ByteBuffer parameterBuffer,
			int numberOfEntriesFromHeader, byte[] rawData)
	{
		List<DCPVariable<?>> result = new ArrayList<DCPVariable<?>>();
		for (int i = 0; i < numberOfEntriesFromHeader; i++) {
			// peek reads the next entry's header without consuming it, so getBytes below can take
			// the whole entry.
			int numberOfUsefulDataBytes = DCPVariable.getNumberOfContentBytes(parameterBuffer.peek(0,
					parameterBuffer.length()));
			// 5 bytes variable header plus content
			int sizeOfEntry = 5 + numberOfUsefulDataBytes;
			// For example, 3 content bytes need 8 bytes left. Bytes left over after the last
			// declared entry are ignored.
			if(sizeOfEntry > parameterBuffer.length()) {
				throw new IllegalArgumentException(
						"Message content does not match message length in header! Message is not DCP compliant. Mismatch detected at parameter="
								+ i + " (expected bytes according to DCP varaiable header=" + sizeOfEntry
								+ ", available bytes=" + parameterBuffer.length() + ")");
			} else {
				byte[] entryBytes = parameterBuffer.getBytes(0, sizeOfEntry);

				final DCPVariable<?> createdVariable = DCPVariable.createDCPVariableFromBytes(entryBytes);
				if (log.isDebugEnabled())
					log.debug("Parsed raw bytes [" + HexDump.dumpHexDataAsString(entryBytes, null)
							+ "] -> " + createdVariable);
				result.add(createdVariable);
			}
		}
		return result;
	}
	
	
	/** Return bytes from Bytebuffer as a String. */
	protected static String byte2String(byte[] bytes)
	{
		String result = new String();
		for (Byte b : bytes) {
			// A negative byte prints as two hex digits (-1 gives "ff"). Every byte, including the
			// last, is followed by a space.
			result = result + String.format("%02x", b) + " ";
		}
		return result;
	}

	@
	Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + this.destinationID;
		result = prime * result + (int) (this.messageID ^ (this.messageID >>> 32));
		result = prime * result + this.packageID.getValue();
		result = prime * result + this.sourceID;
		// messageLength and blockLength are left out, so a message compares equal whether or not
		// it has been serialised.
		result = prime * result + ((this.variableMap == null) ? 0 : this.variableMap.hashCode());
		result = prime * result + this.version;
		return result;
	}

	@
	Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Only the exact class matches, so an ack never equals a link test reply, even with the
		// same fields.
		if (getClass() != obj.getClass())
			return false;
		DCPMessage other = (DCPMessage) obj;
		if (this.destinationID != other.destinationID)
			return false;
		if (this.messageID != other.messageID)
			return false;
		if (this.packageID != other.packageID)
			return false;
		if (this.sourceID != other.sourceID)
			return false;
		// Both constructors set the map, so it is never null here in this class.
		if (this.variableMap == null) {
			if (other.variableMap != null)
				return false;
		} else if (!this.variableMap.equals(other.variableMap))
			return false;
		if (this.version != other.version)
			return false;
		return true;
	}

}
