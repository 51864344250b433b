/*
 * Event scenarios grouped by subject: material, process, alarm, recipe and state changes,
 * carriers, customer-specific and remote commands, value set and query, material status and trace
 * data. JAXB maps each constant to XML as its own name.
 */
package de.melletor.eiframe.common.type;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlRootElement
@XmlEnum(String.class)
public enum ScenarioType
{
   @XmlEnumValue("NONE")               NONE, 
   /**
    * Material events, from receipt through validation and moves to removal or loss.
    */
   @XmlEnumValue("MATERIAL_RECEIVED")  MATERIAL_RECEIVED,
   @XmlEnumValue("MATERIAL_VALIDATED") MATERIAL_VALIDATED,
   @XmlEnumValue("MATERIAL_MOVE")      MATERIAL_MOVE,
   @XmlEnumValue("MATERIAL_REMOVED")   MATERIAL_REMOVED,
   @XmlEnumValue("MATERIAL_LOST")      MATERIAL_LOST,
                                       
   /**
    * The start and end of a process, plus process data.
    */
   @XmlEnumValue("PROCESS_START")      PROCESS_START,
   @XmlEnumValue("PROCESS_FINISHED")   PROCESS_FINISHED,
   @XmlEnumValue("PROCESS_DATA")       PROCESS_DATA,
                                      
   /**
    * Changes to alarms, recipes and state.
    */
   @XmlEnumValue("ALARM_CHANGE")       ALARM_CHANGE,
   @XmlEnumValue("RECIPE_CHANGE")      RECIPE_CHANGE,
   @XmlEnumValue("STATE_CHANGE")       STATE_CHANGE,
                                      
   /**
    * Carrier events that do not say whether the carrier is going in or out.
    */
   @XmlEnumValue("CARRIER_RECEIVED")   CARRIER_RECEIVED,
   @XmlEnumValue("CARRIER_REMOVED")    CARRIER_REMOVED,
                                      
   /**
    * Customer-specific scenarios and remote commands.
    */
   @XmlEnumValue("CUSTOMER_SPECIFIC")  CUSTOMER_SPECIFIC,
   @XmlEnumValue("REMOTE_COMMAND")     REMOTE_COMMAND,
   
   /**
    * Setting and querying values, material status and trace data.
    */
   @XmlEnumValue("VALUE_SET")          VALUE_SET,
   @XmlEnumValue("VALUE_QUERY")        VALUE_QUERY,
   @XmlEnumValue("MATERIAL_STATUS")    MATERIAL_STATUS,
   @XmlEnumValue("TRACE_DATA")         TRACE_DATA,
   
   /**
    * Carrier events split into in and out, alongside the undirected CARRIER_RECEIVED and
    * CARRIER_REMOVED above.
    */
   @XmlEnumValue("CARRIER_IN_RECEIVED")CARRIER_IN_RECEIVED,  
   @XmlEnumValue("CARRIER_OUT_RECEIVED") CARRIER_OUT_RECEIVED,
   @XmlEnumValue("CARRIER_IN_REMOVED")  CARRIER_IN_REMOVED, 
   @XmlEnumValue("CARRIER_OUT_REMOVED") CARRIER_OUT_REMOVED  
   
}
