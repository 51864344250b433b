package de.melletor.eiframe.plc.channel.secs.e30.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Das ist nicht die Liste mit den feuernden Events.
 * hier geht es um die, die man konfiguriert hat
 * und ws dazu meldung senden möchte.
 *
 */
public class EnabledEventsEntity {


    /**
     * @return List<Long> of all enabled ceids
     */
    public List<Long> getEvents() {
        List<Long> result = new ArrayList<Long>();
        return result;
    }

    public void add(Long eventID) {

    }

    public boolean contains(long eventID) {
        boolean result = false;
        return result;
    }

    public void remove(long ceid) {

    }

    public Object getEnabledEventList() {
        List<Long> result = new ArrayList<Long>();
        return result;
    }

    public void setEvents(Set<Long> definedEvents) {

    }

    public void clear() {

    }
}
