/*
 * Handles the SECS event-report side of a channel. It turns PLC event packets into S6F11 reports
 * and answers host messages that define reports (S2F33), link them to events (S2F35), enable or
 * disable events (S2F37), and ask for event or report data (S6F15, S6F19). setContext must run
 * first: it loads the three persisted definition entities and indexes every configured variable
 * and event by ID, and validation relies on these. Each host change is turned into an acknowledge
 * code and applied only when that code is 0, then persisted and announced. Report values are read
 * from the shared variable cache, which PLC events update.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.misc.Pair;
import de.melletor.eiframe.plc.annotation.DCPPHandler;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedVariableNames;
import de.melletor.eiframe.plc.channel.secs.e30.entity.EnabledEventsEntity;
import de.melletor.eiframe.plc.channel.secs.e30.entity.EventReportDefinitionsEntity;
import de.melletor.eiframe.plc.channel.secs.e30.entity.EventReportDefinitionsEventReportsEntity;
import de.melletor.eiframe.plc.channel.secs.e30.entity.EventReportDefinitionsReportEntity;
import de.melletor.eiframe.plc.channel.secs.e30.entity.ReportDefinitionsEntity;
import de.melletor.eiframe.plc.channel.secs.e30.entity.ReportDefinitionsEntityReportEntity;
import de.melletor.eiframe.plc.channel.secs.e30.entity.ReportDefinitionsEntityVIDEntity;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.configuration.plc.Event;
import de.melletor.eiframe.plc.configuration.plc.PLCChamber;
import de.melletor.eiframe.plc.configuration.plc.Variable;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.eiframe.plc.exception.InvalidFormatException;
import de.melletor.eiframe.session.dcp.DCPEventReply;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPDIntVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPDateVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPIntVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5Boolean;
import de.melletor.inframe.secs.secs2.data_structures.E5Integer;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U4;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * The annotated methods are the entry points for DCP event packets and for the SECS
 * stream/function pairs named in their annotations; the rest keep the three definition entities,
 * persistence and notifications consistent.
 */
public class EventReportHandler extends AbstractSECSHandler implements EventReportHandlerMBean, IEventReportHandler {
    
    /**
     * Configured variables of all chambers keyed by variable ID, filled in setContext; a later
     * chamber with the same ID replaces an earlier one. Used to check VIDs in S2F33 and to find
     * the definition a value is converted with.
     */
    private TreeMap<Long, Variable> definedVariables;
    /**
     * Configured events of all chambers keyed by event ID; an event is known to the host (S2F35,
     * S2F37, S6F15) only if its ID is a key here.
     */
    private TreeMap<Long, Event> definedEvents;
    /**
     * Set of event IDs that are forwarded to the host as S6F11; persisted through jpaPersistor and
     * stored again after every change.
     */
    private EnabledEventsEntity enabledEventsEntity = null;
    /**
     * Host-defined reports, each an RPTID with its ordered list of VIDs, as created or deleted by
     * S2F33.
     */
    private ReportDefinitionsEntity reportDefinitions = null;
    /**
     * Links from event IDs to the RPTIDs sent with that event, as set by S2F35 and trimmed when
     * S2F33 deletes reports.
     */
    private EventReportDefinitionsEntity eventReportDefinitions = null;
    private Logger log = Logger.getLogger(getClass());
    /**
     * The number of sent events kept in the history.
     */
    private static final int MAX_HISTORY_SIZE = 1000;
    /**
     * Holds at most MAX_HISTORY_SIZE forwarded events, oldest first, because handleDCPMessageP2
     * drops the head before adding when the size limit is reached. It stays null until setContext
     * finishes.
     */
    private Queue<EventInformation> eventHistory = null;
    /**
     * ID of the most recent PLC event, written for every event whether or not it is enabled.
     */
    private long _receivedEventID;
    /**
     * Compared with NO_SECS in setContext; the no-argument constructor leaves it null, which takes
     * the full setup path.
     */
    private String _channelName;
    /**
     * Stack name given by onConnectedToPLC; sendEventReply sends nothing while this is null.
     */
    private String _stackName;

    @Override
    public long get_receivedEventID() {
        return _receivedEventID;
    }

    @Override
    public void set_receivedEventID(long _receivedEventID) {
        this._receivedEventID = _receivedEventID;
    }
    
    public EventReportHandler() throws InvalidConfigurationException {}
    
    public EventReportHandler(String channelName) throws InvalidConfigurationException {
        _channelName = channelName;
    }

