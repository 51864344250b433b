package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.exception;

/**
 * if object does not exist
 */
public class ObjectDoesNotExistException extends Exception 
{
	/**
	 * Exceptions are Serializable, and a fixed ID keeps the serialized form stable across
	 * recompiles.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * generates a new ObjectDoesNotExistException. This exception can be thrown, e.g., if a controlJob does not exist,
	 * when querying the context store.
	 * @param message description why an exception is thrown.
	 */
	public ObjectDoesNotExistException(String message)
	{
		super(message);
	}
}
