package de.melletor.eiframe.layer.communication.file;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.exception.TranslatorException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.common.message.MessageState;
import de.melletor.eiframe.layer.AbstractTranslator;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.util.file.FileTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * This translator handles a file message {@link FileMessage}. It checks if the file is ready to process, moves it to some
 * archive folder and transforms the file stream to something that can be sent over some {@link ICommunicationDevice}.
 */
public class FileMessageTranslator extends AbstractTranslator<ByteMessage, IMessage<?>, FileMgrConfiguration> {

	/** configured via configuration */
	private boolean forceFolderCreation;

	/**
	 * Contains the last used archive path for further use if a file is found as bad file.
	 * 
	 * @see FileMessageTranslator#moveFileToBadFolder(ByteMessage)
	 */
	private String currentArchivePath = ""; //$NON-NLS-1$

	/**
	 * Writes the content of the given {@link ByteMessage} into a file named like the message in the configured folder for
	 * outgoing files and sets the message state accordingly. Always returns <code>null</code>.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public FileMessage marshal(final ByteMessage fromUpperLayer) throws TranslatorException {
		// The message name is used as the file name as is. An existing file of that name is
		// overwritten, because FileOutputStream truncates.
		final String fileName = fromUpperLayer.getMessageName();

		String filePath = configuration.getFolderOutGoingFiles();

		// Add / at the end of the Path if not already existing.
		if (!(filePath.endsWith("/") || filePath.endsWith("\\"))) { //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
			filePath += "/"; //$NON-NLS-1$
		}

		// Without forced creation, a missing folder shows up as FileNotFoundException below and
		// the state is set to ERROR.
		if (forceFolderCreation) {

			// Check if file exists and create it if not.
			final File folderOutGoingFiles = new File(filePath);
			if (!folderOutGoingFiles.exists()) {
				final boolean success = folderOutGoingFiles.mkdirs();
				// A failed mkdirs is only logged. The write is still attempted.
				if (!success) {
					log.error("Could not created folder " + folderOutGoingFiles.getAbsolutePath() + //$NON-NLS-1$
							" Check configuration and file system access rights"); //$NON-NLS-1$
				} else {
					log.warn("Folder " + folderOutGoingFiles.getAbsolutePath() + " successfully created");//$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}

		try {
			final File outFile = new File(filePath + fileName);
			final FileOutputStream outStream = new FileOutputStream(outFile);
			try {
				outStream.write(fromUpperLayer.getMessage());
				outStream.flush();
			} finally {
				outStream.close();
			}

			// The outcome is reported only through the message status, since this method always
			// returns null.
			fromUpperLayer.getStatus().setMessageState(MessageState.FINISHED);
		} catch (final FileNotFoundException e) {
			log
					.warn("Could not write file. File or folder does not exist! " + filePath + fileName);//$NON-NLS-1$
			fromUpperLayer.getStatus().setMessageState(MessageState.ERROR);
		} catch (final IOException e) {
			log.warn("unexpected exception", e);//$NON-NLS-1$
			fromUpperLayer.getStatus().setMessageState(MessageState.ERROR);
		}

		return null;
	}

	/**
	 * This checks if the received file is free for access. If yes it reads its content, copies the file to some archive
	 * folder and deletes it if configured, and passes the content on as {@link ByteMessage}. Otherwise the file is ignored.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void unMarshal(final IMessage<?> fromLowerLayer) throws TranslatorException {
		// The lower layer must deliver a File payload, as FileMessage does. Any other payload
		// throws ClassCastException, which is not caught here.
		final File theFile = (File) fromLowerLayer.getMessage();

		try {
			// Can block for about maxWaitTime while the file is still locked.
			final boolean isFree = isFreeForAccess(theFile, configuration.getMaxWaitTime());

			if (isFree) {
				final FileInputStream inStream = new FileInputStream(theFile);
				// Assumes the file fits into a single byte array, that is, its length fits into an
				// int.
				final int length = (int) theFile.length();
				final byte[] data = new byte[length];
				try {
					inStream.read(data);
				} finally {
					inStream.close();
				}

				// Copy the file to the archive if configured this way.
				if (configuration.isUseArchiving()) {

					// The archive copy runs before the optional delete, and it records
					// currentArchivePath for moveFileToBadFolder.
					copyFile(theFile);
				}

				if (configuration.isDeleteFile()) {
					theFile.delete();
				}

				// The plain file name becomes the message name, which marshal and
				// moveFileToBadFolder later use as a file name.
				final ByteMessage newMessage = new ByteMessage(data);
				newMessage.setMessageName(theFile.getName());
				addParsedMessage(newMessage);

			} else {
				// The file stays in the folder. It is handled only if it is reported again.
				log.warn("File " + theFile.getName() + " was not free for read/write access! " + //$NON-NLS-1$ $NON-NLS-2$
						"File will be ignored!"); //$NON-NLS-1$
			}
		} catch (final FileNotFoundException e) {
			log.warn("File does not exist for reading. Filename :" + theFile.getName(), e);//$NON-NLS-1$
		} catch (final IOException e) {
			log.warn("File IO error during read of File :" + theFile.getName(), e);//$NON-NLS-1$
		}
	}

	/**
	 * It should check if the last used archive folder really contains the file and move accordingly. If the file is not
	 * available the notifyed message itself will be stored in the bad folder.
	 * 
	 * @param fromUpperLayer
	 *            the message to move in the bad folder.
	 */
	public void moveFileToBadFolder(final ByteMessage fromUpperLayer) {
		final String fileName = fromUpperLayer.getMessageName();
		String folderBadFiles = configuration.getFolderBadFiles();
		if (folderBadFiles.isEmpty()) {
			log.warn("Bad Folder not yet configured. Please check configuration. " + //$NON-NLS-1$
					"Moving File '" + fileName + "' to Bad Folder failed."); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		// Add / at the end of the Path if not already existing.
		if (!(folderBadFiles.endsWith("/") || folderBadFiles.endsWith("\\"))) { //$NON-NLS-1$ $NON-NLS-2$
			folderBadFiles += "/"; //$NON-NLS-1$
		}

		log.info("Start moving file '" + fileName + "' to bad folder '" + folderBadFiles + "'..."); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$

		boolean movingFailed = true;

		// Try to move the file from the archive to the bad folder if archiving is used and an archive path is known.
		if (configuration.isUseArchiving() && !currentArchivePath.isEmpty()) {

			// Check if the archive contains the file.
			final File file = new File(currentArchivePath + fileName);
			if (file.exists()) {
				// file exists => move to bad files
				final String source = currentArchivePath + fileName;
				final String destination = folderBadFiles + fileName;
				// The move is done as a copy to the bad folder followed by deleting the archived
				// file.
				FileTools.fileCopy(log, source, destination);
				file.delete();
				movingFailed = false;
			} else {
				log.warn("Found no File in Archive '" + currentArchivePath + "' having name " + //$NON-NLS-1$ $NON-NLS-2$
						fileName);
			}
		}

		// If something went wrong in the case before try at least to store the
		// message itself. Its better to
		// move something than nothing.
		if (movingFailed && fromUpperLayer.getMessage() != null) {
			// Fallback: the message bytes are written into the bad folder under the message name,
			// so the content is kept even without the archived file.
			String filePath = configuration.getFolderBadFiles();
			if (!(filePath.endsWith("/") || filePath.endsWith("\\"))) { //$NON-NLS-1$ $NON-NLS-2$
				filePath += "/"; //$NON-NLS-1$
			}
			createFile(filePath, fileName, fromUpperLayer.getMessage());
		}
	}

	/**
	 * Follows the same folder-creation rule as marshal. An existing file is overwritten, and
	 * failures are only logged.
	 */
	private void createFile(final String filePath, final String fileName, final byte[] message) {
		if (forceFolderCreation) {

			// Check if file exists and create it if not.
			final File folderOutGoingFiles = new File(filePath);
			if (!folderOutGoingFiles.exists()) {
				final boolean success = folderOutGoingFiles.mkdirs();
				if (!success) {
					log.error("Could not created folder " + folderOutGoingFiles.getAbsolutePath() + //$NON-NLS-1$
							" Check configuration and file system access rights"); //$NON-NLS-1$
				} else {
					log.warn("Folder " + folderOutGoingFiles.getAbsolutePath() + " successfully created");//$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}

		try {
			final File outFile = new File(filePath + fileName);
			final FileOutputStream outStream = new FileOutputStream(outFile);
			try {
				outStream.write(message);
				outStream.flush();
			} finally {
				outStream.close();
			}
		} catch (final FileNotFoundException e) {
			log
					.warn("Could not write file. File or folder does not exist! " + filePath + fileName);//$NON-NLS-1$
		} catch (final IOException e) {
			log.warn("unexpected exception", e);//$NON-NLS-1$
		}
	}

	/**
	 * Copy a file from the sending directory into an archive path.
	 * 
	 * @param theFile
	 *            the file to copy.
	 * @return if the process was successful. Example: <code>true</code> if the file was successfully copied,
	 *         <code>false</code> otherwise;
	 */
	private boolean copyFile(final File theFile) {

		final String fileName = theFile.getName();
		final String source = theFile.getPath();
		String destinationPath = configuration.getArchiveFolder();

		// Add / at the end of the Path if not already existing.
		if (!(destinationPath.endsWith("/") || destinationPath.endsWith("\\"))) { //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
			destinationPath += "/"; //$NON-NLS-1$
		}

		// Append the current date time pattern, if configured.
		final String dayPattern = configuration.getArchiveFolderDayPattern();
		// An empty pattern archives directly into the base folder. A pattern such as yyyyMMdd adds
		// one subfolder per day.
		if (dayPattern.length() > 0) {

			try {
				final SimpleDateFormat dayFormatter = new SimpleDateFormat(dayPattern);
				destinationPath += dayFormatter.format(new Date()) + "/";
			} catch (final IllegalArgumentException e) {
				log.warn("Failed to apply configured day pattern '" + dayPattern + //$NON-NLS-1$
						"' due to following reason:_" + e.getMessage()); //$NON-NLS-1$
			}
		}

		// Create the path if it does not exist.
		final File path = new File(destinationPath);
		if (!path.exists()) {

			try {
				log.info("Create the archive path '" + destinationPath + "'.");//$NON-NLS-1$ //$NON-NLS-2$
				// mkdirs reports most failures by returning false rather than throwing. A folder
				// that failed to be created only shows up when the copy fails.
				path.mkdirs();
			} catch (final Exception e) {
				log.warn("Failed to create archive path '" + destinationPath + //$NON-NLS-1$
						"' due to following reason:_" + e.getMessage()); //$NON-NLS-1$
			}
		}

		// Store the current archive path and copy the file to the archive.
		currentArchivePath = destinationPath;
		final String destination = destinationPath + fileName;
		final boolean result = FileTools.fileCopy(log, source, destination);

		return result;

	}

	/**
	 * Checks if a file is free for reading and writing. This will be done by renaming the file to a temporary name and back.
	 * The check is tried up to ten times, waiting a tenth of the wanted maxWaitTime after each failed try.
	 * 
	 * @param fileToCheck
	 *            the file to be tested.
	 * @param maxWaitTime
	 *            the longest time to wait for some positive result.
	 * @return <code>true</code> if the file is free, <code>false</code> otherwise.,
	 * 
	 */
	private boolean isFreeForAccess(final File fileToCheck, final long maxWaitTime) {
		boolean result = false;
		try {
			final String originalFileName = fileToCheck.getPath();
			// The temporary name extends the full path, so it stays in the same folder. The random
			// UUID makes a clash with an existing file unlikely.
			final String newFileName = originalFileName + UUID.randomUUID().toString() + ".tmp"; //$NON-NLS-1$
			final File tempFile = new File(newFileName);

			final int maxPolls = 10;
			// Example: a maxWaitTime of 5000 gives 500 ms between tries, about 5 s in total.
			// Values below 10 give an interval of 0, so the tries run back to back. A negative
			// value makes sleep throw, and the check returns false.
			final long interval = maxWaitTime / maxPolls;
			for (int i = 0; i < maxPolls; i++) {
				// The check relies on the platform refusing to rename a file that is still open.
				// Where open files can be renamed, it passes at once.
				result = fileToCheck.renameTo(tempFile);
				if (result) {
					// If renaming back fails, the file remains under the temporary name.
					result = tempFile.renameTo(new File(originalFileName));
					if (result) {
						return result;
					}
				}
				// The method also sleeps after the last failed try, so a file that is never free
				// costs the full maxWaitTime.
				Thread.sleep(interval);
			}
		} catch (InterruptedException e) {
			log.debug("Check for free file was interrupted due to external conditions!"); //$NON-NLS-1$
		} catch (Exception e) {
			log.fatal("Serious Exception in Thread for FileMessageTranslator! Please analyze!", e); //$NON-NLS-1$
		}

		return result;
	}

	/**
	 * Gets some additional configuration from the configuration object.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void configure(final FileMgrConfiguration synapseConfig) throws InvalidConfigurationException {
		// marshal and createFile read forceFolderCreation, so configure must run before either is
		// used.
		super.configure(synapseConfig);
		forceFolderCreation = synapseConfig.isForceFolderCreation();
	}
}
