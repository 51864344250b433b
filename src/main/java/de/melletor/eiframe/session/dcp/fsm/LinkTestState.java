/*
 * Runs a background thread, started in the constructor, that sends a DCPLinktestMessage every
 * linkTestInterval seconds while the layer is connected. As an FSM state it reacts to a
 * "disconnect" message by starting one DelayedReconnect thread. That thread sleeps reconnectDelay
 * seconds, connects the layer and then calls delayedReconnectTriggered, which clears the pending
 * marker so a later disconnect can schedule another reconnect. stopConnectPolling ends the
 * linktest loop.
 */
package de.melletor.eiframe.session.dcp.fsm;

import de.melletor.eiframe.common.fsm.FSMMessage;
import de.melletor.eiframe.common.fsm.State;
import de.melletor.eiframe.common.fsm.StateMachine;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.AbstractLayer;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPLinktestMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

import org.apache.log4j.Logger;

/**
 * <pre>
 *
 * Title:        LinkTestState
 * Description:  FSM class to handle DCP linktest etc
 *
 * </pre>
 */
public class LinkTestState
                extends State<IMessage<?>, IMessage<?>>
                implements
                Runnable,
                DelayedReconnectTriggeredListener {
    /**
     * These defaults are replaced in the constructor by the values from the layer configuration.
     */
    private int linkTestInterval = 15; // seconds
    private int reconnectDelay = 30;// seconds

    private Thread thread = null;
    private volatile boolean isRunning = false;
    private AbstractLayer<DCPMessage, ByteMessage, DCPSessionConfiguration> layer = null;
    /**
     * Holds the pending reconnect thread, or null when none is pending. It is volatile because the
     * reconnect thread clears it through the listener callback.
     */
    private volatile Thread delayedReconnect = null;

    /** The log. */
    Logger log = Logger.getLogger(getClass());

    /**
     * Instantiates a new link test state.
     * 
     * @param layer the layer
     */
    public LinkTestState(AbstractLayer<DCPMessage, ByteMessage, DCPSessionConfiguration> layer) {
        this.layer = layer;
        this.linkTestInterval = layer.getConfiguration().getLinkTestInterval();
        this.reconnectDelay = layer.getConfiguration().getReconnectDelay();
        if (!isRunning) {
            thread = new Thread(this, "DCPLinkTest_" + layer.getConfiguration().getStackName());
            isRunning = true;
            thread.start();
        }
    }

    @Override
    public void handle(StateMachine machine, IMessage<?> message) {
        if (message instanceof FSMMessage) {
            FSMMessage fsmMessage = (FSMMessage) message;
            // The name is matched ignoring case, and any other FSM message, such as "connect", is
            // ignored.
            if (fsmMessage.getMessageName().equalsIgnoreCase("disconnect")) {
                triggerOneDelayedReconnect();
            }
        }
    }

    /**
     * Starts a delayed reconnect unless one is already pending.
     */
    private synchronized void triggerOneDelayedReconnect() {
        // If two disconnects arrive before the first reconnect fires, the second is only logged
        // and dropped.
        if (delayedReconnect != null) {
            log.warn("ignoring additional request for delayed reconnect");
            return;
        }
        log.debug("Delaying " + reconnectDelay + " seconds before reconnect attempt");
        delayedReconnect = new Thread(new DelayedReconnect(layer, reconnectDelay, this));
        delayedReconnect.start();

    }

    @Override
    public void delayedReconnectTriggered() {
        // Runs on the reconnect thread after layer.connect() returns.
        delayedReconnect = null;
    }

    /**
     * Stop connect polling.
     */
    @Override
    public void stopConnectPolling() {
        try {
            if (isRunning && (thread != null)) {
                isRunning = false;
                // The interrupt wakes the sleeping loop; the InterruptedException is logged by
                // run's catch, and the loop then exits because isRunning is false, so join
                // returns.
                thread.interrupt();
                thread.join();
                thread = null;
            }
        } catch (InterruptedException e) {
            log.error("unhandled exception", e);
        }
    }

    @Override
    public void run() {
        while (isRunning) {
            try {
                // The interval is in seconds, so 15 gives a 15000 ms sleep before each check.
                Thread.sleep(linkTestInterval * 1000);
                if (layer.isConnected()) {
                    DCPLinktestMessage linkTest = new DCPLinktestMessage();
                    layer.send(linkTest);
                }
            } catch (Exception e) {
                log.error("unhandled exception", e);
            }
        }
    }

}
