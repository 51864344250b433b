package de.melletor.eiframe.emulation;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.layer.AbstractMessage;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * abstract class to provide common fields and methods for emulator message
 * factories.
 * 
 * The AbstractMessageFactory defines the contract for all implemented message
 * factories. For test and demo purpose hardcoded messages can be overwritten by
 * subclassing and implementing required methods. For detailed information
 * please refer to the documentation of the inherited methods.
 */
public abstract class AbstractMessageFactory<M extends AbstractMessage<?>>
		implements IMessageFactory<M> {

	/**
	 * Shared with subclasses, which build and send messages through this stack.
	 */
	protected ILayer<M, AbstractMessage<?>> messageStack;
	protected Logger log = null;
	protected List<AbstractEIConfiguration> configurationList;

	/**
	 * creates a new message factory and initialises common fields for child
	 * classes.<br>
	 * 
	 * @param messageStack the stack that interacts with the equipment via messages
	 * @param configurationList the list of configurations used to create the message stack
	 */
	public AbstractMessageFactory(ILayer<M, AbstractMessage<?>> messageStack,
			List<AbstractEIConfiguration> configurationList) {
		// This (ILayer, List) signature matches the constructor that AbstractEmulatorAgent looks
		// up by reflection.
		this.messageStack = messageStack;
		this.configurationList = configurationList;
		// Logger named after the concrete subclass, so each factory logs under its own class.
		log = Logger.getLogger(this.getClass());
	}

}
