/*
 * Holds one variable ID as an element of a report's VID list.
 */
package de.melletor.eiframe.plc.channel.secs.e30.entity;

public class ReportDefinitionsEntityVIDEntity {
    private Long vid;

    public ReportDefinitionsEntityVIDEntity(Long vid) {
        this.vid = vid;
    }

    public Long getVid() {
        return vid;
    }
}
