package de.melletor.eiframe.session.dcp;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.exception.InvalidTransactionAssignmentException;
import de.melletor.eiframe.common.fsm.FSMMessage;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.common.message.ITransaction;
import de.melletor.eiframe.layer.AbstractLayer;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.session.dcp.message.DCPAckMessage;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPLinktestMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.type.DCPPLCType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * <pre>
 *
 * Title:        DCPSessionLayer
 * Description:  Protcol layer implementation for the DCP-Session-Layer protocol.
 *
 * Class DCPSessionLayer ASSUMES that if a session loop exists between two peers, the peer that opens the TCP connection has the
 * MASTER rolw. PS: the other side is the SLAVE.
 * As a MASTER, This class implements the "autoReconnect" process, by which if SERVER/CLIENT (slave) detects the loss of connection,
 * it tries to reestablish the TCP connection, i.e. tries to reopen the session loop.
 *
 * </pre>
 */
public class DCPSessionLayer
                extends AbstractLayer<DCPMessage, ByteMessage, DCPSessionConfiguration> {

    private boolean integrationTestingIgnoreLinkTests = false;
    private boolean integrationTestingIgnoreDataMessages = false;

    /**
     * Instantiates a new dCP session layer.
     */
    public DCPSessionLayer() {
        // The two flags are passed to AbstractLayer as they stand. The protocol is built with this
        // layer, so the translator is set before it.
        super(true, true);
        translator = new DCPMessageTranslator();
        protocol = new DCPSessionProtocol(this);
        getIntegrationTestingConfiguration();
    }

    @Override
    public DCPSessionProtocol getProtocol() {
        return (DCPSessionProtocol) protocol;
    }

    /**
     * Only the exact text "true" (any case) turns a flag on. Any other value, including an empty
     * one, leaves it false. A flag that is absent keeps its default of false.
     */
    private void getIntegrationTestingConfiguration() {
        //Check for integration-test properties
        Properties systemProps = System.getProperties();
        String ignoreLinkTestsKey = "de.synapse.ei.integrationTesting.dcp.ignoreLinkTests";
        if (systemProps.containsKey(ignoreLinkTestsKey)) {
            //use the property
            try {
                integrationTestingIgnoreLinkTests = Boolean.valueOf(systemProps.getProperty(ignoreLinkTestsKey));
            } catch (NumberFormatException e) {
                //property did not contain boolean
                log.error("System property '" + ignoreLinkTestsKey + "' has non-boolean value '" + systemProps.getProperty(ignoreLinkTestsKey) +
                          "'");
            }
        }
        String ignoreDataMessagesKey = "de.synapse.ei.integrationTesting.dcp.ignoreDataMessages";
        if (systemProps.containsKey(ignoreDataMessagesKey)) {
            //use the property
            try {
                integrationTestingIgnoreDataMessages = Boolean.valueOf(systemProps.getProperty(ignoreDataMessagesKey));
            } catch (NumberFormatException e) {
                //property did not contain boolean
                log.error("System property '" + ignoreDataMessagesKey + "' has non-boolean value '" +
                          systemProps.getProperty(ignoreDataMessagesKey) + "'");
            }
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onConnected(ILayer<ByteMessage, IMessage<?>> layer) {
        // The transaction ID is the message length, so pending transactions from an earlier
        // connection are dropped before the FSM sees "connect". Otherwise an ACK on the new
        // connection with a matching length could complete them.
        if (outGoingTransactions != null) {
            outGoingTransactions.clearTransactions();
        }
        FSMMessage fsmMessage = new FSMMessage("connect", null);
        protocol.handleMessage(fsmMessage);
        // The flag is set only after the FSM has handled "connect", and before listeners further
        // up are told.
        isConnected = true;
        super.onConnected(layer);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onDisconnected(ILayer<ByteMessage, IMessage<?>> layer) {
        //Set flag that the connection is NOT up 
        isConnected = false;
        log.debug("onDisconnected called");
        // Pending transactions are dropped so none time out later and force a second disconnect.
        if (outGoingTransactions != null) {
            outGoingTransactions.clearTransactions();
        }
        // LinkTestState reacts to "disconnect" by scheduling one delayed reconnect; a disconnect
        // that was asked for schedules none.
        if (!disconnectRequested) {
            FSMMessage fsmMessage = new FSMMessage("disconnect", null);
            protocol.handleMessage(fsmMessage);
        }
        super.onDisconnected(layer);
    }

    @Override
    public int send(DCPMessage messageToSend) {
        int result = 0;
        boolean isDCPLinkTestMessage = false;
        if (messageToSend instanceof DCPLinktestMessage) {
            isDCPLinkTestMessage = true;
        }
        if (log.isDebugEnabled()) {
            if (isDCPLinkTestMessage) {
                log.debug("About to send linktest");
            } else {
                log.debug("About to send P" + messageToSend.getPackageID() + "M" + messageToSend.getMessageID() + " to " +
                          stackName + ": " + messageToSend);
            }
        }
        int msgLength;
        // The byte length depends on the PLC type configured for this stack. It serves as both the
        // return value and the transaction ID.
        msgLength = messageToSend.getMessageBytes(DCPPLCType.getPLCTypeForStack(stackName)).length;
        // Event messages are sent without a transaction, so no ACK is awaited and no timeout can
        // close the socket for them.
        if (messageToSend.getPackageID() == DCPPackageID.Event) {
            // If the message is an EVENT ie. Alarm,status,exception, GO ON
            // without transaction colaboration
            super.send(messageToSend);
        } else {
            // For default message sending, transaction colaboration is needed
            int timeOut = configuration.getAckTimeOut() * 1000;
            // The ACK carries only a length, so the encoded length is the transaction ID. The
            // timeout is given in milliseconds: an ack timeout of 5 s becomes 5000.
            super.send(messageToSend,
                       Integer.valueOf(msgLength),
                       timeOut,
                       new Integer(msgLength).toString());
        }
        result = msgLength;
        if (isDCPLinkTestMessage) {
            // linktests are sent periodically, so no info logging at
            // them!
            log.debug("Sent " + messageToSend);
        } else {
            log.info("Sent P" + messageToSend.getPackageID() + "M" + messageToSend.getMessageID() + " to " +
                     stackName + ": " + messageToSend);
        }
        return result;
    }

    /**
     * The caller's ID, timeout and name are ignored. Every send goes through send(DCPMessage), so
     * the ID is always the message length.
     */
    @Override
    public void send(DCPMessage messageToSend,
                     Object transactionID,
                     long timeOut,
                     String transactionName) {
        send(messageToSend);
    }

    /**
     * Model dependant handler for received messages.
     * 
     * @param message the message
     * @return the incomming message, may null to prevent passup
     */
    @Override
    protected DCPMessage customHandleMessage(DCPMessage message) {
        try {
            // Check if this is a Reply to an outgoing transaction.
            if (isTransactionOriented && message instanceof DCPAckMessage) {
                DCPAckMessage ackMessage = (DCPAckMessage) message;
                // The ACK length counts the 4-byte length field, so 4 is taken off. A 20-byte
                // message is acknowledged with 24 and maps back to transaction 20.
                int transactionID = ackMessage.getLengthOfPrimaryMessage() - 4;
                log.debug("Received ACK for transactionId(length)= " + transactionID);
                // The ACK is re-encoded for this stack's PLC type and stored as the transaction's
                // secondary message. onTransactionCompleted later feeds it to the FSM.
                ByteMessage secondary = new ByteMessage(message.getMessageBytes(DCPPLCType.getPLCTypeForStack(stackName)));
                outGoingTransactions.updateTransaction(secondary, transactionID);
            }
            // Incomming DATA MESSAGE ?
            if (message instanceof DCPDataMessage) {
                // With this test flag set, data messages are passed up without an ACK, so the
                // peer's transaction is left unanswered.
                if (integrationTestingIgnoreDataMessages) {
                    return message;
                }
                DCPDataMessage receivedDataMessage = ((DCPDataMessage) message);
                // The length comes from re-encoding the message, not from the received bytes. It
                // must equal what the peer counted, or the peer cannot match the ACK.
                int lengthOfPrimaryMessage = receivedDataMessage.getMessageBytes(DCPPLCType.getPLCTypeForStack(stackName)).length;
                // if data message log packageid and messageid
                log.debug("Received P" + receivedDataMessage.getPackageID() + "M" +
                          receivedDataMessage.getMessageID() + " from PLC: " + receivedDataMessage);
                // SEND ACK
                DCPAckMessage ackMessage = new DCPAckMessage(lengthOfPrimaryMessage + 4); // +
                // 4
                // for
                // the
                // length
                // field
                // itself
                super.send(ackMessage);
                log.debug("Sent ACK for P" + receivedDataMessage.getPackageID() + "M" +
                          receivedDataMessage.getMessageID() + ", transactionId(length)=" +
                          lengthOfPrimaryMessage);
            }
            // Incomming LINKTEST ?
            if (!(message instanceof DCPLinktestMessage)) {
                return message;
            }
            // With this test flag set, linktests get no ACK, so the peer sees its linktest
            // transaction time out.
            if (!integrationTestingIgnoreLinkTests) {
                DCPLinktestMessage linkMessage = ((DCPLinktestMessage) message);
                int lengthOfPrimaryMessage = linkMessage.getMessageBytes(DCPPLCType.getPLCTypeForStack(stackName)).length;
                log.debug("Received " + linkMessage);
                // SEND ACK
                DCPAckMessage ackMessage = new DCPAckMessage(lengthOfPrimaryMessage + 4); // +
                // 4
                // for
                // the
                // length
                // field
                // itself
                super.send(ackMessage);
                log.debug("Sent ACK for linktest " + ackMessage);
            }
        } catch (InvalidTransactionAssignmentException e) {
            // A failed ACK assignment is only logged, and the message is still passed up.
            log.error("Exception while handling transaction Reply! Received the Secondary message : " +
                      message, e);
        }
        // Linktests are passed up as well, not swallowed.
        return message;
    }

    @Override
    public void onTransactionCompleted(ITransaction<IMessage<?>, Object> completedTransaction) {
        log.debug("Transaction " + completedTransaction.getTransactionID() + " completed. (id=msgLength)");
        // The secondary message is the re-encoded ACK, and the FSM receives it as an ordinary
        // message.
        protocol.handleMessage(completedTransaction.getSecondaryMessage());
    }

    /**
     * The formatter is used only to show the start time of a timed-out transaction in log lines.
     */
    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");

    @Override
    public void onTransactionTimedOut(ITransaction<IMessage<?>, Object> timedOutTransaction) {
        // close the socket and re-open it
        Date startTime = new Date(timedOutTransaction.getFinishTime().getTime() -
                                  timedOutTransaction.getTimeOut());
        // The start time is the finish time minus the timeout. A finish at 12:00:10.000 with a
        // 5000 ms timeout is logged as started at 12:00:05.000.
        log.error("Transaction " + timedOutTransaction.getTransactionID() + " started " +
                  formatter.format(startTime) + " timed out, closing socket. (id=msgLength).");
        if (log.isDebugEnabled()) {
            log.debug("Transaction " + timedOutTransaction.getTransactionID() + " started " +
                      formatter.format(startTime) + " timed out, closing socket. (id=msgLength). " +
                      timedOutTransaction.getPrimaryMessage());
        }
        try {
            // The socket is closed first, then the transactions are dropped, then "disconnect"
            // schedules the reconnect. LinkTestState ignores a repeat request while one reconnect
            // is pending.
            disconnect();
            if (outGoingTransactions != null) {
                outGoingTransactions.clearTransactions();
            }
            FSMMessage fsmMessage = new FSMMessage("disconnect", null);
            protocol.handleMessage(fsmMessage);
        } catch (InterruptedException e) {
            log.debug("Interrupt while reestablish TCP Connection");
        }
    }

}
