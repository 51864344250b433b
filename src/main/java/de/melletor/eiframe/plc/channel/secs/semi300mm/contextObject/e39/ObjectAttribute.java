package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is for context object annotation
 * 
 * this annotation can only annotate field attribute in the context object
 * 
 * attributeName is the name of the attribute in the object model
 * 
 * e5Type is the value class corresponding to this attribute
 * 
 * e5Format is the corresponding SECS-II type for this attribute
 * 
 * isWriteable is to determine this attribute can be read and be write
 * 
 * if an attribute is an e5SpecialAttribute, then:
 *      there will be two methods for this e5SpecialAttribute needed to implement it in the context object:
 *          getE5..() and setE5..()
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ObjectAttribute {
	AttributeName attributeName();

	Class<?> e5Type();

	String e5Format();

	boolean isWriteable() default false;

	/**
	 * Attributes are mandatory and read-only unless the annotation says otherwise.
	 */
	boolean isMandatory() default true;

	/**
	 * When true, the context object must declare getE5<name>() and setE5<name>(DataItem).
	 * ObjectAttributeMap looks these up by name, so renaming the attribute means renaming both
	 * methods.
	 */
	boolean isE5SpecialAttribute() default false;
}
