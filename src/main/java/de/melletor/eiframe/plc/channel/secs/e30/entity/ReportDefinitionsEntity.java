package de.melletor.eiframe.plc.channel.secs.e30.entity;

import de.melletor.eiframe.plc.channel.handler.IHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * contains(5) with an int argument resolves to contains(long) by widening. An Integer argument
 * selects contains(Integer).
 */
public class ReportDefinitionsEntity {

    /** RPTID -> VIDs in definition order */
    private TreeMap<Long, List<Long>> reports = new TreeMap<Long, List<Long>>();

    /**
     * Add a new report with the specified report ID. This report is assigned to
     * the variables specified in the second parameter.
     *
     * @param reportID ID of the report
     * @param vids     IDs of the VIDs (variable IDs) to be included in the report.
     */
    public void addReport(long reportID, List<Long> vids) {
        reports.put(reportID, new ArrayList<Long>(vids));
    }

    /**
     * Removes the specified report from the list.
     *
     * @param reportID
     */
    public void remove(Integer reportID) {
        reports.remove(reportID.longValue());
    }

    public List<Long> getReport(long rptId) {
        return reports.get(rptId);
    }

    /**
     * @return Entity with a list containing every chambervariable taken in a report definition,
     * having the report id, which it is contained.
     */
    public List<ReportDefinitionsEntityReportEntity> getReportDefinitions() {
        List<ReportDefinitionsEntityReportEntity> result = new ArrayList<ReportDefinitionsEntityReportEntity>();
        for (Map.Entry<Long, List<Long>> report : reports.entrySet()) {
            result.add(new ReportDefinitionsEntityReportEntity(report.getKey(), report.getValue()));
        }
        return result;
    }

    /**
     * Checks, if the specified report is present in the list.
     *
     * @param rptId Report Id
     * @return <code>true</code> (report was found) or <code>false</code> (report
     * was not found).
     */
    public boolean contains(Integer rptId) {
        return reports.containsKey(rptId.longValue());
    }

    public boolean contains(long rptId) {
        return reports.containsKey(rptId);
    }

    public List<IHandler> getChilds() {
        return null;
    }

    /**
     * Clear all reports.
     */
    public void clear() {
        reports.clear();
    }

}
