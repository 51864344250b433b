/*
 * Enumerates the SECS data item categories a Variable can be tagged with; Variable uses DVVAL
 * unless configured otherwise.
 */
package de.melletor.eiframe.plc.configuration.plc;

import javax.xml.bind.annotation.XmlEnum;

/***************************************************************************
 * SECS Types for Variable
 **************************************************************************/
@XmlEnum(String.class)
public enum SECSDataItemType
{
	DVVAL, SV, ECV;
}
