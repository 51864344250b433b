package de.melletor.eiframe.plc.channel.secs.e30.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This Class dient der Persistierung von den zur Verfügung stehenden Alarmen
 * in der plcConfiguration.
 */
public class EnabledAlarmsEntity {


    /**
     * Liefert alle Alarmids des Enitytobjektes als java.util.Set
     * @return Set<Long>
     */
    public Set<Long> getAlarmsAsSet(){
        Set<Long> result = new HashSet<Long>();
        return result;
    }

    /**
     * The return type is Object. AlarmHandler passes the result straight into the AlarmsEnabled
     * variable.
     */
    public Object getAlarmsAsList() {
        List<Long> result = new ArrayList<Long>();
        return result;
    }

    public void add(Long alarmId){

    }

    public void remove(long alarmId){

    }

    public boolean contains(long value) {
        boolean result = false;
        return result;
    }

    public void setAlarms(Set<Long> definedAlarms) {

    }

    public void clear() {

    }

}
