package de.melletor.eiframe.common;

import de.melletor.eiframe.common.connection.IConnectionStateListener;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.common.message.IReceiver;

/**
 * listener combination for interceptor connections.
 * 
 * @param <M> the {@link IMessage} the listener receives
 */
public interface IEIListener<M extends IMessage<?>> extends IReceiver<M>,IConnectionStateListener<M> {

}
