package de.melletor.eiframe.plc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method marker keyed by a raw long package ID, kept at runtime so reflection can read it.
 */
@Target(value=ElementType.METHOD)
@Retention(value=RetentionPolicy.RUNTIME)
public @interface DCPPackageHandler {

	/**
	 *  Any method with this annotation will get invoked when a DCP Message of the type {packageType} is received
	 *@return returns the packageID
	 */
	long packageID();
}
