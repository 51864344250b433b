package de.melletor.eiframe.plc.channel.secs.e30.handler;

/**
 * Enumeration of broadcast notification names sent by the event report handler.
 */
public enum EventReportHandlerNotifications {

    onReportDefinitionsChanged, onEventReportDefinitionsChanged, onEnabledEventsChanged, onEvent

}
