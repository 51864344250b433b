package de.melletor.eiframe.plc.annotation;

import de.melletor.eiframe.session.dcp.DCPMessageID;
import de.melletor.eiframe.session.dcp.DCPPackageID;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Any method annotated with this annotation is beeing called when the messagehandler receives a message from the according 
 * packageID and messageID
 * 
 *
 */
@Target(value=ElementType.METHOD)
@Retention(value=RetentionPolicy.RUNTIME)
public @interface DCPPMHandler {

	/**
	 *  Any method with this annotation will get invoked when a DCP Message of the type {packageType} is received
	 *@return returns the packageID
	 */
	public DCPPackageID packageID();
	
	/**
	 *  Any method with this annotation will get invoked when a DCP Message of the type {packageType} is received
	 *@return returns the messageID
	 */
	public DCPMessageID messageID();
}
