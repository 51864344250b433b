package de.melletor.eiframe.plc.channel.secs.e30.entity;

import java.util.ArrayList;
import java.util.List;

public class EventReportDefinitionsEntity {


    /**
     * Adds the specified event ID to the list, using the specified report IDs.
     *
     * @param ceid     CEID (collection event ID) to be added to the S2F33 report
     * @param reportID Report IDs assigned to the event
     */
    public void addEvent(long ceid, ArrayList<Long> reportID) {

    }

    /**
     * Removes the specified event ID from the list.
     *
     * @param ceid CEID (collection event ID) to be removed to the report
     */
    public void remove(long ceid) {
    }

    /**
     * Add the specified report ID (rptId) to the event (ceid).
     * @param ceid CEID (collection event ID) to get the report rptId from
     * @param rptId Report ID (RPTID) from the report
     */
    public void addReport(long ceid, long rptId){

    }

    /**
     * Removes the specified report ID (rptId) from the event (ceid), if the event contains the report
     * @param ceid CEID (collection event ID) to get the report rptId from
     * @param rptId Report ID (RPTID) from the report
     */
    public void removeReport(Long ceid, long rptId){

    }




    /**
     * @param ceid CEID (collection event ID) to get the report rptId from
     * @return All assigned Reports for this event
     */
    public List<Long> getReport(long ceid) {
        return null;
    }

    /**
     * Checks, if an event is present in the list.
     *
     * @param ceid CEID (collection event ID)
     * @return <code>true</code> (event was found) or <code>false</code> (event was not found).
     */
    public boolean contains(long ceid) {
        return false;
    }

    /**
     * @return List of Longs containing the event ID's
     */
    public List<Long> getEvents() {
        return null;
    }

    /**
     * @return All Events, which are in the definition atm
     */
    public List<EventReportDefinitionsEventReportsEntity> getReportDefinitions() {
        return null;
    }

    public void clear() {
    }
}
