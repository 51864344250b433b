package de.melletor.eiframe.util.bitsandbytes;

import org.apache.log4j.Logger;

/**
 * Growable byte store. Every append or removal allocates a new array, and all public methods lock
 * on the instance.
 */
public class ByteBuffer {

	/** standard log4j logger */
	Logger log=Logger.getLogger(ByteBuffer.class);
	
	// TODO: check order of bytes in TCPIP stack. buffer is filled as-is in append(), but there might be a problem related to endianness ...
	
	/** buffer containing the bytes being read from the TCP stack */
	byte[] buffer=null;

	/** I am the standard constructor */
	public ByteBuffer() {
		buffer = new byte[0];
		log=Logger.getLogger(ByteBuffer.class);
	}
	
	/** I am a constructor intializing the receive buffer */
	public ByteBuffer(byte[] pSource) {
		// The given array is kept as is, not copied, until the first append or getBytes replaces
		// it.
		buffer = pSource;
		log=Logger.getLogger(ByteBuffer.class);
	}

	/** I am a constructor intializing the receive buffer */
	public ByteBuffer(byte pSource) {
		buffer = new byte[1];
		buffer[0] = pSource;
		log=Logger.getLogger(ByteBuffer.class);
	}

	
	/** append new data received from the TCP stack to the buffer */
	public synchronized void append(byte data) {
		byte[] lTemp = new byte[1];
		lTemp[0] = data;
		this.append(lTemp);
		if(log.isDebugEnabled()) {
			log.debug(String.format("appended %02x to buffer ", data)+this);
		}
	}
	
	/** append new data received from the TCP stack to the buffer */
	public synchronized void append(byte[] data) {
		//	move bytes in TCP receive buffer
		buffer = bufferMove(buffer, data);
		if(log.isTraceEnabled()) {
			// The Exception is never thrown. It only adds the caller's stack trace to the trace
			// output.
			log.trace(HexDump.dumpHexDataAsString(data, "appended " + data.length + " bytes to buffer "+this+". buffer is now:"), new Exception("stack catcher"));
		}
		else if(log.isDebugEnabled()) {
			log.debug(HexDump.dumpHexDataAsString(data, "appended " + data.length + " bytes to buffer"));
		}

	}

	/** I return a byte array containing the bytes in the first argument followed by the bytes in the second argument */
	private synchronized byte[] bufferMove(byte[] pBufferThatHasBeenRead, byte[] pBufferToAppend) {
		// Copies the whole buffer on each append, so cost grows with buffer length.
		byte[] lResult = new byte[pBufferThatHasBeenRead.length+pBufferToAppend.length];
		System.arraycopy(pBufferThatHasBeenRead, 0, lResult, 0, pBufferThatHasBeenRead.length);
		System.arraycopy(pBufferToAppend, 0, lResult, pBufferThatHasBeenRead.length, pBufferToAppend.length);
		return lResult;
	}	

	/** I compare two byte arrays. They have to have the same length to be equal. */
	private synchronized boolean compare(byte[] pBuffer1, byte[] pBuffer2) {
		boolean lSucceed = true;
		if(pBuffer1.length!=pBuffer2.length){
			lSucceed = false;
			return lSucceed;
		}
		for(int i=0; i<pBuffer1.length; i++){
			if(pBuffer1[i]!=pBuffer2[i]){
				lSucceed = false;
				break;
			}
		}
		return lSucceed;
	}

	/** find the position of a given byte[] in the Buffer
	 * @param pCriteria the byte[] to be found in the buffer
	 */
	public synchronized int find(byte[] pCriteria){
	    if(log.isDebugEnabled()) {
		    log.debug(HexDump.dumpHexDataAsString(pCriteria, "try to find in buffer"));
		    log.debug(HexDump.dumpHexDataAsString(buffer, "in Buffer"));
	    }

		// Returns the index of the first match, or -1.
		int lReturn=-1;
		//  reference buffer
		byte[] lReference = new byte[pCriteria.length];
		// Checks buffer.length - pCriteria.length + 1 start positions. For a 10-byte buffer and a
		// 3-byte pattern, that is 0..7. A pattern longer than the buffer gives no iterations. An
		// empty pattern matches at 0.
		for(int i=0; i<buffer.length-pCriteria.length+1; i++){
			System.arraycopy(buffer, i, lReference, 0, pCriteria.length);
			if(compare(lReference, pCriteria)){
				// message found
				lReturn = i;
				break;
			}
		}
		return lReturn;
	}
	
	/**
	 * returns Bytes from buffer and removes them from the buffer.
	 */
	public synchronized byte[] getBytes(int pPositon, int pCount){
		byte[] lTemp = null;
		byte[] lReturn = new byte[0];

		if(buffer==null) {
			log.error("TCP Receive ByteBuffer not correctly initialized!");
			return lReturn;
		}

		// Example: a 10-byte buffer with position 2 and count 3 returns bytes 2..4 and keeps 0..1
		// followed by 5..9, 7 bytes in all. Invalid ranges return an empty array and leave the
		// buffer unchanged.
		if(pPositon+pCount<=buffer.length){
			if(pPositon>=0 && pCount>0){
				lReturn = new byte[pCount];
				System.arraycopy(buffer, pPositon, lReturn, 0, pCount);
				lTemp=new byte[buffer.length-pCount]; 
				System.arraycopy(buffer, 0, lTemp, 0, pPositon);
				System.arraycopy(buffer, pPositon+pCount, lTemp, pPositon, buffer.length-(pPositon+pCount));
				// TODO: check if new data can be written to this buffer during this copy operations by another thread (INTERRUPT?)
				// delete relevant data from receive buffer
				buffer = lTemp;
				lTemp = null;
			} else log.debug("getBytes() for buffer " + this + " called with invalid parameters: Start must be >= 0 but is : "+pPositon+". Count has to be > 0 but is : "+pCount);
		} else log.debug("Failed to get " + pCount + " bytes from buffer " + this + " starting at position "+pPositon + ". Buffer does not contain enough elements! Buffer size = "+buffer.length + ", buffer size from starting position = "+ (buffer.length - pPositon));
		
		if(log.isTraceEnabled()) {
			log.trace("read "+lReturn.length+" byte(s) from buffer. buffer size is now "+buffer.length);
			log.trace(HexDump.dumpHexDataAsString(lReturn, "read bytes"));
			log.trace(HexDump.dumpHexDataAsString(buffer, "remaining buffer:"), new Exception("stack catcher"));
		}
		else if(log.isDebugEnabled()) {
			log.debug("read "+lReturn.length+" byte(s) from buffer. buffer size is now "+buffer.length);
			log.debug(HexDump.dumpHexDataAsString(lReturn, ""));
		}
		return lReturn;
	}

	/** I return the number of bytes in this buffer */
	public synchronized int length() {
		return buffer.length;
	}

	/** I copy *count* data elements from *start* into a new byte array and return that array. But unlike getBytes(), I do not change anything in the buffer array. 
	 * @param pStart starting position of data copying
	 * @param pCount length of data array
	 */
	public synchronized byte[] peek(int pStart, int pCount) {
		byte[] lReturn = new byte[0];
		// The upper bound is not checked here. System.arraycopy throws IndexOutOfBoundsException
		// when pStart + pCount exceeds length().
		if(pStart>=0 && pCount>0) {
			lReturn = new byte[pCount];
			System.arraycopy(buffer, pStart, lReturn, 0, pCount);
		}
		
		return lReturn;
	}

	/** I return the bytes in this buffer in hex */
	public synchronized String toString() {
		return HexDump.dumpHexDataAsString(buffer, "");
	}
	
}
