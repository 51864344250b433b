/*
 * Pairs the name an attribute has in the object model with the name of the field that holds it in
 * a context object. It also carries the mandatory, writeable, format and special flags that match
 * the ObjectAttribute elements. For special attributes, generateE5SpecialMethod looks up the
 * accessor pair once, and the Method objects are then read through getE5GetMethod and
 * getE5SetMethod.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.AbstractContextObject;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;

import java.lang.reflect.Method;

/**
 * This class make a map from the declared field attribute in the annotation class to the field attribute in the real context object
 */
public class ObjectAttributeMap {
	private String annoAttributeName;
	private String realAttributeName;
	private boolean mandatory = true;
	private boolean writeable = false;
	private String e5Format = "";
	private boolean e5SpecialAttribute = false;
	/**
	 * Both stay null until generateE5SpecialMethod succeeds.
	 */
	private Method e5GetMethod = null;
	private Method e5SetMethod = null;

	public ObjectAttributeMap(String annoAttributeName, String realAttributeName) {
		this.annoAttributeName = annoAttributeName;
		this.realAttributeName = realAttributeName;
	}

	public String getAnnoAttributeName() {
		return annoAttributeName;
	}

	public void setAnnoAttributeName(String annoAttributeName) {
		this.annoAttributeName = annoAttributeName;
	}

	public String getRealAttributeName() {
		return realAttributeName;
	}

	public void setRealAttributeName(String realAttributeName) {
		this.realAttributeName = realAttributeName;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isWriteable() {
		return writeable;
	}

	public void setWriteable(boolean writeable) {
		this.writeable = writeable;
	}

	public String getE5Format() {
		return e5Format;
	}

	public void setE5Format(String e5Format) {
		this.e5Format = e5Format;
	}

	public boolean isE5SpecialAttribute() {
		return e5SpecialAttribute;
	}

	public void setE5SpecialAttribute(boolean e5SpecialAttribute) {
		this.e5SpecialAttribute = e5SpecialAttribute;
	}

	public Method getE5GetMethod() {
		return e5GetMethod;
	}

	public Method getE5SetMethod() {
		return e5SetMethod;
	}

	/**
	 * Looks the accessors up on the given class only, through getDeclaredMethod, so private ones
	 * are found and inherited ones are not. For example, annoAttributeName PRRecipeMethod on
	 * ProcessJob gives getE5PRRecipeMethod() and setE5PRRecipeMethod(DataItem). A missing method
	 * throws NoSuchMethodException; if only the setter is missing, the getter is already stored.
	 */
	public void generateE5SpecialMethod(Class<? extends AbstractContextObject> clazz) throws SecurityException, NoSuchMethodException {
		this.e5GetMethod = clazz.getDeclaredMethod("getE5" + annoAttributeName);
		this.e5SetMethod = clazz.getDeclaredMethod("setE5" + annoAttributeName, new Class[] { DataItem.class });
	}

	@Override
	public String toString() {
		return "\n\tAnnotationAttributeName: " + annoAttributeName + "; RealAttributeName: " + realAttributeName + "\n\tMandatory: " + mandatory
			+ "; ReadAndWritable: " + writeable + "; e5Format: " + e5Format + "\n\tE5GetMethod: " + e5GetMethod + "\n\tE5SetMethod: " + e5SetMethod;
	}
}
