/*
 * Writes the bytes of a ByteMessage to a file whose path is the message name, resolved against the
 * working directory when relative. Write failures are logged as warnings and not passed to the
 * caller; configure stores the configuration and logs when it is non-null.
 */
package de.melletor.eiframe.layer.communication.file;

import de.melletor.eiframe.common.configuration.IConfigurable;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.layer.communication.ByteMessage;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Writes byte messages to files named after the message.
 * 
 */
public class FileSender implements IConfigurable<FileMgrConfiguration> {

	/** The log. */
	private Logger log = Logger.getLogger(this.getClass().getSimpleName());

	/** The configuration. */
	private FileMgrConfiguration configuration = null;

	public void send(ByteMessage messageToSend) {
		String fileName = messageToSend.getMessageName();
		byte[] data = messageToSend.getMessage();

		try {
			// FileOutputStream truncates an existing file of that name; the inner finally closes
			// the stream even when write throws.
			FileOutputStream out = new FileOutputStream(fileName);
			try {
				out.write(data);
				out.flush();
			} finally {
				out.close();
			}

			log.info("Wrote File to : " + fileName);

		} catch (FileNotFoundException e) {
			log.warn("Problems writing file", e);
		} catch (IOException e) {
			log.warn("Problems writing file", e);
		}
	}

	@Override
	public void configure(FileMgrConfiguration synapseConfig) throws InvalidConfigurationException {
		this.configuration = synapseConfig;

		if (configuration != null) {
			this.log.debug("Configuration of " + this.getClass().getSimpleName() + " successful");
		}
	}
}