    @Override
    public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {
        // The superclass call comes first because the persistor, configuration and cache used
        // below are reached through it.
        super.setContext(channelContext);

        boolean enabledEventsWasEmpty = false;

        // For the NO_SECS channel the method returns before any entity, map or history is created,
        // so all of them stay null.
        if (NO_SECS.equalsIgnoreCase(_channelName)) {
            return;
        }

        reportDefinitions = jpaPersistor.getReportDefinitionsEntity();
        
        log.info(reportDefinitions);
        
        // A missing persisted entity is replaced by an empty one, so the other methods can use
        // these fields without null checks.
        if (reportDefinitions == null) {
            reportDefinitions = new ReportDefinitionsEntity();
        } else {
            log.info(reportDefinitions);
        }
        
        eventReportDefinitions = jpaPersistor.getEventReportDefinitionsEntity();
        if (eventReportDefinitions == null) {
            eventReportDefinitions = new EventReportDefinitionsEntity();
        } else {
            log.info(eventReportDefinitions);
        }
        
        enabledEventsEntity = jpaPersistor.getEnabledEventsEntity();
        // No persisted enabled-events entity means a first start; the flag makes the loop below
        // enable every configured event.
        if (enabledEventsEntity == null) {
            enabledEventsWasEmpty = true;
            enabledEventsEntity = new EnabledEventsEntity();
        } else {
            log.info(enabledEventsEntity);
        }

        definedVariables = new TreeMap<Long, Variable>();
        definedEvents = new TreeMap<Long, Event>();
        // Both maps are rebuilt from the configuration on every call, so they follow the current
        // configuration while the host definitions come from persistence.
        for (PLCChamber chamber : plcConfiguration.getChambers()) {
            for (Variable variable : chamber.getVariables().getVariable()) {
                Long variableID = variable.getVariableID();
                definedVariables.put(variableID, variable);
            }

            for (Event event : chamber.getEvents().getEvent()) {
                Long eventID = event.getEventID();
                definedEvents.put(eventID, event);
                if (enabledEventsWasEmpty) {
                    enabledEventsEntity.add(eventID);
                }
            }
        }

        // The default set is stored at once, and the EventsEnabled reserved variable is updated so
        // it can be reported like any other variable.
        if (enabledEventsWasEmpty) {
            storeEnabledEventsAndSendNotification();
            variableCache.updateParameter(SECSReservedVariableNames.EventsEnabled.toString(), enabledEventsEntity.getEnabledEventList());
        }
        
        // Unbounded queue; its size is kept by handleDCPMessageP2, not by a capacity.
        eventHistory = new LinkedBlockingQueue<>();
    }
    
    @Override
    public void onConnectedToPLC(String stackName, String plcSoftwareVersion) {
        log.info("onConnectedToPLC set stackName to " + stackName);
        // The name is only recorded; replies to the PLC are routed to it in sendEventReply.
        _stackName = stackName;
    }
    
    @Override
    @DCPPHandler(packageID = DCPPackageID.Event)
    public void handleDCPMessageP2(DCPMessage receivedDCPMessage) {
        log.debug("--> handleDCPMessageP2");
        
        // The event ID is the configured base for this message plus its message ID, so with a base
        // of 1000 and message ID 5 the event ID is 1005.
        long eventID = plcConfigurationHelper.getBase(receivedDCPMessage) 
            + receivedDCPMessage.getMessageID();
        
        DCPDateVariable eventTime = (DCPDateVariable) receivedDCPMessage.getVariable(SECSReservedVariableNames.Clock.getId());
        
        Date timestampEvent = null;
        // Without a Clock variable in the packet the event time falls back to the local time of
        // receipt.
        if(eventTime == null) {
            log.info("Clock not received from plc. Timestamp is set to current time.");
            timestampEvent = new Date();
        }
        else {
            timestampEvent = eventTime.getValue();
        }

        DCPDIntVariable transactionId = (DCPDIntVariable) receivedDCPMessage.getVariable(
                plcConfigurationHelper.getVarIDByNameIgnoreCase(SECSReservedVariableNames.EventTransactionId.toString()));
        // A missing transaction ID is replaced by a variable with value 0, so EventInformation
        // always gets a number.
        if (transactionId == null) {
            transactionId = new DCPDIntVariable(
                    plcConfigurationHelper.getVarIDByNameIgnoreCase(SECSReservedVariableNames.EventTransactionId.toString()), 0);
        }
        
        _receivedEventID = eventID;
        String eventName = plcConfigurationHelper.getEventNameByID(eventID);
        
        EventInformation eventInformation = new EventInformation(
                eventID, 
                eventName, 
                timestampEvent, 
                transactionId.getValue().intValue());

        log.debug("Received event with ID: " + eventID + " name: " + eventName + " timestamp: " + timestampEvent + "transaction ID: " + transactionId.getValue());
        
        // all received variables are collected in one report
        List<ReportInformation> reportInfos = new ArrayList<ReportInformation>();
        // The event information carries a single report with ID 1 holding every variable of the
        // packet; it is separate from the reports the host defined.
        long reportID = 1;
        ReportInformation reportInfo = new ReportInformation(reportID);
        reportInfos.add(reportInfo);
        eventInformation.setReportInformations(reportInfos);
        
        if (definedEvents == null) {
            log.warn("Defined events are null");
        }

        Collection<DCPVariable<?>> variables = receivedDCPMessage.getVariables();
        Iterator<DCPVariable<?>> iterator = variables.iterator();
        List<Parameter> parametersForReport = new ArrayList<Parameter>();
        // Each received value is written into the variable cache before reports are built, so host
        // reports read the values of this packet for the VIDs it contains.
        while (iterator.hasNext()) {
            DCPVariable<?> variable = iterator.next();
            variableCache.updateParameter(variable.getParameterID(), variable.getValue());
            Parameter param = variableCache.getParameter(variable.getParameterID());
            parametersForReport.add(param);
        }
        reportInfo.setParameters(parametersForReport);

        // An enabled event goes to the host as S6F11 <DATAID, CEID, linked reports>; a disabled
        // event is not forwarded. The host acknowledges it with S6F12.
        if (enabledEventsEntity != null && enabledEventsEntity.contains(eventID)) {
            // Null when the event has no linked reports or one of them cannot be built; in that
            // case the S6F11 carries an empty report list rather than nothing.
            Pair<E5List, List<ReportInformation>> reports = getSECSReportsAndReportInformationForEventID(eventID);
            sendPrimary(6, 11, new E5List(new E5U4(secsChannel.getDataID()), new E5U4(eventID),
                    reports == null ? new E5List() : reports.getFirst()), true);
            // Drops the oldest entry first, so at 1000 entries one is removed and the new one
            // added, leaving 1000.
            if (eventHistory.size() >= MAX_HISTORY_SIZE) {
                eventHistory.poll();
            }
            eventHistory.add(eventInformation);
        }

        // The notification goes out for every event, enabled or not, and carries the single ID-1
        // report rather than the host reports.
        sendNotification(EventReportHandlerNotifications.onEvent, eventInformation);
        log.debug("<-- handleDCPMessageP2");
    }

