/*
 * Destinations for data, bound to XML by JAXB with each value spelled exactly like its constant.
 */
package de.melletor.eiframe.common.type;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlRootElement
@XmlEnum(String.class)
public enum DataSinkType
{
   @XmlEnumValue("NONE") NONE, 
   @XmlEnumValue("PCS") PCS,
   @XmlEnumValue("TRACKING") TRACKING
   
}
