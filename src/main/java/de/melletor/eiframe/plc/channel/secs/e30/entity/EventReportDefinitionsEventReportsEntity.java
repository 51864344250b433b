/*
 * Pairs one event ID with its linked reports. EventReportDefinitionsEntity.getReportDefinitions
 * builds one of these per event entry, in ascending event ID order. The constructor wraps each
 * report ID in a new report entity, so later changes to the source list do not reach this object.
 */
package de.melletor.eiframe.plc.channel.secs.e30.entity;

import java.util.ArrayList;
import java.util.List;

public class EventReportDefinitionsEventReportsEntity {
    private Long eventID;
    private List<EventReportDefinitionsReportEntity> reports = new ArrayList<EventReportDefinitionsReportEntity>();

    public EventReportDefinitionsEventReportsEntity(Long eventID, List<Long> reportIDs) {
        this.eventID = eventID;
        // Keeps the order of the given list, so reports stay in link order; an empty list yields
        // an event with no reports.
        for (Long reportID : reportIDs) {
            reports.add(new EventReportDefinitionsReportEntity(reportID));
        }
    }

    /**
     * @return the reports assigned to this event
     */
    public List<EventReportDefinitionsReportEntity> getReports() {
        // Returns the internal list itself, so a caller that modifies it changes this object.
        return reports;
    }

    public Long getEventID() {
        return eventID;
    }
}
