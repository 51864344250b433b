package de.melletor.eiframe.session.dcp.fsm;

import de.melletor.eiframe.layer.AbstractLayer;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

import org.apache.log4j.Logger;

/**
 * <pre>
 *
 * Title:        DelayedReconnect
 * Description:  Waits the reconnect delay, then connects the layer and notifies the listener.
 *
 * </pre>
 */
public class DelayedReconnect
                implements Runnable {

    private AbstractLayer<DCPMessage, ByteMessage, DCPSessionConfiguration> layer;
    private int reconnectDelay;

    /** The log. */
    Logger log = Logger.getLogger(getClass());
    private DelayedReconnectTriggeredListener listener;

    /**
     * Instantiates a new delayed reconnect.
     * 
     * @param slaveConnection the slave connection
     * @param reconnectDelay the reconnect delay
     */
    public DelayedReconnect(AbstractLayer<DCPMessage, ByteMessage, DCPSessionConfiguration> slaveConnection,
                            int reconnectDelay,
                            DelayedReconnectTriggeredListener listener) {
        layer = slaveConnection;
        this.reconnectDelay = reconnectDelay;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // The delay is in seconds, and the long multiply keeps large values from overflowing:
            // 30 becomes 30000 ms.
            Thread.sleep(reconnectDelay * 1000L);
            layer.connect();
            // The listener is told only after connect() returns. An interrupt during the sleep or
            // the connect skips both.
            listener.delayedReconnectTriggered();
        } catch (InterruptedException e) {
            log.warn("Interrupt while trying to connect!");
        }
    }

}
