/*
 * Empty marker interface with no methods; the shown code never references it.
 */
package de.melletor.eiframe.plc.annotation;

public interface IPackageID {
	
}
