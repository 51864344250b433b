/*
 * Takes host remote commands (stream 2 function 41, or function 49 with an object specifier) and
 * checks the command name and its parameters against the PLC configuration. A valid command is
 * converted into DCP variables and sent as a DCP Command package to the target PLC, and the PLC's
 * DCP reply is turned into the host acknowledgement (HCACK byte plus a list of invalid
 * parameters). Only one command can be in flight: currentRemoteCommandID and currentRemoteCommand
 * are set when a command is sent and cleared on the PLC reply, on timer expiry or on DCP
 * disconnect, and a request arriving meanwhile gets HCACK 2. setContext must run before messages
 * arrive, because it builds the variable lookup and reads the ack timeout. Acknowledgements sent
 * through startSendReply or built from a PLC reply are also broadcast as onRemoteCommandAck
 * notifications, which this handler receives itself so sendRCMDWithAck can wait for them.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.annotation.DCPPHandler;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.channel.secs.SECSControlState;
import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedVariableNames;
import de.melletor.eiframe.plc.channel.utils.RemoteCommandHelper;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.configuration.plc.PLCChamber;
import de.melletor.eiframe.plc.configuration.plc.RemoteCommand;
import de.melletor.eiframe.plc.configuration.plc.Variable;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.eiframe.plc.exception.InvalidFormatException;
import de.melletor.eiframe.plc.exception.InvalidValueException;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPDWordVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPStringVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.eiframe.util.timer.ITimerExpiredListener;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5DataType;
import de.melletor.inframe.secs.secs2.data_structures.E5Integer;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U4;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

public class RemoteCommandHandler extends AbstractSECSHandler
                         implements ITimerExpiredListener, NotificationListener, IRemoteCommandHandler {

    /**
     * ASCII command names longer than this many characters are rejected with HCACK 1 during
     * validation, before any configuration lookup.
     */
    private static final int MAX_RCMD_LENGTH = 100; 
    /**
     * Timer id used by executeRCMD to start the reply timer, by handleDCPMessageP5 to cancel it
     * and by onTimerExpired to recognise it, so all three rely on this one string.
     */
    private final String RemoteCommandDCPReplyTimeoutTimer = "RemoteCommandDCPReplyTimeoutTimer";
    /**
     * -1 means idle, and any value of 0 or more makes handleSECSMessage_S2F41_S2F49 reject new
     * requests. executeRCMD stores the full configured command ID here, before the chamber offset
     * is applied, and handleDCPMessageP5 compares incoming replies against it.
     */
    private long currentRemoteCommandID = -1;
    /**
     * Seconds taken from a DCPSessionConfiguration, and left at 0 if there is none. The reply
     * timer runs for ackTimeOut*1000 ms, and sendRCMDWithAck polls at most ackTimeOut*2000 times;
     * for example, 5 gives a 5000 ms timer and up to 10000 one-millisecond sleeps.
     */
    private int ackTimeOut = 0;    
    /**
     * Returns the id of the remote command in progress, or a negative number if no remote command
     * is in progress.
     */
	@Override
	public long getCurrentRemoteCommandID() {
		return currentRemoteCommandID;
	}
	
	/**
	 * Set as soon as a request passes the busy checks, so notifications sent during validation
	 * carry it. It is cleared after a failed validation, after a PLC reply with variables, on
	 * timeout and on disconnect; volatile so other threads see the change.
	 */
	private volatile SECS2Message currentRemoteCommand = null;
	
	/**
	 * Returns null if no remote command is in progress, else returns the received remote command.
	 */
	@Override
	public SECS2Message getCurrentRemoteCommand() {
        return currentRemoteCommand;
    }

    /**
     * Holds the userData of the last onRemoteCommandAck notification: the reply list first, then
     * the command message. sendRCMDWithAck resets it and polls it, and handleNotification fills
     * it, possibly from the thread that delivers the PLC reply.
     */
    private volatile ArrayList<Object> _rcmdUserData = null;

    /**
     * Maps variable ID to Variable across all chambers and is filled in setContext. If two
     * chambers define the same ID, the one visited last replaces the earlier one.
     */
    private TreeMap<Long, Variable> definedVariables;

    private Logger log = Logger.getLogger(this.getClass());

    /**
     * Per-parameter errors collected by validateRCMDParameters, each a list of the parameter name
     * or ID and a one-byte code. Codes are 1 for unknown, 2 for an invalid value, 3 for a bad
     * format, and 4 for a function-49 name known only to the variable cache. The list is recreated
     * on every validation and sent only when the result is HCACK 3.
     */
    private E5List hcack3List;

    /**
     * True once any parameter name in the current request is an integer. It decides whether
     * invalid or missing parameters are reported by U4 ID or by ASCII name, both in validation and
     * in handleDCPMessageP5, and it is reset at the start of each validation.
     */
    private boolean isInvalidParameterReplyTypeU4 = false;

    /** Handler to get info from Controlstatehandler*/
    private ControlStateHandler controlStateHandler = null;

    /** Name of logical Channel **/
    private String _channelName;    
    
    /**
     * Registers this handler as a listener for its own notifications with no filter, so
     * handleNotification sees every notification it sends.
     */
    public RemoteCommandHandler(String channelName) throws InvalidConfigurationException {
    	this._channelName = channelName;
        this.addNotificationListener(this, null, null);
    }
    
    /* (non-Javadoc)
     * @see de.melletor.eiframe.plc.channel.secs.e30.handler.IRemoteCommandHandler#get_reply()
     */
    @Override
    public E5Binary get_reply() {
        // The stored reply is a list whose first item is the HCACK binary item, and only that item
        // is returned. The result is null when no reply is stored, as after handleSECSMessageS2F41
        // clears it.
        E5List reply = (E5List) super.get_reply();
        E5Binary hcack = null;
        if(reply != null) {
            hcack = (E5Binary) reply.getDataItems().get(0);
        }
        return hcack;
    }

    @Override
    public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {
        // The superclass setup comes first because the fields read below (secsChannel,
        // plcConfiguration, configurations) are inherited. The handlers later use
        // controlStateHandler and definedVariables without null checks, so this method must run
        // before any message arrives.
        super.setContext(channelContext);

        // Handler to get info from Controlstatehandler.
        this.controlStateHandler = (ControlStateHandler) this.secsChannel.getHandler(ControlStateHandler.class);

        definedVariables = new TreeMap<Long, Variable>();

        // Flattens the variables of every chamber into one ID lookup, which validation and
        // execution use to find the Variable a parameter is converted with.
        for (PLCChamber chamber : this.plcConfiguration.getChambers()) {
            for (Variable variable : chamber.getVariables().getVariable()) {
                Long variableID = variable.getVariableID();
                definedVariables.put(variableID, variable);
            }
        }
        
        // If several DCPSessionConfiguration entries are present, the last one visited sets
        // ackTimeOut.
        if (configurations != null) {
            for (AbstractEIConfiguration config : configurations) {
                if (config instanceof DCPSessionConfiguration) {
                    ackTimeOut  = ((DCPSessionConfiguration) config).getAckTimeOut();
                    log.info("ackTimeOut is set to: "+ackTimeOut);
                }
            }
        }
    }

    /**
     * Host remote command send request.
     * @param message
     *            the SECS message
     */
    @Override
    @SECSSFHandler(stream = 2, function = 41)
    public void handleSECSMessageS2F41(SECS2Message message) {
    	// Clears the stored reply so get_reply returns null until a new one is stored. Only
    	// function 41 does this; function 49 goes straight to the shared handling.
    	set_reply(null);
        this.handleSECSMessage_S2F41_S2F49(message);
    }

    /**
     * Enhanced host remote command send request with object specifier.
     * @param message
     *            the SECS message
     */
    @Override
    @SECSSFHandler(stream = 2, function = 49)
    public void handleSECSMessageS2F49(SECS2Message message) {
        this.handleSECSMessage_S2F41_S2F49(message);
    }

    /**
     * Handle remote command reply message from edge controller.
     * @param receivedDCPMessage
     *            the DCP message
     */
    @Override
    @DCPPHandler(packageID = DCPPackageID.Command)
    public void handleDCPMessageP5(DCPMessage receivedDCPMessage) {
        // Rebuilds the full command ID from the message's base plus its message ID. executeRCMD
        // sends the command ID modulo the chamber offset, so a reply matches only if base plus
        // message ID equals the stored full ID; for example, full ID 2005 sent as 5 needs base
        // 2000.
        long remoteCommandID = plcConfigurationHelper.getBase(receivedDCPMessage) + receivedDCPMessage.getMessageID();

        // Replies for any other ID, including replies arriving while idle, are ignored without an
        // answer to the host.
        if (remoteCommandID == this.currentRemoteCommandID) {
            @SuppressWarnings("unchecked")
            List<DCPVariable<?>> receivedDCPVariables = (List) receivedDCPMessage.getMessage();
            if (receivedDCPVariables != null) {
                Iterator<DCPVariable<?>> rcmdReply = receivedDCPVariables.iterator();
                E5List invalidParameterList = new E5List();

                boolean allReceivedVariablesValid = true;
                byte hcack = 0;
                // Each byte variable carries a PLC error code. The first code that maps to a final
                // HCACK ends the loop; codes 21, 23 and 25 keep reading so several invalid
                // parameters can be reported.
                while (rcmdReply.hasNext()) {
                    DCPVariable<?> dcpVariable = rcmdReply.next();
                    // a reply variable must have only variable as a byte value
                    if (!(dcpVariable instanceof DCPByteVariable)) {
                        log.error("Invalid reply command");
                        allReceivedVariablesValid = false;
                        break;
                    }

                    // is variable id valid?
                    if (dcpVariable.getParameterID() != DCPParameterID.RCMD_REPLY_MSG.getParameterID()) {
                        log.error("Invalid reply command");
                        allReceivedVariablesValid = false;
                        break;
                    }
                    short replyCommandErrorCode = ((DCPByteVariable) dcpVariable).getValue();
                    // Error code 15 becomes HCACK 1 and ends the loop.
                    if (replyCommandErrorCode == 15) {
                        hcack = 1;
                        break;
                    } else if (replyCommandErrorCode == 21 || replyCommandErrorCode == 23 || replyCommandErrorCode == 25) {
                        // Codes 21, 23 and 25 give HCACK 3, and the next variable must be a DWord
                        // holding the offending parameter ID. They map to per-parameter codes 1, 3
                        // and 2 respectively.
                        hcack = 3;
                        // Find invalid parameter
                        if (rcmdReply.hasNext()) {
                            dcpVariable = rcmdReply.next();
                            // If the following variable is not a DWord it is still consumed, and
                            // no entry is added for it.
                            if (dcpVariable instanceof DCPDWordVariable) {
                                long parameterID = ((DCPDWordVariable) dcpVariable).getValue();
                                Parameter parameter = variableCache.getParameter(parameterID);
                                // Falls back to the numeric ID as the name when the variable cache
                                // does not know the parameter.
                                String parameterName = parameter != null ? parameter.getParameterName() : String.valueOf(parameterID);
                                if (replyCommandErrorCode == 21) {
                                    log.error("PLC searches for parameter " + parameterName + " in command " + remoteCommandID
                                            + ", but this parameter does not exist");
                                    // This flag is set when the host used an integer CPNAME in the
                                    // current request, so this reply names parameters by U4 ID.
                                    if (isInvalidParameterReplyTypeU4) {
                                        invalidParameterList.addDataItem(new E5List(new E5U4(parameterID), new E5Binary(
                                                new byte[] { 1 })));
                                    } else {
                                        invalidParameterList.addDataItem(new E5List(new E5Ascii(parameterName, Charset
                                                .forName("US-ASCII")), new E5Binary(new byte[] { 1 })));
                                    }
                                } else if (replyCommandErrorCode == 23) {
                                    log.error("Type of parameter "
                                            + parameterName
                                            + " in command "
                                            + remoteCommandID
                                            + ", does not match with the requested type in the PLC");
                                    if (isInvalidParameterReplyTypeU4) {
                                        invalidParameterList.addDataItem(new E5List(new E5U4(parameterID), new E5Binary(
                                                new byte[] { 3 })));
                                    } else {
                                        invalidParameterList.addDataItem(new E5List(new E5Ascii(parameterName, Charset
                                                .forName("US-ASCII")), new E5Binary(new byte[] { 3 })));
                                    }
                                } else if (replyCommandErrorCode == 25) {
                                    log.error("Value of parameter " + parameterName + " in command " + remoteCommandID
                                            + ", is out of range with the requested range in the PLC");
                                    if (isInvalidParameterReplyTypeU4) {
                                        invalidParameterList.addDataItem(new E5List(new E5U4(parameterID), new E5Binary(
                                                new byte[] { 2 })));
                                    } else {
                                        invalidParameterList.addDataItem(new E5List(new E5Ascii(parameterName, Charset
                                                .forName("US-ASCII")), new E5Binary(new byte[] { 2 })));
                                    }
                                } else {
                                    log.error("Received unknown error code for command reply");
                                }
                            }
                        } else {
                            // The code was the last variable, so no parameter ID follows. Marking
                            // the reply invalid makes it go out with an empty parameter list, and
                            // the loop then ends because nothing is left.
                            log.error("Reply command does not contain the invalid variable");
                            allReceivedVariablesValid = false;
                            continue;
                        }
                    } else if (replyCommandErrorCode > 63 || replyCommandErrorCode < 7) {
                        hcack = (byte) replyCommandErrorCode;
                        break;
                    } else if (replyCommandErrorCode == 0) {
                        hcack = 0;
                        break;
                    } else {
                        // Other codes from 7 to 63 are only logged, and the loop goes on with the
                        // next variable.
                        log.error("Recived invalid remote command reply error code " + replyCommandErrorCode);
                    }
                }
                // Create SECS reply message data, initialize with valid reply
                // error code
                E5List reply = null;
                // The reply carries the last hcack set before the loop ended. When a variable was
                // invalid, the invalid-parameter list gathered so far is replaced by an empty one.
                if (allReceivedVariablesValid) {
                    reply = new E5List(new E5Binary(new byte[] { hcack }), invalidParameterList);
                } else {
                    reply = new E5List(new E5Binary(new byte[] { hcack }), new E5List());
                }

                ArrayList<Object> userData = new ArrayList<Object>();
                userData.add(reply);
                userData.add(this.currentRemoteCommand);
                
                // The notification goes out while currentRemoteCommand is still set, so the
                // userData carries the command this reply belongs to; handleNotification stores it
                // for sendRCMDWithAck.
                this.sendNotification(RemoteCommandHandlerNotifications.onRemoteCommandAck, userData);
                SECS2Message remoteCommand = this.currentRemoteCommand;
                // Clearing the in-flight state lets the next host command be accepted; it is
                // cleared before the reply goes out, so a command sent right after it is accepted.
                this.currentRemoteCommandID = -1L;
                this.currentRemoteCommand = null;
                // Cancelling the timer stops onTimerExpired from clearing state later, which could
                // otherwise belong to a newer command.
                timerController.cancel(RemoteCommandDCPReplyTimeoutTimer);
                this.sendReply(reply, remoteCommand);
            } else {
                // A DCP reply with no variable list answers with HCACK 0x44 and an empty list. The
                // in-flight state and the timer are left as they are, so onTimerExpired or a
                // disconnect clears them later.
                E5List reply = new E5List(new E5Binary(new byte[] { 0x44 }), new E5List());
                this.sendReply(reply, this.currentRemoteCommand);
            }
        }
    }

    /**
     * Main function for handling host request.
     * @param message
     */
    private void handleSECSMessage_S2F41_S2F49(SECS2Message message) {
        if (!_channelName.equalsIgnoreCase("NoSecs")) {
            // Reject remote commands unless the control state is REMOTE.
            if (this.controlStateHandler.getSECSControlState() != SECSControlState.REMOTE) {
                // This rejection is sent directly with sendReply, so no onRemoteCommandAck
                // notification is raised and currentRemoteCommand is left unchanged.
                log.warn("Current SESC control state is " + this.controlStateHandler.getSECSControlState()
                        + " : RemoteCommand will be rejected.");
                // Create the message data for S2F42
                byte HCACK = 2;
                E5List reply = new E5List(new E5Binary(new byte[] { HCACK }), new E5List());
                this.sendReply(reply, message);
                return;
            }
        }

        // A command is still waiting for its PLC reply. The notification raised through
        // startSendReply carries that pending command, not this new message, because
        // currentRemoteCommand is not replaced.
        if (currentRemoteCommandID >= 0L) {
            log.warn("Did not receive reply from PLC for last Remote Command=" + currentRemoteCommandID
                    + " Rejecting remote command!");
            byte HCACK = 2;
            E5List reply = new E5List(new E5Binary(new byte[] { HCACK }), new E5List());
            this.startSendReply(message, reply);
            return;
        }

        // Set before validation so the notification from a rejected validation names this request.
        this.currentRemoteCommand = message;

        // HCACK 0 sends the command to the PLC. HCACK 3 answers with the collected per-parameter
        // errors, and any other value answers with an empty list.
        byte HCACK = validateRCMDParameters(message);
        if (HCACK == 0) {
            this.executeRCMD(message);
            return;
        } else if (HCACK != 3) {
            // Create the message data for S2F42
            E5List reply = new E5List(new E5Binary(new byte[] { HCACK }), new E5List());
            this.startSendReply(message, reply);
        } else {
            E5List reply = new E5List(new E5Binary(new byte[] { HCACK }), this.hcack3List);
            this.startSendReply(message, reply);
        }
        // After a failed validation the request is no longer considered in progress;
        // currentRemoteCommandID was never set on this path.
        this.currentRemoteCommand = null;
    }
    

    private void startSendReply(SECS2Message message, E5List reply) {
    	if (!_channelName.equalsIgnoreCase("NoSecs")) {
			// Send it back.
	        this.sendReply(reply, message);
        } 
    	ArrayList<Object> userData = new ArrayList<Object>();
    	userData.add(reply);
		userData.add(this.currentRemoteCommand);		
        this.sendNotification(RemoteCommandHandlerNotifications.onRemoteCommandAck, userData);
	}

	/**
	 * Returns the HCACK for a request. It gives 1 for a bad body or unknown command, 6 for a
	 * non-ASCII OBJSPEC, 3 for parameter problems (detailed in hcack3List), 2 for an unknown or
	 * disconnected target PLC, and 0 when all checks pass. It also resets hcack3List and
	 * isInvalidParameterReplyTypeU4 for the current request.
	 */
	private byte validateRCMDParameters(SECS2Message message) {
        int function = message.getFunction();
        RemoteCommand remoteCommand = null;
        String objspec = "";

        int rcmdIndex = 0;
        int parameterIndex = 1;
        byte HCACK = 0;
        this.hcack3List = new E5List();
        this.isInvalidParameterReplyTypeU4 = false;
        // A function-49 body has four items, with OBJSPEC, the command and the parameter list at
        // indices 1 to 3; item 0 is not read. A function-41 body has the command and the parameter
        // list at indices 0 and 1.
        int expectedItems = (function == 49) ? 4 : 2;
        if (!(message.getDataItem() instanceof E5List)
                || ((E5List) message.getDataItem()).getDataItems().size() < expectedItems) {
            HCACK = 1;
            log.error("S"
                    + message.getStream()
                    + "F"
                    + message.getFunction()
                    + ": Message body is not a list of " + expectedItems + " items");
            return HCACK;
        }
        E5List content = (E5List) message.getDataItem();
        if (function == 49) {
            // Test if object specifier (OBJSPEC) is ASCII item.
            if (content.getDataItems().get(1).getItemFormat() != E5DataType.ASCII) {
                HCACK = 6;
                log.error("S"
                        + message.getStream()
                        + "F"
                        + message.getFunction()
                        + ": Parameter OBJSPEC is not of expected type ASCII but of type "
                        + content.getDataItems().get(1).getItemFormat() + " (dec)");
                return HCACK;
            }
            // Retrieve Object specifier (OBJSPEC) from message.
            objspec = ((E5Ascii) content.getDataItems().get(1)).getRawString();
            rcmdIndex = 2;
            parameterIndex = 3;
        }

        // Only ASCII command names are looked up here. Any other format leaves remoteCommand null,
        // which yields HCACK 1 below.
        if (content.getDataItems().get(rcmdIndex).getItemFormat() == E5DataType.ASCII) {
            E5Ascii rcmd = (E5Ascii) content.getDataItems().get(rcmdIndex);            
            
            int rcmdStringSize = rcmd.getRawString().length(); 
            if (rcmdStringSize > MAX_RCMD_LENGTH) {  
            	HCACK = 1;
            	log.error("Command \"" + rcmd.getRawString() + "\", maximum lenght of is " + MAX_RCMD_LENGTH + " characters. Actual: " + rcmdStringSize + " characters.");
            	return HCACK;
            } else {
            	remoteCommand = RemoteCommandHelper.getRemoteCommand(this.plcConfiguration, rcmd.getRawString());
            }
        } else {
            // Remote commands defined by an integer are not supported here.
            log.error("Unsupported format for remote commands ");
        }

        // The command name is not configured, or its format is not ASCII.
        if (remoteCommand == null) {
            HCACK = 1;

            log.warn("S"
                    + message.getStream()
                    + "F"
                    + message.getFunction()
                    + ": Remote Command "
                    + content.getDataItems().get(rcmdIndex).toSMLString()
                    + " does not exist");
            return HCACK;
        }

        // Retrieve chamber of remote command for offset specification.
        PLCChamber chamber = this.getChamberForRemoteCommand(remoteCommand);

        List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
        // Add also object specifier (OBJSPEC) to DCP command.
        long objspecParameterID = this.variableCache.getParameter(SECSReservedVariableNames.Objspec.toString()).getParameterID();
        dcpVariables.add(new DCPStringVariable(objspecParameterID, objspec));

        // A non-list parameter item gives HCACK 3 with an empty hcack3List.
        if (!(content.getDataItems().get(parameterIndex) instanceof E5List)) {
            HCACK = 3;
            log.warn("S"
                    + message.getStream()
                    + "F"
                    + message.getFunction()
                    + ": Parameter list is not of type List");
            return HCACK;
        }
        List<DataItem> parameterList = ((E5List) content.getDataItems().get(parameterIndex)).getDataItems();

        for (DataItem parameter : parameterList) {

            // A malformed entry sets HCACK 3 without an hcack3List entry. The loop continues, so
            // the errors of all entries are collected in one pass.
            if (!(parameter instanceof E5List) || ((E5List) parameter).getDataItems().size() < 2) {
                HCACK = 3;
                log.warn("S"
                        + message.getStream()
                        + "F"
                        + message.getFunction()
                        + ": Parameter entry " + parameter.toSMLString() + " is not a list of name and value");
                continue;
            }
            E5List pList = (E5List) parameter;
            DataItem parameterName = pList.getDataItems().get(0);
            DataItem parameterValue = pList.getDataItems().get(1);
            // Extract parameter value if it is of type List.
            if (parameterValue instanceof E5List) {
                // A value wrapped in an empty list is reported with code 3 for that parameter.
                if (((E5List) parameterValue).getDataItems().isEmpty()) {
                    HCACK = 3;
                    log.warn("S"
                            + message.getStream()
                            + "F"
                            + message.getFunction()
                            + ": Parameter " + parameterName.toSMLString() + " has no value");
                    hcack3List.addDataItem(new E5List(parameterName, new E5Binary(new byte[] { 3 })));
                    continue;
                }
                // A wrapped value is replaced by its first item; for example, a list holding U4 5
                // is converted as U4 5.
                parameterValue = ((E5List) parameterValue).getDataItems().get(0);
            }

            DataItem invalidParameterID = null;
            long parameterID = -1;
            // An ASCII name is matched case-insensitively against this command's configured
            // parameter names, and an integer name against its configured IDs. The result is -1
            // when the parameter does not belong to this command.
            if (parameterName.getItemFormat() == E5DataType.ASCII) {
                E5Ascii pName = (E5Ascii) parameterName;
                invalidParameterID = parameterName;
                parameterID = this.getParameterID(remoteCommand, pName.getRawString());
            } else if (parameterName instanceof E5Integer) {
                this.isInvalidParameterReplyTypeU4 = true;
                E5Integer pName = (E5Integer) parameterName;
                invalidParameterID = parameterName;
                parameterID = this.getParameterID(remoteCommand, pName.longValue());
            } else {
                HCACK = 3;
                log.warn("S"
                        + message.getStream()
                        + "F"
                        + message.getFunction()
                        + ": Parameter name " + parameterName.toSMLString() + " is neither ASCII nor integer");
                hcack3List.addDataItem(new E5List(parameterName, new E5Binary(new byte[] { 3 })));
                continue;
            }

            if (parameterID >= 0) {
                // The ID belongs to the command, but no chamber defines a Variable for it.
                Variable variable = this.definedVariables.get(parameterID);
                if (variable == null) {
                    HCACK = 3;
                    log.warn("S"
                            + message.getStream()
                            + "F"
                            + message.getFunction()
                            + ": CPNAME does not exist. Invalid parameter "
                            + parameterName.toSMLString());
                    hcack3List.addDataItem(new E5List(invalidParameterID, new E5Binary(new byte[] { 1 })));
                    continue;
                }

                try {
                    // Conversion uses the variable definition, the chamber and the time format. A
                    // format error is reported with code 3 and a value error with code 2;
                    // successful results are collected in dcpVariables.
                    DCPVariable<?> dcpVar = ParameterConverter.convertToDCPVariable(variable, parameterValue, chamber, this.getTimeFormat());
                    dcpVariables.add(dcpVar);
                } catch (InvalidFormatException e) {
                    HCACK = 3;
                    log.warn(e.getMessage());
                    hcack3List.addDataItem(new E5List(invalidParameterID, new E5Binary(new byte[] { 3 })));
                } catch (InvalidValueException e) {
                    HCACK = 3;
                    log.warn(e.getMessage());
                    hcack3List.addDataItem(new E5List(invalidParameterID, new E5Binary(new byte[] { 2 })));
                }
            } else {
                // The name does not belong to this command. For function 41 it is reported with
                // code 1. For function 49, code 4 is used if the variable cache knows the name or
                // ID elsewhere, otherwise code 1.
                HCACK = 3;
                // Determine type of error. If message function is 41 then no
                // parameter variable is configured, log invalid parameter.
                if (function == 41) {
                    log.warn("Parameter " + parameterName.toSMLString() + " is unkown");
                    hcack3List.addDataItem(new E5List(invalidParameterID, new E5Binary(new byte[] { 1 })));
                } else {
                    // If message function is 49 parameter might be a cache
                    // variable. Therefore we have to log both error cases:
                    // invalid parameter or invalid parameter setting.
                    Parameter cacheParameter = null;
                    if (invalidParameterID.getItemFormat() == E5DataType.ASCII) {
                        E5Ascii pName = (E5Ascii) invalidParameterID;
                        cacheParameter = this.variableCache.getParameter(pName.getRawString());
                    } else {
                        E5Integer pName = (E5Integer) invalidParameterID;
                        cacheParameter = this.variableCache.getParameter(pName.longValue());
                    }

                    if (cacheParameter != null) {
                        log.warn("Parameter " + parameterName.toSMLString() + " is unkown");
                        hcack3List.addDataItem(new E5List(invalidParameterID, new E5Binary(new byte[] { 4 })));
                    } else {
                        log.warn("Parameter " + parameterName.toSMLString() + " is unkown");
                        hcack3List.addDataItem(new E5List(invalidParameterID, new E5Binary(new byte[] { 1 })));
                    }
                }
            }
        }

        // Runs only when every entry passed the first loop, which guarantees each entry is a list
        // with an ASCII or integer name, so the casts below hold. Every configured parameter of
        // the command must appear at least once; each missing one is added with code 1, named by
        // U4 ID or ASCII name according to isInvalidParameterReplyTypeU4.
        if (HCACK == 0) {
            for (de.melletor.eiframe.plc.configuration.plc.Parameter parameter : remoteCommand.getParameters().getParameter()) {
                long parameterID = -1;
                boolean containsParameter = false;

                for (DataItem dataItem : parameterList) {
                    E5List pList = (E5List) dataItem;
                    DataItem parameterName = pList.getDataItems().get(0);

                    if (parameterName.getItemFormat() == E5DataType.ASCII) {
                        E5Ascii pName = (E5Ascii) parameterName;
                        parameterID = this.getParameterID(remoteCommand, pName.getRawString());
                    } else {
                        this.isInvalidParameterReplyTypeU4 = true;
                        E5Integer pName = (E5Integer) parameterName;
                        parameterID = this.getParameterID(remoteCommand, pName.longValue());
                    }

                    if (parameterID == parameter.getParameterID().longValue()) {
                        containsParameter = true;
                    }
                }

                if (!containsParameter) {
                    log.warn("Missing parameter: " + parameter.getParameterName() + " " + parameter.getParameterID());
                    if (this.isInvalidParameterReplyTypeU4) {
                        DataItem invalidParameterID = new E5U4(parameter.getParameterID().longValue());
                        hcack3List.addDataItem(new E5List(invalidParameterID, new E5Binary(new byte[] { 1 })));
                    } else {
                        DataItem invalidParameterID = new E5Ascii(parameter.getParameterName(), Charset.forName("US-ASCII"));
                        hcack3List.addDataItem(new E5List(invalidParameterID, new E5Binary(new byte[] { 1 })));
                    }
                    HCACK = 3;
                }
            }
        }
        
        // Check if connected with target PLC.
        String targetPLC = remoteCommand.getTargetPLC();
        // Runs last and replaces any earlier result, including 3, with 2 when the target PLC is
        // unknown or not connected. The hcack3List is then not sent, because only HCACK 3 includes
        // it.
        if (plcLayerConnected.containsKey(targetPLC)){
	        if (!plcLayerConnected.get(targetPLC)) {
	            log.warn("Not connected with target PLC '"+targetPLC+"'. RemoteCommand will be rejected.");
	            HCACK = 2;
	        }
        } else {
	        log.error("The target PLC '"+targetPLC+"' did not exists. Please check configuration! RemoteCommand will be rejected.");
	        HCACK = 2;        	
        }
        return HCACK;
    }

    /**
     * Return chamber for remote command.
     * @param command
     */
    private PLCChamber getChamberForRemoteCommand(RemoteCommand command) {
        // Scans every chamber for a command with the same ID. The break leaves only the inner
        // loop, so if several chambers hold that ID the last one wins. The result is null when
        // none matches.
        PLCChamber result = null;
        List<PLCChamber> chambers = this.plcConfiguration.getChambers();

        for (PLCChamber plcChamber : chambers) {
            List<RemoteCommand> remoteCommands = plcChamber.getCommands().getRemoteCommands();

            for (RemoteCommand remoteCommand : remoteCommands) {
                if (remoteCommand.getCommandID() == command.getCommandID()) {
                    result = plcChamber;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Return parameter id for remote command and parameter id.
     * @param command
     * @param parameterID
     */
    private long getParameterID(RemoteCommand command, long parameterID) {
        // Returns the given ID if it is configured as a parameter of the command, or -1 if not;
        // the first match ends the search.
        long result = -1;

        List<de.melletor.eiframe.plc.configuration.plc.Parameter> parameter = command.getParameters().getParameter();

        for (de.melletor.eiframe.plc.configuration.plc.Parameter param : parameter) {
            if (param.getParameterID().longValue() == parameterID) {
                result = param.getParameterID();
                break;
            }
        }
        return result;
    }

    /**
     * Return parameter id for remote command and parameterName.
     * @param command
     * @param parameterName
     */
    private long getParameterID(RemoteCommand command, String parameterName) {
        // Case-insensitive name search over the command's parameters, returning the first match's
        // ID or -1.
        long result = -1;

        List<de.melletor.eiframe.plc.configuration.plc.Parameter> parameter = command.getParameters().getParameter();

        for (de.melletor.eiframe.plc.configuration.plc.Parameter param : parameter) {
            if (param.getParameterName().equalsIgnoreCase(parameterName)) {
                result = param.getParameterID();
                break;
            }
        }
        return result;
    }

    /**
     * Execute remote command for given message
     * @param message the SECS message with remote command
     */
    private void executeRCMD(SECS2Message message) {
        // Called only after validateRCMDParameters returned 0, so it re-reads the body with the
        // same index layout and without structure checks. The DCP variables are the OBJSPEC string
        // first (empty for function 41), followed by each converted parameter in message order.
        int function = message.getFunction();
        RemoteCommand remoteCommand = null;
        String objspec = "";

        int rcmdIndex = 0;
        int parameterIndex = 1;

        E5List content = (E5List) message.getDataItem();
        if (function == 49) {
            // Retrieve Object specifier (OBJSPEC) from message.
            objspec = ((E5Ascii) content.getDataItems().get(1)).getRawString();
            rcmdIndex = 2;
            parameterIndex = 3;
        }

        if (content.getDataItems().get(rcmdIndex).getItemFormat() == E5DataType.ASCII) {
            E5Ascii rcmd = (E5Ascii) content.getDataItems().get(rcmdIndex);
            remoteCommand = RemoteCommandHelper.getRemoteCommand(this.plcConfiguration, rcmd.getRawString());
        } else {
            // Remote command defined by an integer.
            E5Integer rcmd = (E5Integer) content.getDataItems().get(rcmdIndex);

            remoteCommand = RemoteCommandHelper.getRemoteCommand(this.plcConfiguration, rcmd.longValue());
        }

        PLCChamber chamber = this.getChamberForRemoteCommand(remoteCommand);

        List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
        // Add also object specifier (OBJSPEC) to DCP command.
        long objspecParameterID = this.variableCache.getParameter(SECSReservedVariableNames.Objspec.toString()).getParameterID();
        dcpVariables.add(new DCPStringVariable(objspecParameterID, objspec));

        List<DataItem> parameterList = ((E5List) content.getDataItems().get(parameterIndex)).getDataItems();

        for (DataItem parameter : parameterList) {

            E5List pList = (E5List) parameter;

            // A parameter list with more than two items is only logged; extra items are ignored.
            if (pList.dataLength() != 2) {
                log.warn("S"
                        + message.getStream()
                        + "F"
                        + message.getFunction()
                        + ": parameter list has "
                        + pList.dataLength()
                        + " elements but should have 2.");
            }

            DataItem parameterName = pList.getDataItems().get(0);
            DataItem parameterValue = pList.getDataItems().get(1);

            // Extract parameter value if it is of type List.
            if (parameterValue instanceof E5List) {
                parameterValue = ((E5List) parameterValue).getDataItems().get(0);
            }
            long parameterID = -1;
            if (parameterName.getItemFormat() == E5DataType.ASCII) {
                E5Ascii pName = (E5Ascii) parameterName;
                parameterID = this.getParameterID(remoteCommand, pName.getRawString());
            } else {
                E5Integer pName = (E5Integer) parameterName;
                parameterID = this.getParameterID(remoteCommand, pName.longValue());
            }
            Variable variable = this.definedVariables.get(parameterID);

            // Conversion failures are only logged here, and the parameter is left out of the DCP
            // message; validation has already tried the same conversions.
            try {
                DCPVariable<?> dcpVar = ParameterConverter.convertToDCPVariable(variable, parameterValue, chamber, this.getTimeFormat());
                dcpVariables.add(dcpVar);
            } catch (InvalidFormatException e) {
                log.error("Unhandled exception " + e);
            } catch (InvalidValueException e) {
                log.error("Unhandled exception " + e);
            }
        }

        long remoteCommandID = remoteCommand.getCommandID();
        // The in-flight ID and the reply timer are set before sending so that an early reply can
        // be matched and the timeout covers the whole wait. The timer runs for ackTimeOut*1000 ms.
        this.currentRemoteCommandID = remoteCommandID;
        this.timerController.start(this.RemoteCommandDCPReplyTimeoutTimer, this.ackTimeOut * 1000, this);
        long chamberID = chamber.getChamberID();

        // The DCP message ID is the command ID modulo offset*chamberID when that product is
        // positive. For example, offset 1000 and chamber 2 give 2000, so command 2005 is sent as
        // 5; an offset of 0 leaves the ID unchanged.
        long offset = chamber.getOffset();
        offset *= chamberID;
        
        if (offset > 0L) {
            remoteCommandID = remoteCommandID % offset;
        }

        DCPDataMessage dcpMessage = new DCPDataMessage(this.protocolAndApplicationVersion, DCPPackageID.Command,
                remoteCommandID, dcpVariables);
        // The source ID carries the chamber ID, narrowed to int.
        dcpMessage.setSourceID((int) chamberID);
        this.currentRemoteCommand = message;
        String targetPLC = remoteCommand.getTargetPLC();
        this.sendToPLC(dcpMessage,targetPLC);
    }

    /**
     * Executes DCP P5 Command message. All values should be available in API format.
     * @param commandId
     *            remote command ID
     * @param targetPLC
     *            the name of the target PLC
     * @param dcpVarList
     *            the additional variables for the message
     */
    @Override
    public void executeP5Mx(int commandId, String targetPLC, List<DCPVariable<?>> dcpVarList) {
        // Marks commandId as in flight without setting currentRemoteCommand, starting the timer or
        // applying a chamber offset. Host commands are rejected until a matching reply or a
        // disconnect clears the ID, and a reply notification from that path carries a null
        // command.
        this.currentRemoteCommandID = commandId;
        DCPDataMessage dcpMessage = new DCPDataMessage(this.protocolAndApplicationVersion, DCPPackageID.Command, commandId,
                dcpVarList);
        this.sendToPLC(dcpMessage,targetPLC);
    }
    
    @Override
    public void onTimerExpired(String timerId, Date started) {
        // State is cleared on timeout only while every PLC is connected; otherwise it stays until
        // onDCPDisconnected clears it. No acknowledgement is sent to the host on timeout.
        if (this.isConnectedToAllPLCs()) {
            if (timerId.equals(RemoteCommandDCPReplyTimeoutTimer)) {
                log.error("No reply received from PLC for remote command: " + this.currentRemoteCommand);
                this.currentRemoteCommand = null;
                this.currentRemoteCommandID = -1L;
            }
        }
    }

    @Override
    public void onDCPDisconnected(String stackName) {
        // Dropping the in-flight state lets new commands through after a lost connection. The
        // reply timer is not cancelled, so a later expiry simply clears the already cleared fields
        // again.
        this.currentRemoteCommand = null;
        this.currentRemoteCommandID = -1L;
    }

    /**
     * Send a remote command to PLCs or host
     * @param commandName name of the rcmd
     * @param parameterList rcmd parameters 
     * @param transactionId transactionalId to trace sending of replies RCMD_ack
     */
    @SuppressWarnings("unchecked")
    @Override
    public void sendRCMD (String commandName, List<Parameter> parameterList, int transactionId) {
        // Builds a function-41 body: the command name, then a list of (ASCII name, value) pairs.
        // Each value is converted to SECS form with the variable definition found by the
        // parameter's ID. The message is then handled as if the host had sent it, so parameter
        // names are resolved by name, and any host reply goes through the normal path using
        // transactionId.
        E5List messageData = new E5List(new E5Ascii(commandName, Charset.forName("US-ASCII")));
        E5List dCPparameterList = new E5List();
        
        for (int i = 0; i < parameterList.size(); i++) {
            E5List parameter = new E5List();
            Parameter param = parameterList.get(i);
            long vid = param.getParameterID();
            DataItem item = ParameterConverter.getSECSValue(param.getParameterValue(), this.definedVariables.get(vid), this.getTimeFormat());
            parameter.addDataItem(new E5Ascii(param.getParameterName(), Charset.forName("US-ASCII")), item);
            dCPparameterList.addDataItem(parameter);
        }

        messageData.addDataItem(dCPparameterList);
        SECS2Message message = new SECS2Message(2, 41, messageData, 0, transactionId);
        this.handleSECSMessageS2F41(message);  
    }
    
    /**
     * Separate executeRcmd with response handling
     * 
     * @param commandName
     * @param parameterList
     * @param transactionId
     * 
     */
    @SuppressWarnings("unchecked")
    @Override
    public ArrayList<Object> sendRCMDWithAck (String commandName, List<Parameter> parameterList, int transactionId) {
         
        E5List messageData = new E5List(new E5Ascii(commandName, Charset.forName("US-ASCII")));
        E5List dCPparameterList = new E5List();        
        for (int i = 0; i < parameterList.size(); i++) {
            E5List parameter = new E5List();
            Parameter param = parameterList.get(i);
            long vid = param.getParameterID();
            DataItem item = ParameterConverter.getSECSValue(param.getParameterValue(), this.definedVariables.get(vid), this.getTimeFormat());
            parameter.addDataItem(new E5Ascii(param.getParameterName(), Charset.forName("US-ASCII")), item);
            dCPparameterList.addDataItem(parameter);
        }
        
        // Reset before dispatch so an older acknowledgement is not returned. A failed validation
        // fills it during handleSECSMessageS2F41 itself, while a PLC reply fills it later from the
        // DCP side.
        this._rcmdUserData = null;
        messageData.addDataItem(dCPparameterList);
        SECS2Message message = new SECS2Message(2, 41, messageData, 0, transactionId);
        this.handleSECSMessageS2F41(message);  
        
        int i = 0;       
        // Polls in one-millisecond sleeps for at most ackTimeOut*2000 rounds, about twice the
        // reply timer, and returns null if nothing arrives. With ackTimeOut 0 it does not wait at
        // all. A control-state rejection raises no notification, so in that case the loop runs to
        // its limit.
        while((_rcmdUserData == null) && (i<ackTimeOut*1000*2)) {
        	try {				
        		Thread.sleep(1);
        		i++;
			} catch (InterruptedException e) {				
				// Restores the interrupt flag and stops waiting; the method then returns whatever
				// has been stored so far, possibly null.
				Thread.currentThread().interrupt();
				break;
			}
        }
        
        return _rcmdUserData;
    }

    /* (non-Javadoc)
     * @see javax.management.NotificationListener#handleNotification(javax.management.Notification, java.lang.Object)
     */
    @Override
	public void handleNotification(Notification notification, Object handback) {
		// Compares the notification type case-insensitively with the enum name and stores the
		// userData whichever handler sent it; handback is not used.
		if (RemoteCommandHandlerNotifications.onRemoteCommandAck.toString().equalsIgnoreCase(notification.getType())) {      
           _rcmdUserData = (ArrayList<Object>)notification.getUserData();              
	    }   
	}

}
