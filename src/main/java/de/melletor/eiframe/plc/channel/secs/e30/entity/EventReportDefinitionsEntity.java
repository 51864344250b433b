package de.melletor.eiframe.plc.channel.secs.e30.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EventReportDefinitionsEntity {

    /** CEID -> linked report IDs in link order; an event keeps its entry when its last report is removed */
    private TreeMap<Long, List<Long>> events = new TreeMap<Long, List<Long>>();

    /**
     * Adds the specified event ID to the list, using the specified report IDs.
     *
     * @param ceid     CEID (collection event ID) to be added to the S2F33 report
     * @param reportID Report IDs assigned to the event
     */
    public void addEvent(long ceid, ArrayList<Long> reportID) {
        events.put(ceid, new ArrayList<Long>(reportID));
    }

    /**
     * Removes the specified event ID from the list.
     *
     * @param ceid CEID (collection event ID) to be removed to the report
     */
    public void remove(long ceid) {
        events.remove(ceid);
    }

    /**
     * Add the specified report ID (rptId) to the event (ceid).
     * @param ceid CEID (collection event ID) to get the report rptId from
     * @param rptId Report ID (RPTID) from the report
     */
    public void addReport(long ceid, long rptId){
        events.computeIfAbsent(ceid, k -> new ArrayList<Long>()).add(rptId);
    }

    /**
     * Removes the specified report ID (rptId) from the event (ceid), if the event contains the report
     * @param ceid CEID (collection event ID) to get the report rptId from
     * @param rptId Report ID (RPTID) from the report
     */
    public void removeReport(Long ceid, long rptId){
        if (events.containsKey(ceid)) {
            events.get(ceid).remove(Long.valueOf(rptId));
        }
    }




    /**
     * @param ceid CEID (collection event ID) to get the report rptId from
     * @return All assigned Reports for this event (a copy), null if the event has no entry
     */
    public List<Long> getReport(long ceid) {
        return events.containsKey(ceid) ? new ArrayList<Long>(events.get(ceid)) : null;
    }

    /**
     * Checks, if an event is present in the list.
     *
     * @param ceid CEID (collection event ID)
     * @return <code>true</code> (event was found) or <code>false</code> (event was not found).
     */
    public boolean contains(long ceid) {
        return events.containsKey(ceid);
    }

    /**
     * @return List of Longs containing the event ID's
     */
    public List<Long> getEvents() {
        return new ArrayList<Long>(events.keySet());
    }

    /**
     * @return All Events, which are in the definition atm
     */
    public List<EventReportDefinitionsEventReportsEntity> getReportDefinitions() {
        List<EventReportDefinitionsEventReportsEntity> result = new ArrayList<EventReportDefinitionsEventReportsEntity>();
        for (Map.Entry<Long, List<Long>> event : events.entrySet()) {
            result.add(new EventReportDefinitionsEventReportsEntity(event.getKey(), event.getValue()));
        }
        return result;
    }

    public void clear() {
        events.clear();
    }
}
