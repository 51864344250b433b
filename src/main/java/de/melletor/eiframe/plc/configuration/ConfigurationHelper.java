/*
 * Turns a configured string into a typed Java value for a PLC variable type. An empty string
 * becomes "0", or stays "" for String, before parsing, so numeric and boolean types get zero or
 * false. Byte and Int become Short, DInt and Word become Integer, DWord becomes Long, Real becomes
 * Float and LReal becomes Double. Blob, List and Timestamp ignore the text and return an empty
 * array, an empty list or the current time.
 */
package de.melletor.eiframe.plc.configuration;

import de.melletor.eiframe.plc.configuration.plc.PLCVariableType;

import java.util.ArrayList;
import java.util.Date;

public class ConfigurationHelper {

	public static Object getValueFromConfigVariable(String stringValue, PLCVariableType varType) {
		
		// stringValue must not be null, because isEmpty is called on it first.
		Object result = null;
		
		// if no value is set => provide simple default value for type
        if (stringValue.isEmpty()) {
        	// Example: "" with Bool becomes new Boolean("0"), which is false.
        	stringValue = "0";
        	if(varType == PLCVariableType.String){
        		stringValue = "";
        	}
        }

        switch (varType) {
        case Bool: {
        	// Any text other than "true", ignoring case, yields false without throwing.
        	result = new Boolean(stringValue);
            break;
        }
        case Byte: {
        	// Parsed as Short, so "255" is accepted where a Java Byte would reject it. Text that
        	// is not a number or is out of range throws NumberFormatException.
        	result = new Short(stringValue);
            break;
        }
	    case Int: {
	    	result = new Short(stringValue);
            break;
        }
        case DInt: {
        	result = new Integer(stringValue);
            break;
        }
        case Word: {
        	// Parsed as Integer, so "65535" fits.
        	result = new Integer(stringValue);
            break;
        }
        case DWord: {
        	// Parsed as Long, so "4294967295" fits.
        	result = new Long(stringValue);
            break;
        }
        case Real: {
        	result = new Float(stringValue);
            break;
        }
        case LReal: {
        	result = new Double(stringValue);
            break;
        }
        case String: {
        	result = new String(stringValue);
            break;
        }
        case Blob: {
        	// init empty
        	result = new byte[0];
            break;
        }
        case List: {
        	// init empty
        	result = new ArrayList<Object>();
            break;
        }
        case Timestamp: {
        	// init empty
        	result = new Date();
            break;
        }        		        
        // Types without a case return null.
        default:
            break;
        }
		
		
		
		return result;
	}

}
