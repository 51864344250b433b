/*
 * Runs the E30 control state machine for one SECS channel. It keeps the current state in a field
 * and copies it into the variable cache. Every change passes through setSECSControlState, which
 * also sends an onControlStateChanged notification, and most changes are pushed to the PLCs as a
 * DCP Internal message 0x02. Host messages S1F15, S1F17, S1F13, S1F14 and the S1F2/S1F0 Are You
 * There replies drive it, as do a requested-state DCP message from the PLC and the management
 * interface. Requests are stored in requestedSECSControlState and applied by
 * requestControlStateFromMES according to the current state. setContext must run first, since it
 * sets the starting state from the cache.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.annotation.DCPPMHandler;
import de.melletor.eiframe.plc.channel.secs.SECSControlState;
import de.melletor.eiframe.plc.channel.secs.SECSControlStateRequest;
import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedEventNames;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedVariableNames;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.session.dcp.DCPMessageID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.eiframe.util.timer.ITimerExpiredListener;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class ControlStateHandler extends AbstractSECSHandler implements ITimerExpiredListener,
        ControlStateHandlerMBean {

    private Logger log = Logger.getLogger(this.getClass());

    /**
     * Id of the attempt-online timeout timer; both Are You There reply handlers cancel it before
     * they change state.
     */
    private final String ATTEMPTONLINETIMEOUTID = "AttemptOnlineTimeout";

    /**
     * State asked for by setContext, the PLC or the management interface. It is kept after a
     * transition and reused by S1F13, S1F14 and the S1F2 reply.
     */
    private SECSControlState requestedSECSControlState = null;
    /**
     * Current state, null until a setter runs; it is written only in setSECSControlState.
     */
    private SECSControlState secsControlState = null;

    /**
     * When false, the three set...ControlState methods return at once, so the field, the cache and
     * the PLCs stay unchanged through them. setSECSControlState and sendNewControlStateToAllPLC do
     * not check it.
     */
    private Boolean _handleControlStates;

    /**
     * Last state passed to sendNewControlStateToAllPLC; the other send methods do not update it.
     */
    private SECSControlState _controlStateSendToPLC;
    /**
     * Compared case-insensitively with NO_SECS to select the PLC-only behaviour. Only the
     * two-argument constructor sets it, so with the others it stays null and that comparison is
     * false.
     */
    private String _channelName;

    public SECSControlState get_controlStateSendToPLC() {

        return _controlStateSendToPLC;
    }

    public ControlStateHandler(Boolean handleControlStates) {
        _handleControlStates = handleControlStates;
    }

    public ControlStateHandler() {
        _handleControlStates = true;
    }

    public ControlStateHandler(boolean handleControlStates, String channelName) {
        _channelName = channelName;
        _handleControlStates = handleControlStates;
    }

    /**
     * The configured DefaultControlState becomes the requested state. UNKNOWN_CONTROLSTATE and
     * ATTEMPT_ONLINE are refused as starting states, and the handler starts in EQUIPMENT_OFFLINE
     * instead, while requestedSECSControlState still holds the configured value.
     */
    @Override
    public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {
        super.setContext(channelContext);

        requestedSECSControlState = SECSControlState
                .getSECSControlState((Short) variableCache.getParameter(
                        SECSReservedVariableNames.DefaultControlState.toString()).getParameterValue());

        log.info("Current control state " + getSECSControlState() + " requested control state  "
                + requestedSECSControlState);

        if (requestedSECSControlState == SECSControlState.UNKNOWN_CONTROLSTATE
                || requestedSECSControlState == SECSControlState.ATTEMPT_ONLINE) {
            log
                    .error("UNKNOWN_CONTROLSTATE or Attempt Online is an invalid default control state. Setting default control state to EQUIPMENT_OFFLINE");
            setControlStateAndSendNewControlStateToAllPLC(SECSControlState.EQUIPMENT_OFFLINE);
        } else {
            log.info("Current control state " + getSECSControlState() + " requested control state  "
                    + requestedSECSControlState);
            setControlStateAndSendNewControlStateToAllPLC(requestedSECSControlState);

        }
    }

    /** Request OFF-LINE S1,F15 **/
    @SECSSFHandler(stream = 1, function = 15)
    public void handleSECSMessageS1F15(SECS2Message message) {

        // A host off-line request while the equipment is already off-line gets no reply and
        // changes nothing.
        if (getSECSControlState() == SECSControlState.EQUIPMENT_OFFLINE) {
            log.warn("Recieved attempt Host Off-Line from MES but current control state is Equipment Off-Line!");
            return;
        }

        // Replies 0 (accepted) before changing state. The cache is set to HOST_OFFLINE before the
        // EquipmentOffline event is created, so the event already sees the new state. The later
        // set call then finds the cache equal and leaves PreviousControlState alone.
        sendReply(new E5Binary(new byte[]{0x00}), message); // All OK
        updateCacheSECSControlState(SECSControlState.HOST_OFFLINE);
        secsChannel.createUpcomingEvent(SECSReservedEventNames.EquipmentOffline);
        setControlStateAndSendNewControlStateToAllPLC(SECSControlState.HOST_OFFLINE);
    }

    /**
     * Request ON-LINE S1,F17
     **/
    @SECSSFHandler(stream = 1, function = 17)
    public void handleSECSMessageS1F17(SECS2Message message) {

        // ONLACK reply code: 0 accepted, 1 refused, 2 already on-line. Only HOST_OFFLINE accepts.
        byte ONLACK = 0;

        switch (getSECSControlState()) {
            case HOST_OFFLINE:
                ONLACK = 0;

                // The on-line substate comes from DefaultOnlineSubstate. The event is chosen by
                // comparing that raw value with LOCAL's ordinal, so any other value raises
                // ControlStateRemote.
                Short defaultOnlineSubstate = (Short) variableCache.getParameter(
                        SECSReservedVariableNames.DefaultOnlineSubstate.toString()).getParameterValue();
                setControlStateAndSendNewControlStateToAllPLC(SECSControlState
                        .getSECSControlState(defaultOnlineSubstate));
                if (defaultOnlineSubstate == SECSControlState.LOCAL.ordinal()) {
                    secsChannel.createUpcomingEvent(SECSReservedEventNames.ControlStateLocal);
                } else {
                    secsChannel.createUpcomingEvent(SECSReservedEventNames.ControlStateRemote);
                }
                break;
            case EQUIPMENT_OFFLINE:
                ONLACK = 1;
                break;
            case ATTEMPT_ONLINE:
                ONLACK = 1;
                break;
            case LOCAL:
                ONLACK = 2; // Already on-line
                break;
            case REMOTE:
                ONLACK = 2;
                break;
            default:
                ONLACK = 1;
                break;
        }

        // The reply is sent after the state change and the event.
        sendReply(new E5Binary(new byte[]{ONLACK}), message);

    }

    /** Are You THere Request ACK/NACK **/

    @SECSSFHandler(stream = 1, function = 2)
    public void handleSECSMessageS1F2(SECS2Message message) {
        // An Are You There reply only matters while attempting on-line. The timeout is then
        // cancelled and the stored requested state is applied, with a Local or Remote event if it
        // is one of those two.
        if (getSECSControlState() == SECSControlState.ATTEMPT_ONLINE) {
            log.info("Received a positive answer for Are You There Request which was send in order to transistion to "
                    + requestedSECSControlState + ". Control state will be changed.");
            timerController.cancel(ATTEMPTONLINETIMEOUTID);

            setControlStateAndSendNewControlStateToAllPLC(requestedSECSControlState);
            if (requestedSECSControlState == SECSControlState.LOCAL) {
                secsChannel.createUpcomingEvent(SECSReservedEventNames.ControlStateLocal);
            }
            if (requestedSECSControlState == SECSControlState.REMOTE) {
                secsChannel.createUpcomingEvent(SECSReservedEventNames.ControlStateRemote);
            }

        }
    }

    /**
     * Both establish-communications messages rerun the state machine with the last requested
     * state.
     */
    @SECSSFHandler(stream = 1, function = 13)
    public void handleSECSMessageS1F13(SECS2Message message) {
        requestControlStateFromMES();
    }

    @SECSSFHandler(stream = 1, function = 14)
    public void handleSECSMessageS1F14(SECS2Message message) {
        requestControlStateFromMES();
    }

    @SECSSFHandler(stream = 1, function = 0)
    public void handleSECSMessageS1F0(SECS2Message message) {
        // A refused Are You There during ATTEMPT_ONLINE cancels the timeout and falls back to the
        // configured DefaultOfflineSubstate instead of the requested state.
        if (getSECSControlState() == SECSControlState.ATTEMPT_ONLINE) {
            log.info("Received a negative answer for Are You There Request which was send in order to transistion to "
                    + requestedSECSControlState
                    + ". Transistion will not be completet. Control state will be changed to "
                    + getDefaultOfflineSubstate());
            timerController.cancel(ATTEMPTONLINETIMEOUTID);

            setControlStateAndSendNewControlStateToAllPLC(getDefaultOfflineSubstate());
        }
    }

    /**
     * Handles a requested-state change from the PLC; requestControlState also feeds it. Only
     * variables whose id is DCP_REQUESTED_CONTROL_STATE are used.
     */
    @DCPPMHandler(packageID = DCPPackageID.Internal, messageID = DCPMessageID.RequestControlState)
    public void handleDCPMessageP3M2(DCPMessage receivedDCPMessage) {

        // On a NO_SECS channel the request is not applied here. The last matching variable is
        // passed on in an onControlStateChangedFromPlc notification, or null when none matches.
        if ((NO_SECS.equalsIgnoreCase(_channelName))) {

            DCPByteVariable requstedControlState = null;
            Collection<DCPVariable<?>> variables = receivedDCPMessage.getVariables();
            for (DCPVariable<?> dcpVariable : variables) {
                if (dcpVariable.getParameterID() == DCPParameterID.DCP_REQUESTED_CONTROL_STATE
                        .getParameterID()) {
                    requstedControlState = (DCPByteVariable) dcpVariable;

                }
            }
            sendNotification(ControlStateHandlerNotifications.onControlStateChangedFromPlc,
                    requstedControlState);
            return;
        }

        // No request is taken while an on-line attempt is pending.
        if (getSECSControlState() == SECSControlState.ATTEMPT_ONLINE) {
            log.warn("Ignoring SECS Control state change request in state " + getSECSControlState()
                    + ".");
            return;
        }

        Collection<DCPVariable<?>> variables = receivedDCPMessage.getVariables();
        for (DCPVariable<?> dcpVariable : variables) {
            if (dcpVariable.getParameterID() == DCPParameterID.DCP_REQUESTED_CONTROL_STATE
                    .getParameterID()) {
                DCPByteVariable dcpByte = (DCPByteVariable) dcpVariable;
                // Values: 0 EQUIPMENT_OFFLINE, 1 LOCAL, 2 REMOTE. LOCAL and REMOTE are refused in
                // HOST_OFFLINE. A refused or unknown value returns, so later variables in the
                // message are not read.
                switch (dcpByte.getValue().shortValue()) {
                    case 0:
                        requestedSECSControlState = SECSControlState.EQUIPMENT_OFFLINE;
                        break;
                    case 1:
                        if (getSECSControlState() == SECSControlState.HOST_OFFLINE) {
                            log.warn("Ignoring SECS Control state change request to LOCAL in state "
                                    + getSECSControlState() + ".");
                            return;
                        }
                        requestedSECSControlState = SECSControlState.LOCAL;
                        break;
                    case 2:
                        if (getSECSControlState() == SECSControlState.HOST_OFFLINE) {
                            log
                                    .warn("Ignoring SECS Control state change request to REMOTE in state "
                                            + getSECSControlState() + ".");
                            return;
                        }
                        requestedSECSControlState = SECSControlState.REMOTE;
                        break;
                    // An unknown value makes the PLCs receive the unchanged current state again.
                    default:
                        log.warn("Unknown SECS control state is unknown.");
                        setControlStateAndSendNewControlStateToAllPLC(getSECSControlState());
                        return;
                }
                // Runs once for each matching variable, right after its value is stored.
                requestControlStateFromMES();
            }
        }

    }

    /**
     * Applies requestedSECSControlState according to the current state. EQUIPMENT_OFFLINE and
     * ATTEMPT_ONLINE take no request here. A request equal to the current on-line state only
     * resends that state to the PLCs. In the on-line states the cache is updated before the event,
     * as in S1F15.
     */
    private void requestControlStateFromMES() {
        log.info("Current control state is " + getSECSControlState()
                + ", requested control state is " + requestedSECSControlState);

        switch (getSECSControlState()) {
            case HOST_OFFLINE:
                if (requestedSECSControlState == SECSControlState.EQUIPMENT_OFFLINE) {

                    // Passing through LOCAL without telling the PLCs makes the next cache update
                    // record LOCAL as PreviousControlState. The cache goes from HOST_OFFLINE to
                    // LOCAL (previous HOST_OFFLINE), then to EQUIPMENT_OFFLINE (previous LOCAL).
                    // Listeners also get an onControlStateChanged for LOCAL first.
                    setControlStateWithoutSendingToPLC(SECSControlState.LOCAL);
                    updateCacheSECSControlState(SECSControlState.EQUIPMENT_OFFLINE);
                    secsChannel.createUpcomingEvent(SECSReservedEventNames.EquipmentOffline);
                    setControlStateAndSendNewControlStateToAllPLC(SECSControlState.EQUIPMENT_OFFLINE);

                } else if (requestedSECSControlState == SECSControlState.REMOTE) {

                    // Here the state is set before the event is created, and setSECSControlState
                    // has already updated the cache by then.
                    setControlStateAndSendNewControlStateToAllPLC(SECSControlState.REMOTE);
                    secsChannel.createUpcomingEvent(SECSReservedEventNames.ControlStateRemote);

                } else if (requestedSECSControlState == SECSControlState.LOCAL) {
                    setControlStateAndSendNewControlStateToAllPLC(SECSControlState.LOCAL);
                    secsChannel.createUpcomingEvent(SECSReservedEventNames.ControlStateLocal);
                }
                break;

            case EQUIPMENT_OFFLINE:
                break;

            case ATTEMPT_ONLINE:
                break;

            case LOCAL:
                if (requestedSECSControlState == SECSControlState.EQUIPMENT_OFFLINE) {
                    updateCacheSECSControlState(SECSControlState.EQUIPMENT_OFFLINE);
                    secsChannel.createUpcomingEvent(SECSReservedEventNames.EquipmentOffline);
                    setControlStateAndSendNewControlStateToAllPLC(SECSControlState.EQUIPMENT_OFFLINE);

                } else if (requestedSECSControlState == SECSControlState.LOCAL) {

                    log.info("Received new control state \"LOCAL\", but we are already in control state local!");
                    setControlStateAndSendNewControlStateToAllPLC(getSECSControlState());

                } else if (requestedSECSControlState == SECSControlState.REMOTE) {
                    updateCacheSECSControlState(SECSControlState.REMOTE);
                    secsChannel.createUpcomingEvent(SECSReservedEventNames.ControlStateRemote);
                    setControlStateAndSendNewControlStateToAllPLC(SECSControlState.REMOTE);
                }

                break;

            case REMOTE:

                if (requestedSECSControlState == SECSControlState.EQUIPMENT_OFFLINE) {
                    updateCacheSECSControlState(SECSControlState.EQUIPMENT_OFFLINE);
                    secsChannel.createUpcomingEvent(SECSReservedEventNames.EquipmentOffline);
                    setControlStateAndSendNewControlStateToAllPLC(SECSControlState.EQUIPMENT_OFFLINE);

                } else if (requestedSECSControlState == SECSControlState.LOCAL) {

                    updateCacheSECSControlState(SECSControlState.LOCAL);
                    secsChannel.createUpcomingEvent(SECSReservedEventNames.ControlStateLocal);
                    setControlStateAndSendNewControlStateToAllPLC(SECSControlState.LOCAL);

                } else if (requestedSECSControlState == SECSControlState.REMOTE) {
                    log.info("Received new control state \"REMOTE\", but we are already in control state remote!");
                    setControlStateAndSendNewControlStateToAllPLC(getSECSControlState());
                }
                break;

            default:
                log.error("Controlstate machine is in an unknown control state");
                break;
        }
    }

    @Override
    public void onMESConnected() {
        super.onMESConnected();
    }

    @Override
    public void onMESDisconnected() {
        super.onMESDisconnected();
    }

    @Override
    public SECSControlState getSECSControlState() {
        return secsControlState;
    }

    @Override
    public void onTimerExpired(String timerId, Date started) {
    }

    /**
     * Does not check _handleControlStates and sends nothing to PLCs. The cache is written only
     * when the state differs from the cached one.
     */
    public void setSECSControlState(SECSControlState secsControlState) {
        this.secsControlState = secsControlState;
        updateCacheSECSControlState(secsControlState);
        sendNotification(ControlStateHandlerNotifications.onControlStateChanged, secsControlState);
    }

    /**
     * Sends to one stack without checking connections, so a PLC that has just connected gets the
     * state at once. The DCP value is the enum ordinal, while the cache gets getDcpEncoding.
     */
    public void setControlStateAndSendNewControlStateToPLC(SECSControlState controlState,
                                                           String stackName) {
        if (!_handleControlStates) {
            return;
        }

        log.info("Updating control state for '" + stackName + "' " + controlState);
        setSECSControlState(controlState);
        List<DCPVariable<?>> variables = new ArrayList<DCPVariable<?>>();
        variables.add(new DCPByteVariable(DCPParameterID.DCP_CONTROL_STATE.getParameterID(),
                (short) controlState.ordinal()));
        DCPDataMessage controlStateMsg = new DCPDataMessage(protocolAndApplicationVersion,
                DCPPackageID.Internal, 0x02, variables);
        sendToPLC(controlStateMsg, stackName);
    }

    /**
     * Only sends. The current state, the cache and _handleControlStates are left untouched, and
     * connections are not checked.
     */
    public void sendNewControlStateToAllPLC(SECSControlState controlState) {

        log.info("Updating control state for all PLCs to " + controlState);

        _controlStateSendToPLC = controlState;

        List<DCPVariable<?>> variables = new ArrayList<DCPVariable<?>>();
        variables.add(new DCPByteVariable(DCPParameterID.DCP_CONTROL_STATE.getParameterID(),
                (short) controlState.ordinal()));
        DCPDataMessage controlStateMsg = new DCPDataMessage(protocolAndApplicationVersion,
                DCPPackageID.Internal, 0x02, variables);
        sendToAllPLCs(controlStateMsg);
    }

    /**
     * The state is stored whenever control states are handled, but sent only if every PLC is
     * connected. Otherwise each PLC gets it later through onConnectedToPLC.
     */
    public void setControlStateAndSendNewControlStateToAllPLC(SECSControlState controlState) {
        if (!_handleControlStates) {
            return;
        }

        log.info("SECS control state changed to " + controlState);

        setSECSControlState(controlState);

        if (isConnectedToAllPLCs()) {
            List<DCPVariable<?>> variables = new ArrayList<DCPVariable<?>>();
            variables.add(new DCPByteVariable(DCPParameterID.DCP_CONTROL_STATE.getParameterID(),
                    (short) controlState.ordinal()));
            DCPDataMessage controlStateMsg = new DCPDataMessage(protocolAndApplicationVersion,
                    DCPPackageID.Internal, 0x02, variables);
            sendToAllPLCs(controlStateMsg);
        }

    }

    /**
     * Changes the state and the cache but sends nothing to PLCs.
     */
    public void setControlStateWithoutSendingToPLC(SECSControlState controlState) {
        if (!_handleControlStates) {
            return;
        }

        log.debug("SECS control state temporary changed to " + controlState);

        setSECSControlState(controlState);
    }

    public SECSControlState getDefaultOfflineSubstate() {
        return SECSControlState.getSECSControlState((Short) variableCache.getParameter(
                SECSReservedVariableNames.DefaultOfflineSubstate.toString()).getParameterValue());
    }

    /**
     * Acts only on a NO_SECS channel. A null requested state resends the current one.
     * HOST_OFFLINE, LOCAL or REMOTE puts the handler into ATTEMPT_ONLINE. Any other value is
     * logged and applied directly.
     */
    @Override
    public void onConnectedToAllPLCs() {
        log.info("Connected to plcs. Requested control state: " + requestedSECSControlState);
        if ((NO_SECS.equalsIgnoreCase(_channelName))) {

            if (requestedSECSControlState == null) {
                setControlStateAndSendNewControlStateToAllPLC(getSECSControlState());
                return;
            }

            if (requestedSECSControlState == SECSControlState.HOST_OFFLINE
                    || requestedSECSControlState == SECSControlState.LOCAL
                    || requestedSECSControlState == SECSControlState.REMOTE) {
                setControlStateAndSendNewControlStateToAllPLC(SECSControlState.ATTEMPT_ONLINE);
            } else {
                log.error("Unexpected requested control state: " + requestedSECSControlState);
                setControlStateAndSendNewControlStateToAllPLC(requestedSECSControlState);
            }
        }
    }

    @Override
    public void onConnectedToPLC(String stackName, String plcSoftwareVersion) {
        // Sends the current state to the stack that just connected, which covers states stored
        // while not all PLCs were connected.
        setControlStateAndSendNewControlStateToPLC(getSECSControlState(), stackName);
    }

    /**
     * Maps the cached ControlState to the enum and compares it. On a difference, the old raw value
     * goes to PreviousControlState and the new getDcpEncoding to ControlState. Example: cached
     * LOCAL and new REMOTE makes previous LOCAL and current REMOTE; a second REMOTE then changes
     * nothing.
     */
    public void updateCacheSECSControlState(SECSControlState secsControlState) {
        Short controlState = (Short) variableCache.getParameter(
                SECSReservedVariableNames.ControlState.toString()).getParameterValue();
        if (secsControlState != SECSControlState.getSECSControlState(controlState)) {
            variableCache.updateParameter(variableCache.getParameter(
                    SECSReservedVariableNames.PreviousControlState.toString()).getParameterID(),
                    controlState);
            variableCache.updateParameter(variableCache.getParameter(
                    SECSReservedVariableNames.ControlState.toString()).getParameterID(),
                    Short.valueOf(secsControlState.getDcpEncoding()));
        }
    }

    /**
     * ONLINE_LOCAL maps to 1, ONLINE_REMOTE to 2, and any other request to 0 (EQUIPMENT_OFFLINE).
     * The value is wrapped in a DCP message with version 0 and handled as if it came from the PLC,
     * so the ATTEMPT_ONLINE, HOST_OFFLINE and NO_SECS rules there apply.
     */
    @Override
    public void requestControlState(SECSControlStateRequest secsControlStateRequest) {

        log.info("Incoming request control state change request " + secsControlStateRequest);

        short state = 0;

        if (secsControlStateRequest == SECSControlStateRequest.ONLINE_LOCAL) {
            state = 1;
        } else if (secsControlStateRequest == SECSControlStateRequest.ONLINE_REMOTE) {
            state = 2;
        }

        List<DCPVariable<?>> variables = new ArrayList<DCPVariable<?>>();
        variables.add(new DCPByteVariable(DCPParameterID.DCP_REQUESTED_CONTROL_STATE
                .getParameterID(), state));
        DCPDataMessage dcpDataMessage = new DCPDataMessage(0,
                DCPPackageID.Internal, 0x02, variables);

        handleDCPMessageP3M2(dcpDataMessage);

    }
}
