/*
 * Links an event id and name to the ids of the reports sent with it. The report list starts empty,
 * and setReports stores the given list as is. getReports returns that same list.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventReport implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long eventID = 0l;
    private String eventName = null;
    private List<Long> reports = new ArrayList<Long>();

    public EventReport(Long eventID, String eventName) {
        super();
        this.eventID = eventID;
        this.eventName = eventName;
    }

    public void setEventID(Long eventID) {
        this.eventID = eventID;
    }

    public Long getEventID() {
        return eventID;
    }

    public void setReports(List<Long> reports) {
        this.reports = reports;
    }

    public List<Long> getReports() {
        return reports;
    }

    public String getEventName() {
        return eventName;
    }
}
