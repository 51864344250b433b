package de.melletor.eiframe.layer.communication.file;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.connection.IInternalConnector;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;

/**
 * Helps to wrap the observer's start and stop.
 */
public class FileConnector implements IInternalConnector<IMessage<?>, FileMgrConfiguration> {

	/** the file observer to start and stop */
	private FileObserver observer = null;

	/**
	 * Create a new connector.
	 * 
	 * @param observer
	 *            the file observer.
	 */
	public FileConnector(FileObserver observer) {
		// The observer is shared with FileCommunicationMgr. This class only forwards calls to it.
		this.observer = observer;
	}

	/**
	 * Call the start of the observer.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void connect() throws InterruptedException {
		// Repeated connect and disconnect calls behave however the observer handles them; nothing
		// is checked here.
		observer.connect();
	}

	/**
	 * Call the stop of the observer.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void disconnect() throws InterruptedException {
		observer.disconnect();
	}

	/**
	 * Do nothing.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void registerLowerLayer(ILayer<IMessage<?>, IMessage<?>> lowerLayer) {
		//nothing to do here
	}

	/**
	 * Configure the wrapped observer.
	 * 
	 * @param synapseConfig
	 *            the configuration.
	 */
	@Override
	public void configure(FileMgrConfiguration synapseConfig) throws InvalidConfigurationException {
		// In FileCommunicationMgr this is the second time the observer is configured.
		observer.configure(synapseConfig);
	}

}
