package de.melletor.eiframe.plc.channel.secs.e30.entity;

import java.util.List;

public class ReportDefinitionsEntityReportEntity {
    public Long getRptid() {
        return null;
    }

    public List<ReportDefinitionsEntityVIDEntity> getVids() {
        return null;
    }
}
