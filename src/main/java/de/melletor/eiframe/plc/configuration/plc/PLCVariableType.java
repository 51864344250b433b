/*
 * Enumerates the PLC data types a configured variable can have; PLCConfigurationHelper upper-cases
 * these constant names to find the matching DCP type.
 */
package de.melletor.eiframe.plc.configuration.plc;

import javax.xml.bind.annotation.XmlEnum;

/*******************************************************************************
* PLC Variable Types
*******************************************************************************/
@XmlEnum(String.class)
public enum PLCVariableType
{
	Bool, Byte, Int, Word, DInt, DWord, Real, LReal, String, Blob, Timestamp, List, Struct
}
