/*
 * Base for states that act on a layer: the constructor stores the given layer in a protected field
 * for subclass handle implementations, and handle and stopConnectPolling are left to subclasses.
 */
package de.melletor.eiframe.common.fsm;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.AbstractLayer;

/**
 * an abstract protocol state base class, with access to its layer implementation
 * 
 */
public abstract class LayerState<R extends IMessage<?>, S extends IMessage<?>, C extends AbstractEIConfiguration>
        extends State<R,S>
{
    protected AbstractLayer<R,S,C> layer = null;

    public LayerState(AbstractLayer<R,S,C> layer, StateMachine eiFrameworkFSM)
    {
        super();
        this.layer = layer;
    }
    
    @Override 
    public abstract void handle(StateMachine theFSM,IMessage<?> message);
}
