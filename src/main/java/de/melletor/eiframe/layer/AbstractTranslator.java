package de.melletor.eiframe.layer;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.ITranslator;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.exception.TranslatorException;
import de.melletor.eiframe.common.message.IMessage;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.log4j.Logger;

/**
 * Implementation of a Translator.
 * A Translator is used for transforming upper layer messages
 * to lower layer messages (marshalling) and vice versa (unmarshalling).
 * 
 * Each layer instantiates minimal one Translator.
 * 
 *
 * @param <R> type of message the layer could receive
 * @param <S> type of message the layer could send
 * @param <C> defines the layer configuration
 */
public abstract class AbstractTranslator<R extends IMessage<?>, S extends IMessage<?>, C extends AbstractEIConfiguration> implements
		ITranslator<R, S, C> {

	/**
	 * log4j logger
	 */
	protected Logger log = Logger.getLogger(this.getClass().getSimpleName());

	
	/**
	 * synapse configuration object
	 */
	protected C configuration = null;
	
	/**
	 * defines the interface to lower layers
	 */
	protected ILayer<S,IMessage<?>> lowerLayer = null;
	
	/**
	 * contains parsed messages
	 */
	private Queue<R> parsedMessages = new LinkedBlockingDeque<R>();
	
	/**
	 * returns the next element in the list of parsed messages
	 */
	@Override
	public final R getNextParsedMessage() {
		// poll returns null when nothing is left, and AbstractLayer.onData depends on that to stop
		// reading. The order is first in, first out.
		return parsedMessages.poll();
	}
	
	/**
	 * adds parsed message to list of parsed messages
	 * @param message
	 */
	public final void addParsedMessage(R message) {
		// Messages added by unMarshal wait here until the layer reads them through
		// getNextParsedMessage.
		parsedMessages.add(message);
	}

	/**
	 * Stores the configuration of the translator
	 */
	@Override
	public void configure(C synapseConfig) throws InvalidConfigurationException {

		// Only the configuration is stored here; subclasses that need setup have to override this
		// method.
		configuration = synapseConfig;
		log.debug("Configuration of " + this.getClass().getSimpleName() + " successful.");
	}

	/**
	 * marshal message
	 *  
	 * @param message message to marshal
	 */
	@Override
	abstract public S marshal(R message) throws TranslatorException;

	/**
	 * unmarshal received data, resulting parsed messages are 
	 * added internally, see {@link #getNextParsedMessage()}
	 */
	@Override
	abstract public void unMarshal(S data) throws TranslatorException;
	
	/**
	 * Set lower layer for interface
	 * 
	 * @param layer : lower layer
	 */
	@Override
	public void setLowerLayer(ILayer<S,IMessage<?>> layer) {
		this.lowerLayer = layer;
		log.info("Lower Layer was set for Translator: "
				+ lowerLayer);
	}	
}
