package de.melletor.eiframe.plc.channel.secs.e30.entity;

public class ReportDefinitionsEntityVIDEntity {
    public Long getVid() {
        return null;
    }
}
