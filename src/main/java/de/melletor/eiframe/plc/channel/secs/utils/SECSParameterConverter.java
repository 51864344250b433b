/*
 * Maps a DCP variable type to the SECS-II item format used to encode it, through one static
 * switch. Unsigned widths map to U1, U2 and U4, signed ones to I2 and I4, and floats to F4 and F8.
 * Text and timestamps both go out as ASCII. STRUCT and any type without a case give null, so
 * callers must check the result.
 */
package de.melletor.eiframe.plc.channel.secs.utils;

import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.inframe.secs.secs2.data_structures.E5ItemFormat;

/**
 * Converts certain format types
 *
 */
public class SECSParameterConverter {

    /**
     * Converts a DCPVariableType to an E5ItemFormat
     * @param dcpVariableType DCPVariableType to be converted
     * @return The corresponding E5ItemFormat, null if there is none
     */
    public static E5ItemFormat dcpTypeToSECSItemFormat(DCPVariableType dcpVariableType) {
        E5ItemFormat result = null;

        // A null dcpVariableType throws NullPointerException here, because a switch on an enum
        // dereferences it.
        switch (dcpVariableType) {
            case BLOB:
                result = E5ItemFormat.Binary;
                break;
            case BOOL:
                result = E5ItemFormat.Boolean;
                break;
            case BYTE:
                result = E5ItemFormat.U1;
                break;
            case WORD:
                result = E5ItemFormat.U2;
                break;
            case DWORD:
                result = E5ItemFormat.U4;
                break;
            case INT:
                result = E5ItemFormat.I2;
                break;
            case DINT:
                result = E5ItemFormat.I4;
                break;
            case REAL:
                result = E5ItemFormat.F4;
                break;
            case LREAL:
                result = E5ItemFormat.F8;
                break;
            case STRING:
                result = E5ItemFormat.ASCII;
                break;
            // TIMESTAMP shares the ASCII format with STRING, so a timestamp is carried as text.
            case TIMESTAMP:
                result = E5ItemFormat.ASCII;
                break;
            case LIST:
                result = E5ItemFormat.List;
                break;
            // STRUCT has no matching item format and returns null, the same as a type that falls
            // to default.
            case STRUCT:
                result = null;
                break;
            default:
                break;
        }

        return result;
    }

}
