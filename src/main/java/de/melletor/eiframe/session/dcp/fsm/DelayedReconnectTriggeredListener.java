package de.melletor.eiframe.session.dcp.fsm;

/**
 * <pre>
 * Title:       DelayedReconnectTriggeredListener
 * Description: simple callback interface
 *
 * </pre>
 */
public interface DelayedReconnectTriggeredListener {

    /**
     * Called after the delayed reconnect has been triggered.
     */
    public void delayedReconnectTriggered();

}
