package de.melletor.eiframe.common.type;

import javax.xml.bind.annotation.XmlEnum;

/**
 * Enum for the Description of the Layer Type
 */

@XmlEnum
public enum ELayerType 
{
	/**
	 * With no XmlEnumValue, JAXB uses the constant names themselves.
	 */
	UNDEFINED       ,
	COMMUNICATION   ,
	SESSION         ,
	PRESENTATION    ;
}
