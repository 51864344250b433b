package de.melletor.eiframe.plc.channel.secs.e30.entity;

import java.util.List;

public class EventReportDefinitionsEventReportsEntity {
    /**
     * @return the reports assigned to this event
     */
    public List<EventReportDefinitionsReportEntity> getReports() {
        return null;
    }

    public Long getEventID() {
        return null;
    }
}
