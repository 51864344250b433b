/*
 * Holds one event as it was sent: its id, name, timestamp and transaction id, plus the report
 * information attached to it. The constructor derives timerTicks from the timestamp's
 * milliseconds, so the timestamp must not be null. The report list starts empty, and the setter
 * replaces it with the given list, stored as passed. Being Serializable, instances can be handed
 * across a management boundary, such as the list of last sent events.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventInformation implements Serializable {
    private static final long serialVersionUID = 1L;

    private long eventID = 0l;
    private String eventName = null;
    private Date timeStamp;
    private long timerTicks;

    private int transactionId;

    private List<ReportInformation> reports = new ArrayList<ReportInformation>();

    public EventInformation(long eventID, String eventName, Date timeStamp, int transactionId) {
        super();
        this.eventID = eventID;
        this.eventName = eventName;
        this.timeStamp = timeStamp;
        this.transactionId = transactionId;
        // Example: a timestamp at 1500 ms after the epoch gives timerTicks 1500.
        this.timerTicks = this.timeStamp.getTime();
    }

    public void setReportInformations(List<ReportInformation> reports) {
        this.reports = reports;
    }

    public List<ReportInformation> getReportInformations() {
        return reports;
    }

    public long getEventID() {
        return eventID;
    }

    public String getEventName() {
        return eventName;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public long getTimerTicks() {
        return timerTicks;
    }

    public int getTransactionId() {
        return transactionId;
    }

}
