package de.melletor.eiframe.layer;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.fsm.StateMachine;
import de.melletor.eiframe.common.fsm.simpleconnection.NotConnected;
import de.melletor.eiframe.common.message.IMessage;

/**
 * A simple layer that implements the {@link StateMachine} needed for the {@link NotConnected} for every new connection.
 */
public class BasicCommunicationProtocol<R extends IMessage<?>, S extends IMessage<?>, C extends AbstractEIConfiguration>
		extends AbstractProtocol<R, S, C> {

	/**
	 * Set by configure; each call replaces it with a new machine, and the earlier machine stays in
	 * stateMachines.
	 */
	protected StateMachine stateMachine = null;

	/**
	 * Create a new protocol for the given layer.
	 * 
	 * @param layer
	 *            the layer.
	 */
	public BasicCommunicationProtocol(AbstractLayer<R, S, C> layer) {
		super(layer);
	}

	/**
	 * Initializes the {@link StateMachine} and the {@link NotConnected} state but does not call any methods on this state
	 * exept the constructor.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void configure(final C synapseConfig) throws InvalidConfigurationException {

		// Init State Machine
		stateMachine = new StateMachine("Simple Connection FSM", null);
		// The cast through the raw AbstractLayer is needed because the state expects a layer with
		// wildcard message types, and the generic layer field cannot be converted to that
		// directly. Only the state's constructor runs here.
		stateMachine.setNewState(new NotConnected((AbstractLayer<IMessage<?>, IMessage<?>, AbstractEIConfiguration>) (AbstractLayer) layer,
				stateMachine, 15));
		// Each configure call adds one more machine to stateMachines.
		stateMachines.add(stateMachine);

		log.debug("Configuration of " + this.getClass().getSimpleName() + " successful");
	}

}
