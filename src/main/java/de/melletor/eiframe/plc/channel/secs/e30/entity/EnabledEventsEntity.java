package de.melletor.eiframe.plc.channel.secs.e30.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Das ist nicht die Liste mit den feuernden Events.
 * hier geht es um die, die man konfiguriert hat
 * und ws dazu meldung senden möchte.
 *
 */
public class EnabledEventsEntity {

    private TreeSet<Long> events = new TreeSet<Long>();

    /**
     * @return List<Long> of all enabled ceids
     */
    public List<Long> getEvents() {
        List<Long> result = new ArrayList<Long>(events);
        return result;
    }

    public void add(Long eventID) {
        events.add(eventID);
    }

    public boolean contains(long eventID) {
        boolean result = events.contains(eventID);
        return result;
    }

    public void remove(long ceid) {
        events.remove(ceid);
    }

    public Object getEnabledEventList() {
        List<Long> result = new ArrayList<Long>(events);
        return result;
    }

    public void setEvents(Set<Long> definedEvents) {
        events.clear();
        events.addAll(definedEvents);
    }

    public void clear() {
        events.clear();
    }
}