    @Override
    public void sendEventReply(long eventID, int transactionID, DCPEventReply replyCode) {        
        
        List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();       
        
        DCPIntVariable dcpReplyCode = new DCPIntVariable(DCPParameterID.EVENT_REPLY_ERROR_CODE.getParameterID(), replyCode.getValue());
        dcpVariables.add(dcpReplyCode);
        
        DCPDIntVariable dcpTransactionId = new DCPDIntVariable(DCPParameterID.EVENT_REPLY_TRANSACTION_ID.getParameterID(), transactionID);
        dcpVariables.add(dcpTransactionId);
        
        DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.Event, eventID, dcpVariables);        
        dcpMessage.setSourceID(0);
        dcpMessage.setDestinationID(0);   

        if (_stackName != null) {
            sendToPLC(dcpMessage, _stackName);
        } else {
            log.error("onConnectedToPLC was not called yet, sendEventReply(" + eventID + ", " + transactionID + ", " + replyCode.getValue() + ") "  + " not executed");
        }
    }
    

    @Override
    @SECSSFHandler(stream = 6, function = 12)
    public void handleSECSMessageS6F12(SECS2Message message) {        
    }
    
    @Override
    @SECSSFHandler(stream = 6, function = 15)
    public void handleSECSMessageS6F15(SECS2Message message) {        
        // The message body is taken to be the CEID alone as an unsigned 4-byte item; another type
        // raises ClassCastException here.
        E5U4 ceid = (E5U4) message.getDataItem();
        long eventID = ceid.longValue();
        E5List content = null;
        if(definedEvents.containsKey(eventID)) {

            Pair<E5List, List<ReportInformation>> reportsAndInformations = getSECSReportsAndReportInformationForEventID(eventID);
            E5List secsReports = reportsAndInformations == null ? null : reportsAndInformations.getFirst();         
            if(secsReports == null) {                
                log.warn("At least one Variable or no Report is not defined in the Configuration. Please correct PLCConfiguration!");
                // return DATA = empty List
                content = new E5List(new E5U4(secsChannel.getDataID()), ceid, new E5List());
            }
            else {
                content = new E5List(new E5U4(secsChannel.getDataID()), ceid, secsReports);
            }            
        }
        else {
            log.warn("Event is not defined in Configuration. Please correct PLCConfiguration!");
            // return DATA = empty List
            content = new E5List(new E5U4(secsChannel.getDataID()), ceid, new E5List());
        }        
        sendReply(content, message);
    }
    
    @Override
    @SECSSFHandler(stream = 6, function = 19)
    public void handleSECSMessageS6F19(SECS2Message message) {
        E5U4 rptid = (E5U4) message.getDataItem();
        long reportID = rptid.longValue();
        E5List content = null;
        
        Pair<E5List, List<Parameter>> secsVariableListAndParametersForReportID = getSECSVariableListAndParametersForReportID(reportID);
        if(secsVariableListAndParametersForReportID == null) {                
            log.warn("At least one Variable is not defined in the Configuration. Please correct PLCConfiguration!");
            // return DATA = empty List
            content = new E5List();
        }
        else {
            E5List secsReport = secsVariableListAndParametersForReportID.getFirst();
            content = secsReport;
        }        
        sendReply(content, message);
    }

    /**
     * This method is called to enable or disable events. A disabled event is not
     * forwarded to the host.
     *
     * @param message the message packed inside an SECS2Message object
     */
    @Override
    @SECSSFHandler(stream = 2, function = 37)
    public void handleSECSMessageS2F37(SECS2Message message) {
        // Validation runs first and the change is applied only for ERACK 0; the ERACK byte is sent
        // back in both cases.
        byte ERACK = validateS2F37Parameters(message);
        if (ERACK == 0) {
            executeS2F37(message);
        }
        sendReply(new E5Binary(new byte[]{ERACK}), message);
    }

    /**
     * Checks an S2F37 body of the form list of CEED and CEID list. ERACK is 1 when any listed CEID
     * is not a configured event, stopping at the first one; an empty CEID list always passes
     * because it means all events.
     */
    private byte validateS2F37Parameters(SECS2Message message) {
        byte ERACK = 0;
        E5Boolean ceed = (E5Boolean) ((E5List) message.getDataItem()).getDataItems().get(0);
        E5List ceidList = (E5List) ((E5List) message.getDataItem()).getDataItems().get(1);
        int enableDisable = ceed.getListOfInt()[0];

        if (ceidList.dataLength() != 0) {
            for (Iterator i = ceidList.getDataItems().iterator(); i.hasNext();) {
                DataItem dataItem = (DataItem) i.next();
                // The CEID passes through int, so only its low 32 bits, sign-extended, are kept
                // before the lookup.
                long ceid = new Long(((E5Integer) dataItem).longValue()).intValue();
                if (!definedEvents.containsKey(ceid)) {
                    ERACK = 1;
                    log.warn("S" + message.getStream() + "F" + message.getFunction() + " denied: event " + ceid + " is unknown");
                    break;
                }
            }
        }

        return ERACK;
    }

    /**
     * This method is called to link reports from a list of RPTID values with a
     * specific event.
     *
     * @param message the message packed inside an SECS2Message object
     */
    @Override
    @SECSSFHandler(stream = 2, function = 35)
    public void handleSECSMessageS2F35(SECS2Message message) {
        // An InvalidFormatException from validation means the body could not be parsed, and it is
        // answered with LRACK 2 without changing anything.
        try {
            byte LRACK = validateS2F35Parameters(message);
            if (LRACK == 0) {
                executeS2F35(message);
            } else {
                log.warn("Linking of EventReports failed. Message is invalid. LRACK: " + LRACK);
            }
            sendReply(new E5Binary(new byte[]{LRACK}), message);
        } catch (InvalidFormatException e) {
            log.warn(e.getMessage());

            sendReply(new E5Binary(new byte[]{2}), message);
        }
    }

    /**
     * The method validates that each event which should be linked has no other
     * reports linked and that each report to be linked exists. Further each
     * event to be linked has to be defined (unknown ones will cause denied)
     *
     * @param message the message packed inside an SECS2Message object
     * @return LRACK flag
     * @throws InvalidFormatException
     */
    private byte validateS2F35Parameters(SECS2Message message) throws InvalidFormatException {
        // Expects a body of the form list of DATAID and a list of links, each link a list of CEID
        // and RPTID list; only element 1 of the outer list is read.
        byte LRACK = 0;

        try {
            E5List eventDefinitionList = (E5List) ((E5List) message.getDataItem()).getDataItems().get(1);
            // An empty link list is treated as a format error and ends as LRACK 2.
            if (eventDefinitionList.dataLength() == 0) {
                throw new InvalidFormatException("S" + message.getStream() + "F" + message.getFunction() + " has no valid content");
            }

            for (DataItem linkDefinition : eventDefinitionList.getDataItems()) {
                E5List linkDef = (E5List) linkDefinition;
                E5Integer ceid = (E5Integer) linkDef.getDataItems().get(0);
                E5List rptidList = (E5List) linkDef.getDataItems().get(1);

                // Links with an empty RPTID list are not checked, as they only remove links.
                // Validation sees the state from before this message, so an unlink earlier in the
                // same message does not let a later link to that event pass.
                if (rptidList.dataLength() != 0) {
                    List<Long> linksToAdd = new ArrayList<Long>();
                    List<DataItem> reports = rptidList.getDataItems();
                    for (DataItem dataItem : reports) {
                        E5Integer rptid = (E5Integer) dataItem;
                        long rptidValue = rptid.longValue();
                        linksToAdd.add(rptidValue);
                    }
                    // The first link with a nonzero code stops the loop, and that code becomes the
                    // LRACK of the whole message.
                    LRACK = checkIfReportsCouldBeLinkedToEvents(ceid.longValue(), linksToAdd);
                    if (LRACK != 0) {
                        log.debug("S" + message.getStream() + "F" + message.getFunction() + " denied: CEID " + ceid.longValue() + " cannot be linked.");
                        break;
                    }
                }

            }
        } catch (ClassCastException | IndexOutOfBoundsException ex) {
            throw new InvalidFormatException("S" + message.getStream() + "F" + message.getFunction() + " has invalid format");
        }

        return LRACK;
    }

    @Override
    @SECSSFHandler(stream = 2, function = 33)
    public void handleSECSMessageS2F33(SECS2Message message) {
        // Like S2F35: a parse failure gives DRACK 2, otherwise the computed DRACK is returned and
        // the change applied only when it is 0.
        try {
            byte DRACK = validateS2F33Parameters(message);
            if (DRACK == 0) {
                executeS2F33(message);
            }
            sendReply(new E5Binary(new byte[]{DRACK}), message);
        } catch (InvalidFormatException e) {
            log.warn(e.getMessage());
            sendReply(new E5Binary(new byte[]{2}), message);
        }
    }

    /**
     * The method validates whether or not a report can be added to the list of
     * reports
     *
     * @param message the message packed inside an SECS2Message object
     * @return DRACK flag
     * @throws InvalidFormatException
     */
    private byte validateS2F33Parameters(SECS2Message message) throws InvalidFormatException {
        // Expects a body of the form list of DATAID and a list of definitions, each a list of
        // RPTID and VID list. Definitions with an empty VID list are not checked because they
        // delete, and an empty definition list passes because it deletes all reports.
        try {
            byte DRACK = 0;
            E5List reportDefinitionList = (E5List) ((E5List) message.getDataItem()).getDataItems().get(1);

            if (reportDefinitionList.dataLength() != 0) {
                for (DataItem reportDefinition : reportDefinitionList.getDataItems()) {
                    E5List repDef = (E5List) reportDefinition;
                    E5Integer rptid = (E5Integer) repDef.getDataItems().get(0);
                    E5List svidList = (E5List) repDef.getDataItems().get(1);

                    if (svidList.dataLength() != 0) {
                        List<Long> varsToAdd = new ArrayList<Long>();
                        List<DataItem> vars = svidList.getDataItems();
                        for (DataItem dataItem : vars) {
                            E5Integer svid = (E5Integer) dataItem;
                            long svidValue = svid.longValue();
                            varsToAdd.add(svidValue);
                        }
                        // The first definition with a nonzero code ends the loop and decides the
                        // DRACK of the whole message.
                        DRACK = checkIfReportCouldBeAdded(rptid.longValue(), varsToAdd);
                        if (DRACK != 0) {
                            log.warn("S" + message.getStream() + "F" + message.getFunction() + " denied: report " + rptid.longValue() + " cannot be created");
                            break;
                        }
                    }
                }
            }
            return DRACK;
        } catch (ClassCastException e) {
            throw new InvalidFormatException("S" + message.getStream() + "F" + message.getFunction() + " has invalid format", e);
        } catch (IndexOutOfBoundsException e) {
            throw new InvalidFormatException("S" + message.getStream() + "F" + message.getFunction() + " has invalid format", e);
        }
    }

    /**
     * Removes the report from every event it is linked to, storing and notifying once per removed
     * link.
     */
    private void unlinkReport(long reportID) {
        List<Long> linkedEvents = eventReportDefinitions.getEvents();
        for (Long eventID : linkedEvents) {
            List<Long> reports = eventReportDefinitions.getReport(eventID);
            for (Long rptID : reports) {
                if (rptID == reportID) {
                    log.info("Unlink Report " + reportID + " from Event " + eventID);
                    eventReportDefinitions.removeReport(eventID, reportID);
                    storeEventReportDefinitionsAndSendNotification();
                }
            }
        }
    }

    /**
     * Drops the event's whole entry, so the event afterwards has no link list at all; nothing is
     * stored when the event had no entry.
     */
    private void unlinkAllReports(long eventID) {
        if (eventReportDefinitions.contains(eventID)) {
            eventReportDefinitions.remove(eventID);
            storeEventReportDefinitionsAndSendNotification();
        }
    }

    /**
     * Returns whether a report was removed; storage and notification happen only in that case.
     */
    private boolean deleteReport(Integer reportID) {
        boolean result = false;
        if (reportDefinitions.contains(reportID)) {
            reportDefinitions.remove(reportID);
            storeReportDefinitionsAndSendNotification();
            result = true;
        }

        return result;
    }

    /**
     * Deleting all reports also clears all event links, so no event stays linked to a report that
     * no longer exists.
     */
    private void deleteAllReports() {
        reportDefinitions.clear();
        storeReportDefinitionsAndSendNotification();

        eventReportDefinitions.clear();
        storeEventReportDefinitionsAndSendNotification();
    }

    /**
     * Checks each RPTID in order and stops at the first failure. The report must be defined (else
     * 5), the event configured (else 4) and the event must have no links yet (else 3). For
     * example, an unknown event 99 with an undefined report 3 gives 5, because the report is
     * checked first.
     */
    private byte checkIfReportsCouldBeLinkedToEvents(long eventID, List<Long> reportIDs) {
        byte result = 0;
        
        for (long reportID : reportIDs) {
            if (reportDefinitions.contains(reportID)) {                
                if (definedEvents.containsKey(eventID)) {
                    List<Long> definedReports = eventReportDefinitions.getReport(eventID);
                    if (definedReports != null) {
                        log.warn("Validation of S2F35 failed. Event " + eventID + " cannot be linked with report " + reportID + ". Event " + eventID + " has already other reports assigned: " + eventReportDefinitions.getReport(eventID));
                        result = 3;
                    }
                } else {
                    log.warn("Validation of S2F35 failed. Event " + eventID + " which should be linked to Report: " + reportID + " is unkown.");
                    result = 4;
                }
            } else {
                log.warn("Validation of S2F35 failed. Report " + reportID + " is not yet defined using S2F33");
                result = 5;
            }
            if (result != 0) {
                break;
            }
        }

        return result;
    }

    /**
     * Returns all linked reports and variables for a given event ID. null is
     * returned when no reports are linked to the event or a linked report
     * cannot be built.
     *
     * @param eventID the ID of the event
     * @return A list of reports and a list of variables to be reported
     */
    private Pair<E5List, List<ReportInformation>> getSECSReportsAndReportInformationForEventID(long eventID) {
        Pair<E5List, List<ReportInformation>> result = new Pair<E5List, List<ReportInformation>>();
        boolean isValid = true;
        E5List secsReports = new E5List();
        List<ReportInformation> reportInformations = new ArrayList<ReportInformation>();
        
        List<Long> attachedReports = eventReportDefinitions.getReport(eventID);
        if (attachedReports != null) {
            for (long reportID : attachedReports) {
                ReportInformation reportInformation = new ReportInformation(reportID);
                Pair<E5List, List<Parameter>> secsVariableListAndParametersForReportID = getSECSVariableListAndParametersForReportID(reportID);
                if (secsVariableListAndParametersForReportID == null) {
                    isValid = false;
                    break;
                }
                E5List variableList = secsVariableListAndParametersForReportID.getFirst();
                reportInformation.setParameters(secsVariableListAndParametersForReportID.getSecond());
                if (variableList == null) {
                    isValid = false;
                    break;
                } else {
                    E5List secsReport = new E5List();
                    secsReport.addDataItem(new E5U4(reportID));
                    secsReport.addDataItem(variableList);
                    secsReports.addDataItem(secsReport);
                    reportInformations.add(reportInformation);
                }
            }
        } else {
            isValid = false;
        }

        if (isValid) {
            result.setFirst(secsReports);
            result.setSecond(reportInformations);
            return result;
        } else {
            return null;
        }
    }
    
    /**
     * Reads each VID of the report from the variable cache and converts it with the variable's
     * definition and the configured time format. A VID that cannot be converted marks the result
     * invalid, but the loop continues so every bad VID is logged. The result is null when the
     * report is undefined or any conversion failed.
     */
    private Pair<E5List, List<Parameter>> getSECSVariableListAndParametersForReportID(long reportID) {
        Pair<E5List, List<Parameter>> result = new Pair<E5List, List<Parameter>>();
        boolean isValid = true;
        E5List variableList = new E5List();
        List<Parameter> parameters = new ArrayList<Parameter>();

        List<Long> variablesAtReport = reportDefinitions.getReport(reportID);
        if (variablesAtReport == null) {
            isValid = false;
        } else {
            for (Long vid : variablesAtReport) {
                Parameter param = variableCache.getParameter(vid);
                parameters.add(param);
                DataItem item = null;
                item = ParameterConverter.getSECSValue(param.getParameterValue(), definedVariables.get(vid), getTimeFormat());
                if (item == null) {
                    isValid = false;
                    log.warn("The VID = " + vid + " is not correct defined. Please correct PLCConfiguration!");
                } else {
                    variableList.addDataItem(item);
                }
            }
        }
        if (isValid) {
            result.setFirst(variableList);
            result.setSecond(parameters);
            return result;
        } else {
            return null;

        }
    }  

    /**
     * Returns the live entity, not a copy, so changes made by the caller reach the handler's
     * state.
     */
    @Override
    public ReportDefinitionsEntity getReportDefinitionsEntityForTestingOnly() {
        return reportDefinitions;
    }

    @Override
    public EventReportDefinitionsEntity getEventReportDefinitionsEntityForTestingOnly() {
        return eventReportDefinitions;
    }

    @Override
    public EnabledEventsEntity getEnabledEventsEntityForTestingOnly() {
        return enabledEventsEntity;
    }

    /**
     * Applies an S2F33 that has passed validation. An empty definition list deletes all reports
     * and links. A definition with an empty VID list deletes that report and unlinks it from every
     * event, and any other definition adds the report. The report definitions are stored once
     * after the loop.
     */
    private void executeS2F33(SECS2Message message) {
        E5List reportDefinitionList = (E5List) ((E5List) message.getDataItem()).getDataItems().get(1);
        if (reportDefinitionList.dataLength() == 0) {
            deleteAllReports();
        } else {
            for (DataItem reportDefinition : reportDefinitionList.getDataItems()) {
                E5List repDef = (E5List) reportDefinition;
                E5Integer rptid = (E5Integer) repDef.getDataItems().get(0);
                E5List svidList = (E5List) repDef.getDataItems().get(1);
                if (svidList.dataLength() == 0) {
                    // The report ID passes through int here, so only its low 32 bits,
                    // sign-extended, are used for the lookup.
                    deleteReport(new Long(rptid.longValue()).intValue());
                    unlinkReport(rptid.longValue());
                } else {
                    List<Long> varsToAdd = new ArrayList<Long>();
                    List<DataItem> vars = svidList.getDataItems();
                    for (DataItem dataItem : vars) {
                        E5Integer svid = (E5Integer) dataItem;
                        long svidValue = svid.longValue();
                        varsToAdd.add(svidValue);
                    }
                    reportDefinitions.addReport(rptid.longValue(), varsToAdd);
                }
            }
            storeReportDefinitionsAndSendNotification();
        }
    }

    /**
     * The method validates that the report to be added is not defined and all
     * variables are known.
     *
     * @param reportID
     * @param reportVariables is a list of all variables assigned to a given
     * report
     * @return DRACK flag
     */
    private byte checkIfReportCouldBeAdded(long reportID, List<Long> reportVariables) {
        byte result = 0;
        boolean allVariablesValid = true;
        long failedVariable = 0;
        for (long variableID : reportVariables) {
            if (!definedVariables.containsKey(variableID)) {
                failedVariable = variableID;
                allVariablesValid = false;
                break;
            }
        }

        if (allVariablesValid) {
            if (reportDefinitions.contains(reportID)) {
                log.warn("Define report " + reportID + " failed: Report is already defined. (Evtl. delete report first using S2F33)");
                result = 3;
            }
        } else {
            log.warn("Define report " + reportID + " failed. Variable " + failedVariable + " is not defined.");
            result = 4;
        }

        return result;
    }

    /**
     * Applies an S2F35 that has passed validation. An empty RPTID list removes all links of the
     * event, and any other list adds links. The link entity is stored once at the end; the
     * returned value is always 0.
     */
    private byte executeS2F35(SECS2Message message) {
        byte LRACK = 0;

        E5List eventDefinitionList = (E5List) ((E5List) message.getDataItem()).getDataItems().get(1);

        for (DataItem linkDefinition : eventDefinitionList.getDataItems()) {
            E5List linkDef = (E5List) linkDefinition;
            E5Integer ceid = (E5Integer) linkDef.getDataItems().get(0);
            E5List rptidList = (E5List) linkDef.getDataItems().get(1);

            if (rptidList.dataLength() == 0) {
                unlinkAllReports(new Long(ceid.longValue()).intValue());
            } else {
                List<Long> linksToAdd = new ArrayList<Long>();
                List<DataItem> reports = rptidList.getDataItems();
                for (DataItem dataItem : reports) {
                    E5Integer rptid = (E5Integer) dataItem;
                    long rptidValue = rptid.longValue();
                    linksToAdd.add(rptidValue);
                }

                linkReport(ceid.longValue(), linksToAdd);
            }
        }
        storeEventReportDefinitionsAndSendNotification();
        
        return LRACK;
    }
    
    /**
     * Persists the link entity and then notifies listeners with a freshly built view of all links.
     */
    private void storeEventReportDefinitionsAndSendNotification() {        
        jpaPersistor.store(eventReportDefinitions);
        sendNotification(EventReportHandlerNotifications.onEventReportDefinitionsChanged, 
            getEventReportDefinitions());
    }
    
    /**
     * Persists the report definitions and then notifies with a freshly built view of all reports.
     */
    private void storeReportDefinitionsAndSendNotification() {
        jpaPersistor.store(reportDefinitions);
        sendNotification(EventReportHandlerNotifications.onReportDefinitionsChanged, 
            getReportDefinitions());
    }
    
    /**
     * Persists the enabled-event set and then notifies with the current enabled list.
     */
    private void storeEnabledEventsAndSendNotification() {
        jpaPersistor.store(enabledEventsEntity);
        sendNotification(EventReportHandlerNotifications.onEnabledEventsChanged, 
                getEnabledEvents());        
    }

    /**
     * Silently skips reports that are not defined or events that are not configured, creates an
     * empty link list for an event seen for the first time, and does not add a report twice. For
     * example, linking event 10 with no links to RPTIDs 1, 1, 2 gives links 1, 2.
     */
    private void linkReport(long eventID, List<Long> reportIDs) {
        for (long reportID : reportIDs) {
            if ((reportDefinitions.contains(reportID)) && (definedEvents.containsKey(eventID))) {
                if (!eventReportDefinitions.contains(eventID)) {
                    eventReportDefinitions.addEvent(eventID, new ArrayList<Long>());
                }
                List<Long> definedReports = eventReportDefinitions.getReport(eventID);
                if (!definedReports.contains(reportID)) {
                    eventReportDefinitions.addReport(eventID, reportID);
                    log.info("Linked report " + reportID + " to event " + eventID);
                }
            }
        }
    }

    /**
     * This method is called to enable or disable events. A disabled event is not
     * forwarded to the host.
     * @param message the message packed inside an SECS2Message object
     */
    private void executeS2F37(SECS2Message message) {
        // Element 0 is the CEED flag and element 1 the CEID list; a CEED of 0 disables and
        // anything else enables.
        E5Boolean ceed = (E5Boolean) ((E5List) message.getDataItem()).getDataItems().get(0);
        E5List ceidList = (E5List) ((E5List) message.getDataItem()).getDataItems().get(1);

        // An empty CEID list affects every event: disable clears the set, enable replaces it with
        // all configured event IDs.
        if (ceidList.dataLength() == 0) {
            if (ceed.getListOfInt()[0] == (byte) 0) {
                enabledEventsEntity.clear();
            } else {
                enabledEventsEntity.setEvents(definedEvents.keySet());
            }
        } else {
            if (ceed.getListOfInt()[0] == (byte) 0) {
                for (DataItem dataItem : ceidList.getDataItems()) {
                    long ceid = new Long(((E5Integer) dataItem).longValue()).intValue();
                    enabledEventsEntity.remove(ceid);
                    log.info("Disable event " + ceid);
                    log.debug(enabledEventsEntity);
                }
            } else {
                for (DataItem dataItem : ceidList.getDataItems()) {
                    long ceid = new Long(((E5Integer) dataItem).longValue()).intValue();
                    // Enabling skips events that are not configured, so the set only ever gains
                    // configured IDs here.
                    if (definedEvents.containsKey(ceid)) {
                        enabledEventsEntity.add(ceid);                        
                    }
                }
            }
        }
        storeEnabledEventsAndSendNotification();
        // The EventsEnabled reserved variable is refreshed after every change so reports that
        // include it show the current set.
        variableCache.updateParameter(SECSReservedVariableNames.EventsEnabled.toString(), enabledEventsEntity.getEnabledEventList());
    }

    @Override
    public List<Report> getReportDefinitions() {
        List<Report> result = new ArrayList<Report>();
        
        List<ReportDefinitionsEntityReportEntity> reports = reportDefinitions.getReportDefinitions();        
        
        for (ReportDefinitionsEntityReportEntity reportEntity : reports) {
            Report report = new Report(reportEntity.getRptid());
            List<ReportDefinitionsEntityVIDEntity> vids = reportEntity.getVids();
            for (ReportDefinitionsEntityVIDEntity vid : vids) {
                report.getVids().add(vid.getVid());
            }
            result.add(report);
        }
        
        return result;
    }

    @Override
    public List<Long> getEnabledEvents() {
        // Returns the entity's own list without copying.
        List<Long> events = enabledEventsEntity.getEvents();
        return events;
    }
    
    @Override
    public List<EventReport> getEventReportDefinitions() {
        List<EventReport> result = new ArrayList<EventReport>();
        
        List<EventReportDefinitionsEventReportsEntity> eventReports = eventReportDefinitions.getReportDefinitions();
        for (EventReportDefinitionsEventReportsEntity eventReportsEntity : eventReports) {
            EventReport eventReport = new EventReport(eventReportsEntity.getEventID(), 
                    plcConfigurationHelper.getEventNameByID(eventReportsEntity.getEventID()));
            List<EventReportDefinitionsReportEntity> reports = eventReportsEntity.getReports();
            
            for (EventReportDefinitionsReportEntity eventReportEntity : reports) {
                eventReport.getReports().add(eventReportEntity.getReportID());
            }
            result.add(eventReport);
        }
        
        return result;
    }

    @Override
    public List<EventInformation> getLastSentEvents() {
        // Returns a copy of the history, oldest event first, so callers cannot change the queue.
        List<EventInformation> result = new ArrayList<>(eventHistory);
        return result;
    }
}
