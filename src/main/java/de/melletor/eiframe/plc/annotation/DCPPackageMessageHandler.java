package de.melletor.eiframe.plc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method marker pairing a raw long package ID with an int message ID, kept at runtime so
 * reflection can read both values.
 */
@Target(value=ElementType.METHOD)
@Retention(value=RetentionPolicy.RUNTIME)
public @interface DCPPackageMessageHandler {

	/**
	 *  Any method with this annotation will get invoked when a DCP Message of the type {packageType} and messagenamed messageType is received
	 *@return returns the packageID
	 */
	public abstract long packageID();
	
	/**
	 *  Any method with this annotation will get invoked when a DCP Message of the type {packageType} and messagenamed messageType is received
	 *@return returns the messageID
	 */
	public abstract int messageID();
}
