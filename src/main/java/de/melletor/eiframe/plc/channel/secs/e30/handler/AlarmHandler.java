package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.annotation.DCPPHandler;
import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedEventNames;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedVariableNames;
import de.melletor.eiframe.plc.channel.secs.e30.entity.EnabledAlarmsEntity;
import de.melletor.eiframe.plc.channel.secs.enums.AlarmCategory;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.configuration.plc.Alarm;
import de.melletor.eiframe.plc.configuration.plc.PLCChamber;
import de.melletor.eiframe.plc.configuration.plc.PLCConfigurationHelper;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPBoolVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPDWordVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPDateVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPStringVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5Integer;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U4;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Handles the SECS alarm messages (stream 5) and the alarm packages from the PLC.
 */
public class AlarmHandler extends AbstractSECSHandler implements
        AlarmHandlerMBean {
    /**
     * this constant defines the number of alarm which will be saved to the
     * history.
     */
    private static final int MAX_HISTORY_SIZE = 1000;
    /**
     * the defined alarms from the plcconfiguration
     */
    private TreeMap<Long, Alarm> definedAlarms;
    /**
     * the current in the alarm for the secs-sending active alarms.
     */
    EnabledAlarmsEntity enabledAlarms = null;
    /**
     * Holds all alarms which are set currently.
     */
    private Set<Long> currentActiveAlarms = null;
    private Logger log = Logger.getLogger(this.getClass());
    /**
     * Holds a limited list of the last triggered alarms. (FIFO)
     */
    private Queue<AlarmInformation> alarmHistory = null;

    /**
     * contains the last received alarmid from the plc.
     */
    private Long _receivedAlarmID;
    private String _channelName;

    /**
     * Only stores the channel name; every collection stays null until setContext runs.
     */
    public AlarmHandler(String channelName) {
        this._channelName = channelName;
    }

    /**
     * Holds the base-adjusted ID of the latest PLC alarm, which is set before the check against
     * the defined alarms, so it may name an undefined alarm.
     */
    public Long get_receivedAlarmID() {
        return _receivedAlarmID;
    }

    public void set_receivedAlarmID(Long _receivedAlarmID) {
        this._receivedAlarmID = _receivedAlarmID;
    }

    @Override
    public void setContext(IChannelContext channelContext)
            throws InvalidConfigurationException {
        super.setContext(channelContext);

        if (NO_SECS.equalsIgnoreCase(_channelName)) {
            return; // we do not initialize this handler, if we are in NoSECS-Channel Mode.
        }

        // The helper is later used to resolve the alarm ID base and to look up event and variable
        // IDs by name.
        plcConfigurationHelper = new PLCConfigurationHelper(plcConfiguration);

        // values from db
        boolean enabledAlarmsWasEmpty = false;
        // A null result means no enabled set was stored yet; that case enables every defined alarm
        // below.
        this.enabledAlarms = this.jpaPersistor.getEnabledAlarmsEntity();

        if (this.enabledAlarms == null) {
            this.enabledAlarms = new EnabledAlarmsEntity();
            enabledAlarmsWasEmpty = true;
        }

        // initialise
        this.currentActiveAlarms = new TreeSet<Long>();
        // A repeated alarm ID across chambers overwrites the earlier Alarm in the map, since put
        // replaces by key.
        this.definedAlarms = new TreeMap<Long, Alarm>();
        // fill alarms
        for (PLCChamber chamber : plcConfiguration.getChambers()) {
            for (Alarm alarm : chamber.getAlarms().getAlarm()) {
                Long alarmID = alarm.getAlarmID();
                this.definedAlarms.put(alarmID, alarm);
                // Only on first start is each defined alarm added to the enabled set; a loaded set
                // is kept as it was stored, even if it names alarms no longer defined.
                if (enabledAlarmsWasEmpty) {
                    enabledAlarms.add(alarmID);
                }
            }
        }
        if (enabledAlarmsWasEmpty) {
            // The new set is stored and published as the AlarmsEnabled variable only in the
            // first-start case; otherwise the cache is not updated here.
            this.jpaPersistor.store(enabledAlarms);
            this.variableCache.updateParameter(
                    SECSReservedVariableNames.AlarmsEnabled.toString(),
                    enabledAlarms.getAlarmsAsList());
        }

        // The queue itself is unbounded; the size cap is enforced in
        // addAlarmToHistoryAndSendNotification.
        this.alarmHistory = new LinkedBlockingQueue<AlarmInformation>();
    }

    @SECSSFHandler(stream = 5, function = 3)
    public void handleSECSMessageS5F3(SECS2Message message) {
        // ACKC5 : 0= sucessfully OR 1= ALID is unknown to eq

        byte ACKC5 = 0;
        // Expects a two-item list, with the ALED binary first and the ALID second.
        E5List almEnableList = (E5List) message.getDataItem();
        byte aled = (byte) ((E5Binary) almEnableList.getDataItems().get(0))
                .getFirstByteAsUnsignedInt();
        // Only bit 8 of ALED decides; for example 0x80 or 0x81 enables, while 0x00 or 0x7F
        // disables.
        boolean enableAlarms = ((aled & 0x80) == 0x80);
        E5Integer alid = (E5Integer) almEnableList.getDataItems().get(1);
        int alidContent = alid.getNoBodyBytes();
        // An ALID with zero body bytes addresses all alarms: enabling replaces the set with every
        // defined ID, and disabling empties it.
        if (alidContent == 0) {
            if (enableAlarms) {
                this.enabledAlarms.setAlarms(this.definedAlarms.keySet());
            } else {
                log.info("Disabling all alarms");
                this.enabledAlarms.clear();
            }
        } else {
            long alarmID = alid.longValue();
            // A single ALID is applied only if it is defined; an unknown one leaves the set
            // unchanged and is answered with ACKC5 = 1.
            if (this.definedAlarms.containsKey(alarmID)) {
                if (enableAlarms) {
                    this.enabledAlarms.add(alarmID);
                } else {
                    this.enabledAlarms.remove(alarmID);
                }
            } else {
                log.warn("Alarm with the ID " + alarmID
                        + " does not exist.");
                ACKC5 = 1;
            }
        }
        // The set is stored, announced and republished even when nothing changed or the ALID was
        // unknown, and only then does the one-byte ACKC5 reply go out.
        this.jpaPersistor.store(this.enabledAlarms);
        this.sendNotification(AlarmHandlerNotifications.onEnabledAlarmsChanged,
                this.getEnabledAlarms());
        this.variableCache.updateParameter(
                SECSReservedVariableNames.AlarmsEnabled.toString(),
                this.enabledAlarms.getAlarmsAsList());
        this.sendReply(new E5Binary(new byte[]{ACKC5}), message);
    }

    @SECSSFHandler(stream = 5, function = 5)
    public void handleSECSMessageS5F5(SECS2Message message) {
        log.info("received S5F5 for transaction="
                + message.getTransactionId());
        E5List s5f5 = new E5List();
        DataItem item = message.getDataItem();
        // Zero body bytes requests all defined alarms, returned in ascending ID order.
        int alidContent = item.getNoBodyBytes();
        if (alidContent == 0) {
            // all alarms
            ArrayList<Alarm> alarms = new ArrayList<Alarm>(this.definedAlarms
                    .values());
            for (Alarm alarm : alarms) {
                s5f5.addDataItem(getSECSAlarm4OneAlarm(alarm));
            }
        } else if (item instanceof E5U4) {
            // one or any alarms
            long[] alarmIDs = ((E5U4) item).getLongs();
            // Each requested ID yields one entry, in request order; for example, a request for 5
            // and 99 with only 5 defined returns 5's full entry and then an entry for 99 with an
            // empty ALCD and empty text.
            for (long alarmID : alarmIDs) {
                if (this.definedAlarms.containsKey(alarmID)) {
                    // known alarm
                    Alarm alarm = this.definedAlarms.get(alarmID);
                    s5f5.addDataItem(getSECSAlarm4OneAlarm(alarm));
                } else {
                    // unknown alarm
                    E5List unknownAlarm = new E5List(new E5Binary(new byte[0]),
                            new E5U4(alarmID), new E5Ascii(new String(),
                            Charset.forName("US-ASCII")));
                    s5f5.addDataItem(unknownAlarm);
                }
            }
        }
        // A non-empty item of a type other than U4 matches neither branch and is answered with an
        // empty list.
        this.sendReply(s5f5, message);
    }

    @SECSSFHandler(stream = 5, function = 7)
    public void handleSECSMessageS5F7(SECS2Message message) {
        log.info("received S5F7 for transaction="
                + message.getTransactionId());
        E5List s5f7 = new E5List();
        // all enabled alarms
        ArrayList<Alarm> alarms = new ArrayList<Alarm>(this.definedAlarms
                .values());
        // Walks the defined alarms in ascending ID order and keeps the enabled ones, so enabled
        // IDs that are not defined are left out.
        for (Alarm alarm : alarms) {
            long alarmID = alarm.getAlarmID();
            if (this.enabledAlarms.contains(alarmID)) {
                s5f7.addDataItem(getSECSAlarm4OneAlarm(alarm));
            }
        }
        this.sendReply(s5f7, message);
    }

    /**
     * The host's acknowledgement of an S5F1 is only logged; its ACKC5 is not evaluated.
     */
    @SECSSFHandler(stream = 5, function = 2)
    public void handleSECSMessageS5F2(SECS2Message message) {
        log.info("received S5F2 for transaction="
                + message.getTransactionId());
    }

    @DCPPHandler(packageID = DCPPackageID.Alarm)
    public void handleDCPMessageP1(DCPMessage receivedDCPMessage) {
        DCPDateVariable alarmTime = (DCPDateVariable) receivedDCPMessage.getVariable(SECSReservedVariableNames.Clock.getId());
        Date timestampAlarm;
        // Falls back to the current time when the package carries no Clock variable.
        if (null == alarmTime) {
            log.info("Clock is not received from plc. Timestamp is set to current time.");
            timestampAlarm = new Date();
        } else {
            timestampAlarm = alarmTime.getValue();
        }
        DCPBoolVariable alarmState = (DCPBoolVariable) receivedDCPMessage.getVariable(DCPParameterID.ALARM_STATE.getParameterID());
        // The ALARM_STATE variable decides: true sets the alarm and false clears it.
        boolean enableAlarm = alarmState.getValue();
        if (NO_SECS.equalsIgnoreCase(_channelName)) {
            long alarmID = receivedDCPMessage.getMessageID();
            AlarmInformation alarmInformation = new AlarmInformation(alarmID, enableAlarm, timestampAlarm);
            log.debug("Received alarm with ID: " + alarmID + " enabled: " + enableAlarm + " timestamp: " + timestampAlarm);
            this.sendNotification(AlarmHandlerNotifications.onAlarmStateChanged, alarmInformation);
            return;
        }

        // The alarm ID is the base the helper returns for this message plus the message ID; for
        // example, base 1000 and message 7 give 1007.
        Long alarmID = this.plcConfigurationHelper.getBase(receivedDCPMessage) + receivedDCPMessage.getMessageID();
        _receivedAlarmID = alarmID;
        // Undefined IDs are ignored apart from being recorded in _receivedAlarmID.
        if (this.definedAlarms.containsKey(alarmID)) {
            if (enableAlarm) {
                this.currentActiveAlarms.add(alarmID);
            } else {
                this.currentActiveAlarms.remove(alarmID);
            }

            // update list
            this.variableCache.updateParameter(
                    SECSReservedVariableNames.AlarmsSet.toString(),
                    new ArrayList<Long>(this.currentActiveAlarms));

            // Active-state tracking and the AlarmsSet variable are updated for every defined
            // alarm, but the S5F1, history entry and simulated event happen only for enabled ones.
            if (this.enabledAlarms.contains(alarmID)) {
                log.info("Received alarm " + alarmID + " with status " + enableAlarm);
                Alarm alarm = this.definedAlarms.get(alarmID);
                // Built after the active set has been updated, so bit 8 of ALCD already shows the
                // new state.
                E5List s5f1 = getSECSAlarm4OneAlarm(alarm);
                // send S5F1 to Host
                this.sendPrimary(5, 1, s5f1, true);
                // add also date to the alarm
                AlarmInformation alarmInformation = new AlarmInformation(alarmID, enableAlarm, timestampAlarm);
                // The history entry and the notification carry the PLC timestamp, or the local
                // time used as fallback.
                addAlarmToHistoryAndSendNotification(alarmInformation);

                // simulate plc event: get reportid and eventid to simulate an dcp report event
                boolean enableAlarmReportSend = (Boolean) this.variableCache.getParameter("EnableAlarmReportSend").getParameterValue();
                // The EnableAlarmReportSend cache value is unboxed, so it must be present as a
                // Boolean.
                if (enableAlarmReportSend) {
                    long ceid;
                    // Uses the CEID of AlarmDetected for a set alarm and of AlarmCleared for a
                    // cleared one.
                    if (enableAlarm) {
                        ceid = this.plcConfigurationHelper.getEventIDByNameIgnoreCase(SECSReservedEventNames.AlarmDetected.toString());
                    } else {
                        ceid = this.plcConfigurationHelper.getEventIDByNameIgnoreCase(SECSReservedEventNames.AlarmCleared.toString());
                    }


                    // build data message
                    long alid = this.plcConfigurationHelper.getVarIDByNameIgnoreCase(SECSReservedVariableNames.AlarmID.toString());
                    long altx = this.plcConfigurationHelper.getVarIDByNameIgnoreCase(SECSReservedVariableNames.AlarmText.toString());
                    long alcd = this.plcConfigurationHelper.getVarIDByNameIgnoreCase(SECSReservedVariableNames.AlarmCategory.toString());
                    long alts = this.plcConfigurationHelper.getVarIDByNameIgnoreCase(SECSReservedVariableNames.Clock.toString());

                    // Long.MIN_VALUE from the helper is treated as a name not found; all five IDs
                    // must resolve, or only an error is logged and no event is simulated.
                    if (ceid != Long.MIN_VALUE && alid != Long.MIN_VALUE && altx != Long.MIN_VALUE && alcd != Long.MIN_VALUE && alts != Long.MIN_VALUE) {
                        List<DCPVariable<?>> variables = new ArrayList<>();
                        variables.add(new DCPDWordVariable(alid, alarm.getAlarmID()));
                        variables.add(new DCPStringVariable(altx, alarm.getAlarmText()));

                        // Takes the configured category ID, or the SEMI category looked up by
                        // name, or 0 as the last resort.
                        Short alarmCategoryID = getAlarmCategoryID(alarm);
                        variables.add(new DCPByteVariable(alcd, alarmCategoryID));
                        // The Clock variable takes the timestamp held on the Alarm configuration
                        // object, not the PLC timestamp read above.
                        variables.add(new DCPDateVariable(alts, alarm.getAlarmTimeStamp()));

                        // Packaged as an Event package whose message ID is the CEID, so it can be
                        // handled like an event package.
                        DCPDataMessage alarmEvent = new DCPDataMessage(this.protocolAndApplicationVersion, DCPPackageID.Event, ceid, variables);
                        log.info("Simulating P" + alarmEvent.getPackageID() + "M" + alarmEvent.getMessageID() + " alarm from PLC");
                        // send simulated paket to proceed as usual
                        this.secsChannel.getDCPMessageMultiplexer().onData(null, "", alarmEvent);
                    } else {
                        this.log.error("Alamvariables for Alarmevent does not exits in configuration");
                    }

                }
            } else {
                log.info("Received alarm " + alarmID
                        + " with status " + enableAlarm
                        + " but alarm is disabled");
            }
        }
    }

    /**
     * Determine the alarm category ID of a given alarm.
     *
     * @param alarm - the alarm
     * @return the alarm category ID
     */
    private short getAlarmCategoryID(Alarm alarm) {
        // A configured category ID takes precedence; otherwise the category name is matched to an
        // AlarmCategory constant by exact name.
        Short alarmCategoryID = alarm.getAlarmCategoryID();
        if (alarmCategoryID == null) {
            try {
                // try to get well-known alarm category
                AlarmCategory category = AlarmCategory.valueOf(alarm
                        .getAlarmCategory());
                alarmCategoryID = category.getCategoryId();
            } catch (IllegalArgumentException e) {
                // An unmatched name logs an error, adds the stack trace only at debug level, and
                // falls back to category 0.
                log.error("Alarm category id for alarm '"
                        + alarm.getAlarmText() + "' ("
                        + alarm.getAlarmID()
                        + ") not configured and category '"
                        + alarm.getAlarmCategory()
                        + "' is not defined in SEMI");
                if (log.isDebugEnabled()) {
                    log.debug("Alarm category id for alarm '"
                                    + alarm.getAlarmText()
                                    + "' ("
                                    + alarm.getAlarmID()
                                    + ") not configured and category '"
                                    + alarm.getAlarmCategory()
                                    + "' is not defined in SEMI",
                            e);
                }
                alarmCategoryID = 0;
            }
        }
        return alarmCategoryID;
    }

    /**
     * Returns the <code>E5List</code>, representing the actual situation of the
     * specified alarm.
     *
     * @param alarm the alarm to be examined
     * @return e30.E5List
     */
    private E5List getSECSAlarm4OneAlarm(Alarm alarm) {
        long alarmID = alarm.getAlarmID();

        byte alcd = 0;
        Short alarmCategoryID = getAlarmCategoryID(alarm);
        alcd = alarmCategoryID.byteValue();

        // Allowed values are 0 to 8 and 64 upward; for example, 12 is reset to 0 and 70 is kept,
        // while 200 wraps to -56 as a byte and is also reset.
        if (alcd < 0 || alcd > 8 && alcd < 64) {
            log.warn("AlarmCategory " + alcd
                    + " is not allowed and will be set to 0.");
            alcd = 0;
        }
        // bit 8 marks the alarm as currently set
        if (this.currentActiveAlarms.contains(alarmID)) {
            // For example, category 1 on a currently set alarm becomes 0x81.
            alcd |= (byte) 0x80;
        }
        // The entry layout is ALCD, then ALID as U4, then ALTX as ASCII; S5F1, S5F5 and S5F7 all
        // use this method.
        E5List result = new E5List(new E5Binary(new byte[]{alcd}),
                new E5U4(alarmID),
                new E5Ascii(alarm.getAlarmText(),
                        Charset.forName("US-ASCII")));
        return result;
    }

    /**
     * Returns the set itself, not a copy, so callers see later changes and could modify it.
     */
    @Override
    public Set<Long> getActiveAlarms() {

        return this.currentActiveAlarms;
    }

    @Override
    public Set<Alarm> getDefinedAlarms() {
        // Collects the Alarm objects into a new HashSet, so the ascending ID order of the map is
        // not kept.
        Set<Alarm> alarms = new HashSet<Alarm>();
        for (Map.Entry<Long, Alarm> e : this.definedAlarms.entrySet()) {
            alarms.add(e.getValue());
        }
        return alarms;
    }

    /**
     * Returns a copy made by the entity, so changing it does not alter the enabled set.
     */
    @Override
    public Set<Long> getEnabledAlarms() {

        return this.enabledAlarms.getAlarmsAsSet();
    }

    /**
     * Adds the alarm to the history of alarms and fires an alarm
     * notification.
     *
     * @param alarmInformation information to add to the history and which
     *                         should be send via the notification
     */
    private void addAlarmToHistoryAndSendNotification(
            AlarmInformation alarmInformation) {
        // Drops the oldest entry once MAX_HISTORY_SIZE entries are held; for example, the 1001st
        // alarm evicts the first before it is added.
        if (this.alarmHistory.size() >= MAX_HISTORY_SIZE) {
            // remove first alarm
            this.alarmHistory.poll();
        }
        this.alarmHistory.add(alarmInformation);
        this.sendNotification(
                AlarmHandlerNotifications.onAlarmStateChanged,
                alarmInformation);
    }

    /**
     * Returns a snapshot copy in arrival order, oldest first.
     */
    @Override
    public List<AlarmInformation> getLastSentAlarms() {
        List<AlarmInformation> result = new ArrayList<AlarmInformation>(
                this.alarmHistory);
        return result;
    }

}
