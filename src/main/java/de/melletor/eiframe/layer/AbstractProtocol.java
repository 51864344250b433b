package de.melletor.eiframe.layer;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.IConfigurable;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.fsm.StateMachine;
import de.melletor.eiframe.common.message.IMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Abstract implementation of a Protocol containing the finite 
 * state machines, which handle the control messages of the layer.
 *
 * @param <R> type of message the layer could receive
 * @param <S> type of message the layer could send
 * @param <C> defines the layer configuration
 */
public abstract class AbstractProtocol<R extends IMessage<?>, S extends IMessage<?>, C extends AbstractEIConfiguration>
		implements IConfigurable<C> {

	/**
	 * The layer which uses this protocol object 
	 */
	protected AbstractLayer<R, S, C> layer = null;
	
	/**
	 * The lower layer
	 */
	protected AbstractLayer<S, IMessage<?>, C> lowerLayer = null;
	
	/**
	 * List of state machines, which are defined
	 * for this protocol.
	 */
	protected List<StateMachine> stateMachines = new ArrayList<StateMachine>();

	/**
	 * synapse configuration object
	 */
	protected C configuration = null;
	
	/**
	 * log4j logger
	 */
	protected Logger log = null;

	public AbstractProtocol(AbstractLayer<R, S, C> layer) {
		// The logger is keyed by the runtime class, so each concrete protocol logs under its own
		// name.
		this.log = Logger.getLogger(this.getClass());
		this.layer = layer;
	}
	
	/**
	 * Assigns the lower layer
	 *  
	 * @param lowerLayer lower layer
	 */
	public final void setLowerLayer(AbstractLayer<S, IMessage<?>, C> lowerLayer ) {
		// This stays null until it is set, independently of the layer given to the constructor.
		this.lowerLayer = lowerLayer;
	}
	
	/**
	 * helper method to forward message (control message) to state machine
	 * @param controlMessage
	 */
	public final void handleMessage(IMessage<?> controlMessage) {
		// Every control message goes to every state machine, in list order; with no machines it is
		// ignored.
		for(StateMachine stateMachine : stateMachines) {
			stateMachine.handle(controlMessage);
		}
	}

	@Override
	public void configure(C synapseConfig) throws InvalidConfigurationException {
		configuration = synapseConfig;
		log.debug("Configuration of " + this.getClass().getSimpleName() + " successful");
	}
}
