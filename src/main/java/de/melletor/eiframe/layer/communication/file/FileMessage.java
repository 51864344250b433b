package de.melletor.eiframe.layer.communication.file;

import de.melletor.eiframe.common.message.EMessageType;
import de.melletor.eiframe.layer.AbstractMessage;

import java.io.File;
import java.io.Serializable;

/**
 * Message implementation to transport a file over the underlying communication interface. In this case it is nothing more than
 * a simple wrapper of a {@link File} object.
 */
public class FileMessage extends AbstractMessage<File> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Calls the super class constructor.
	 * 
	 * @param file
	 *            a file.
	 */
	public FileMessage(File file) {
		// Only the File reference is wrapped; no content is read here.
		super(file);
	}

	/**
	 * returns {@link EMessageType#DATA}
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public EMessageType getMessageType() {
		// Every file message counts as data, whatever the file contains.
		return EMessageType.DATA;
	}

}
