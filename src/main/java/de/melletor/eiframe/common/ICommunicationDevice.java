package de.melletor.eiframe.common;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.IConfigurable;
import de.melletor.eiframe.common.message.IMessage;

/**
 * A generic Layer Service in a {@link SessionStack}.
 * 
 * @param <R> the {@link IMessage} the Services produces
 * @param <S> the {@link IMessage} the Services can handle
 * @param <C> the {@link AbstractEIConfiguration} the Services can handle as runtime configuration
 */
public interface ICommunicationDevice<R extends IMessage<?>,S extends IMessage<?>,C extends AbstractEIConfiguration> extends ILayer<R, S>,IConfigurable<C>, IStoppable {

}
