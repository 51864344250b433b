/*
 * Lists the kinds of context a piece of data can belong to, such as lot, substrate, recipe, port
 * or state. The JAXB annotations bind the enum to XML as a string. Each XmlEnumValue is the same
 * as its constant's name, so the XML text matches the Java names exactly, including case.
 */
package de.melletor.eiframe.common.type;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlRootElement
@XmlEnum(String.class)
public enum ContextType
{
   @XmlEnumValue("NONE")             NONE, 
   @XmlEnumValue("CLOCK")            CLOCK,
   @XmlEnumValue("CONTAINER")        CONTAINER,
   @XmlEnumValue("INSPECTIONRESULT") INSPECTIONRESULT,
   @XmlEnumValue("JOB")              JOB,
   @XmlEnumValue("LOCATION")         LOCATION,
   @XmlEnumValue("LOT")              LOT,
   @XmlEnumValue("PRODUCT")          PRODUCT,
   @XmlEnumValue("RECIPE")           RECIPE,
   @XmlEnumValue("SLOT")             SLOT,
   @XmlEnumValue("STEP")             STEP,
   @XmlEnumValue("SUBSTRATE")        SUBSTRATE,
   @XmlEnumValue("PORT")             PORT,
   @XmlEnumValue("RESOURCE")         RESOURCE,
   @XmlEnumValue("STATE")            STATE

}
