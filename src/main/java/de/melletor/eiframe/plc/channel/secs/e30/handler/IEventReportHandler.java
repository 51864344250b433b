/*
 * Declares the event-report handler contract for a channel that talks to a PLC over DCP and to a
 * host over SECS. Implementations get a channel context, are told when a PLC stack connects, and
 * handle incoming DCP P2 messages and SECS S6F12, S6F15, S6F19, S2F33, S2F35 and S2F37 messages.
 * They can send an event reply for a given event ID and expose their current report, event-report
 * and enabled-event definitions, plus the last events sent.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.channel.secs.e30.entity.EnabledEventsEntity;
import de.melletor.eiframe.plc.channel.secs.e30.entity.EventReportDefinitionsEntity;
import de.melletor.eiframe.plc.channel.secs.e30.entity.ReportDefinitionsEntity;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.session.dcp.DCPEventReply;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.inframe.secs.secs2.SECS2Message;

import java.util.List;

/**
 * IEventReportHandler
 * <p/>
 * simples Interface für den IEventReport-Handler
 */
public interface IEventReportHandler {
    public long get_receivedEventID();

    public void set_receivedEventID(long receivedEventID);

    /**
     * Can reject the context by throwing InvalidConfigurationException, so callers must handle a
     * failed setup.
     */
    public void setContext(IChannelContext channelContext) throws InvalidConfigurationException;

    public void onConnectedToPLC(String stackName, String plcSoftwareVersion);

    public void handleDCPMessageP2(DCPMessage message);

    /**
     * Pairs the event ID with a numeric reply code and a DCP reply object, so the answer can be
     * matched to the event it acknowledges.
     */
    public void sendEventReply(long eventID, int replyCode, DCPEventReply reply);

    public void handleSECSMessageS6F12(SECS2Message message);

    public void handleSECSMessageS6F15(SECS2Message message);

    public void handleSECSMessageS6F19(SECS2Message message);

    public void handleSECSMessageS2F37(SECS2Message message);

    public void handleSECSMessageS2F35(SECS2Message message);

    public void handleSECSMessageS2F33(SECS2Message message);

    /**
     * These three accessors return the backing entity objects, unlike the list getters below, for
     * use in tests.
     */
    public ReportDefinitionsEntity getReportDefinitionsEntityForTestingOnly();

    public EventReportDefinitionsEntity getEventReportDefinitionsEntityForTestingOnly();

    public EnabledEventsEntity getEnabledEventsEntityForTestingOnly();

    public List<Report> getReportDefinitions();

    public List<Long> getEnabledEvents();

    public List<EventReport> getEventReportDefinitions();

    public List<EventInformation> getLastSentEvents();
}
