package de.melletor.eiframe.layer;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.connection.IInternalConnector;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;

import org.apache.log4j.Logger;

/**
 * Provides means to connect/disconnect to/from lower layer or devices.
 * <p>
 * Will do nothing more but call the right functions at the registered lower layer and only if the lower layer is registered.
 * </p>
 * 
 * @param <S>
 *            Type of Message the StateMachine uses to be sent over the connection.
 * @param <C>
 *            Type of the related configuration.
 */
public class BasicConnector<S extends IMessage<?>, C extends AbstractEIConfiguration> implements
		IInternalConnector<S, C> {

	/**
	 * Null until registerLowerLayer is called. Until then connect and disconnect only log and
	 * return.
	 */
	ILayer<S, IMessage<?>> lowerLayer = null;
	/** the current configuration */
	C configuration = null;
	/** the logger for logging */
	private Logger log = null;

	/**
	 * Init the logger.
	 */
	public BasicConnector() {
		log = Logger.getLogger(getClass());
	}

	/**
	 * Connects the lower layer if registered.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void connect() throws InterruptedException {
		// A missing lower layer does not throw here. It only logs an error, so callers cannot tell
		// from the call that nothing was connected.
		if (lowerLayer != null) {
			lowerLayer.connect();
		} else {
			log.error("No connection possible since no lower layer is attached to this layer ");
		}

	}

	/**
	 * Disconnects the lower layer if registered.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void disconnect() throws InterruptedException {
		// Unlike connect, a missing lower layer is logged only at debug level here.
		if (lowerLayer != null) {
			lowerLayer.disconnect();
		} else {
			log.debug("Lower Layer was NULL. Therefore Disconnect was not called further!");
		}

	}

	/**
	 * Sets the new configuration.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void configure(C synapseConfig) throws InvalidConfigurationException {
		// The configuration is only stored. This class reads nothing from it.
		configuration = synapseConfig;

		log.debug("Configuration of " + this.getClass().getSimpleName() + " successful");
	}

	/**
	 * Register the lower layer.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void registerLowerLayer(ILayer<S, IMessage<?>> lowerLayer) {
		// Passing null detaches the lower layer again.
		this.lowerLayer = lowerLayer;
	}

}
