/*
 * Handles two DCP messages from the PLC. A status message in the InternalError package carries
 * three counters of messages, events and alarms lost to PLC buffer overflow, and each counter
 * above zero is logged as an error. A test message with package and message id Zero is only logged
 * at info level with its text. Neither handler replies or changes any state.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.plc.annotation.DCPPMHandler;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.session.dcp.DCPMessageID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPIntVariable;

import org.apache.log4j.Logger;

public class GenericMessageHandler extends AbstractSECSHandler {

    private Logger log = Logger.getLogger(this.getClass());

    @DCPPMHandler(packageID = DCPPackageID.InternalError, messageID = DCPMessageID.Status)
    public void handleDCPMessageP0(DCPMessage receivedDCPMessage) {
        // The three counters are read by parameter id and cast to DCPIntVariable, so each must be
        // present and an integer variable.
        DCPIntVariable allLostMsgsDueToBufferOverflow = (DCPIntVariable) receivedDCPMessage
                .getVariable(DCPParameterID.MSG_LOST_BUFFEROVERFLOW.getParameterID());
        DCPIntVariable alarmsLostDueToBufferOverflow = (DCPIntVariable) receivedDCPMessage
                .getVariable(DCPParameterID.ALM_LOST_BUFFEROVERFLOW.getParameterID());
        DCPIntVariable eventsLostDueToBufferOverflow = (DCPIntVariable) receivedDCPMessage
                .getVariable(DCPParameterID.EVT_LOST_BUFFEROVERFLOW.getParameterID());

        // The total is checked first, then events, then alarms. Zero or negative counts log
        // nothing, and each positive count gets its own error line.
        if (allLostMsgsDueToBufferOverflow.getValue().intValue() > 0) {
            log.error("Lost total of " + allLostMsgsDueToBufferOverflow.getValue()
                    + " messages due to PLC buffer overflow");
        }

        if (eventsLostDueToBufferOverflow.getValue().intValue() > 0) {
            log.error("Lost " + eventsLostDueToBufferOverflow.getValue()
                    + " events due to PLC buffer overflow");
        }

        if (alarmsLostDueToBufferOverflow.getValue().intValue() > 0) {
            log.error("Lost " + alarmsLostDueToBufferOverflow.getValue()
                    + " alarms due to PLC buffer overflow");
        }
    }

    /**
     * A Zero/Zero message is treated as a connection test and only logged.
     */
    @DCPPMHandler(packageID = DCPPackageID.Zero, messageID = DCPMessageID.Zero)
    public void handleDCPTestMessage(DCPMessage receivedDCPMessage) {
        log.info("*************** TestMessage received from PLC: " + receivedDCPMessage.toString());
    }

}
