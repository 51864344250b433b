/*
 * The formats a variable can take (boolean, numeric, string, double, long and date), bound to XML
 * by JAXB with each value written as its constant name.
 */
package de.melletor.eiframe.common.type;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlRootElement
@XmlEnum(String.class)
public enum VariableFormatType
{
   @XmlEnumValue("BOOL")          BOOL,
   @XmlEnumValue("NUMERIC")       NUMERIC,
   @XmlEnumValue("STRING")        STRING,
   @XmlEnumValue("DOUBLE")        DOUBLE,
   @XmlEnumValue("LONG")          LONG,
   @XmlEnumValue("DATE")          DATE


}
