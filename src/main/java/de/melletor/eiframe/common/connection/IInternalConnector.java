package de.melletor.eiframe.common.connection;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.IConfigurable;
import de.melletor.eiframe.common.message.IMessage;

/**
 * a configurable connector which is attached to a lower layer
 */
public interface IInternalConnector<S extends IMessage<?>, C extends AbstractEIConfiguration> extends IConnector,
        IConfigurable<C>
{

    /**
     * registers the lower layer of this connector
     * 
     * @param l1
     */
    public void registerLowerLayer(ILayer<S,IMessage<?>> l1);
}
