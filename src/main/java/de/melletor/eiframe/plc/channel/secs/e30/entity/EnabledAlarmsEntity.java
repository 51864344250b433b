package de.melletor.eiframe.plc.channel.secs.e30.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This Class dient der Persistierung von den zur Verfügung stehenden Alarmen
 * in der plcConfiguration.
 */
public class EnabledAlarmsEntity {

    private TreeSet<Long> alarms = new TreeSet<Long>();

    /**
     * Liefert alle Alarmids des Enitytobjektes als java.util.Set
     * @return Set<Long>
     */
    public Set<Long> getAlarmsAsSet(){
        Set<Long> result = new HashSet<Long>(alarms);
        return result;
    }

    /**
     * The return type is Object. AlarmHandler passes the result straight into the AlarmsEnabled
     * variable.
     */
    public Object getAlarmsAsList() {
        List<Long> result = new ArrayList<Long>(alarms);
        return result;
    }

    public void add(Long alarmId){
        alarms.add(alarmId);
    }

    public void remove(long alarmId){
        alarms.remove(alarmId);
    }

    public boolean contains(long value) {
        boolean result = alarms.contains(value);
        return result;
    }

    public void setAlarms(Set<Long> definedAlarms) {
        alarms.clear();
        alarms.addAll(definedAlarms);
    }

    public void clear() {
        alarms.clear();
    }

}
