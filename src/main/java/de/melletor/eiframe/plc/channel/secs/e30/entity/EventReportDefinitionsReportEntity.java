/*
 * Holds a single report ID as one element of an event's report list.
 */
package de.melletor.eiframe.plc.channel.secs.e30.entity;

public class EventReportDefinitionsReportEntity {
    private Long reportID;

    public EventReportDefinitionsReportEntity(Long reportID) {
        this.reportID = reportID;
    }

    public Long getReportID() {
        return reportID;
    }
}
