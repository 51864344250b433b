/*
 * Pairs one report ID with its variable IDs, each wrapped in a VID entity.
 * ReportDefinitionsEntity.getReportDefinitions creates one of these per report, in ascending
 * report ID order.
 */
package de.melletor.eiframe.plc.channel.secs.e30.entity;

import java.util.ArrayList;
import java.util.List;

public class ReportDefinitionsEntityReportEntity {
    private Long rptid;
    private List<ReportDefinitionsEntityVIDEntity> vids = new ArrayList<ReportDefinitionsEntityVIDEntity>();

    public ReportDefinitionsEntityReportEntity(Long rptid, List<Long> vids) {
        this.rptid = rptid;
        // Iterates the given list in order, so the VIDs stay in definition order.
        for (Long vid : vids) {
            this.vids.add(new ReportDefinitionsEntityVIDEntity(vid));
        }
    }

    public Long getRptid() {
        return rptid;
    }

    public List<ReportDefinitionsEntityVIDEntity> getVids() {
        return vids;
    }
}
