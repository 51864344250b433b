/*
 * Management view listing report definitions, event-to-report links, enabled event ids and
 * recently sent events.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import java.util.List;

public interface EventReportHandlerMBean {
    public List<Report> getReportDefinitions();

    public List<EventReport> getEventReportDefinitions();

    public List<Long> getEnabledEvents();

    public List<EventInformation> getLastSentEvents();
}
