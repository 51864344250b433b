/*
 * Categories of values (process, measurement, machine, parameter and context) plus NONE. JAXB
 * writes each one as the string in its XmlEnumValue, which is the same as the constant name.
 */
package de.melletor.eiframe.common.type;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlRootElement
@XmlEnum(String.class)
public enum DataType
{
   @XmlEnumValue("PROCESS_VALUE")   PROCESS_VALUE,
   @XmlEnumValue("MEASURE_VALUE")   MEASURE_VALUE,
   @XmlEnumValue("MACHINE_VALUE")   MACHINE_VALUE,
   @XmlEnumValue("PARAMETER_VALUE") PARAMETER_VALUE,
   @XmlEnumValue("CONTEXT_VALUE")   CONTEXT_VALUE,
   @XmlEnumValue("NONE")            NONE
   


}
