/*
 * Writes every JVM system property as its own debug line prefixed with [SystemProperty], each
 * entry printed through Map.Entry.toString.
 */
package de.melletor.eiframe.util.jvm;

import java.util.Map;

import org.apache.log4j.Logger;

public class SystemPropertyUtils {
    static Logger logger = Logger.getLogger(SystemPropertyUtils.class);

    /**
     * Protokolliere alle JVM Systemproperties (fuer Debugging Zwecke)
     */
    @SuppressWarnings("unchecked")
    public static void logSystemProperties(){
        for(Map.Entry entry:System.getProperties().entrySet()){
            logger.debug("[SystemProperty]"+entry.toString());
        }
    }
}
