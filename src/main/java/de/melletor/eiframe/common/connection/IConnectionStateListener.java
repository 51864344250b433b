package de.melletor.eiframe.common.connection;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.message.IMessage;

/**
 * a connection state listener is notified when a layer gets connected or disconnected
 */
public interface IConnectionStateListener<S extends IMessage<?>>
{
    /**
     * Called with the layer whose connection has just been established.
     */
    public void onConnected(ILayer<S,IMessage<?>> l1);

    /**
     * Called with the layer whose connection has been lost.
     */
    public void onDisconnected(ILayer<S,IMessage<?>> l1);
}
