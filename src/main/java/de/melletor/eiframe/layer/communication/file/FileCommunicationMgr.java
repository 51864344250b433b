package de.melletor.eiframe.layer.communication.file;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.IConfigurable;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.AbstractLayer;
import de.melletor.eiframe.layer.AbstractProtocol;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

/**
 * Implements an easy to configure File based communication adaptor between a software system and a receiving or sending
 * proprietary software system. Messages between these systems are exchanged by files as the medium, e.g. in a specified folder
 * there will be written a file where informations for this file a can be found.
 * <p>
 * This is done by creating and deleting real files to/from a predefined folder. This class/interface observes the folder for
 * new files and is able to create a file having the same name as the file to send but WITHOUT existence checks.
 * </p>
 */
public class FileCommunicationMgr extends AbstractLayer<ByteMessage, IMessage<?>, FileMgrConfiguration> //
		implements IConfigurable<FileMgrConfiguration>, //
		ILayer<ByteMessage, IMessage<?>> {

	/** handles a file observer thread */
	private FileObserver observer = null;
	/** the remote file sender */
	private FileSender fileSender = null;
	/** maximum number of handled messages. */
	private long maxSniffedFiles = 10;

	/**
	 * Default constructor that configures the layer to be observable by higher level layers.
	 */
	public FileCommunicationMgr() {
		super(true, false);
		// The translator is created here so that it already exists when configure configures it.
		translator = new FileMessageTranslator();
	}

	/**
	 * Configure all dependent modules.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void configure(final FileMgrConfiguration synapseConfig) throws InvalidConfigurationException {
		// The base configuration runs first. Observer, connector and sender are then newly created
		// on every call, replacing any earlier ones.
		super.configure(synapseConfig);

		// Take over the file limit and configure the translator.
		this.maxSniffedFiles = synapseConfig.getMaxSniffedFiles();
		translator.configure(synapseConfig);

		// Create a new observer and the connector.
		observer = new FileObserver(this);
		observer.configure(synapseConfig);
		// FileConnector.configure configures this same observer again, so the observer receives
		// the configuration twice.
		connector = new FileConnector(observer);
		connector.configure(synapseConfig);

		// create a new sender and configure it.
		fileSender = new FileSender();
		fileSender.configure(synapseConfig);

		log.debug("Configuration of " + this.getClass().getSimpleName() + " successful");
	}

	/**
	 * Checks if the maximum amount of sniffed files is reached by checking the queue size. If not the given file will be
	 * processed.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void onData(ILayer fromDevice, String subject, IMessage<?> data) {
		// A file reported while the queue already holds maxSniffedFiles messages is not passed on.
		// It is handled only if it is reported again. Example: with a limit of 10 and 10 queued
		// messages, the next file is skipped.
		final int currentQueueSize = this.getCurrentQueueSize();
		if (currentQueueSize < maxSniffedFiles) {
			log.debug("Found/received new file: " + subject);
			super.onData(fromDevice, subject, data);
		} else {
			log.debug("Maximum (" + maxSniffedFiles + ") of sniffed Files reached. Sniff in file '" + subject + "' later");
		}
	}

	/**
	 * Calls the file translator to process the failed message.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void notifyHandlingFailed(ByteMessage messageToHandle) {
		// The cast holds only because the constructor installs a FileMessageTranslator. Replacing
		// the translator with another type would make this throw ClassCastException.
		log.info("Handling of File " + messageToHandle.getMessageName() + " failed. Try to move file to bad folder");
		((FileMessageTranslator) translator).moveFileToBadFolder(messageToHandle);
	}

	/**
	 * This component haves no protocol and returns always null.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public AbstractProtocol<DCPMessage, ByteMessage, DCPSessionConfiguration> getProtocol() {
		// Callers must expect null, since this layer has no protocol.
		return null;
	}

}
