/*
 * Polls one incoming folder on a java.util.Timer and reports each newly appearing file to a
 * FileCommunicationMgr as a FileMessage named after the file. configure must run before start,
 * since start reads the interval from the configuration and uses the folder and flag that
 * configure derives. run compares each listing with a snapshot of files already seen, so a file is
 * reported once while it stays and again if it is removed and reappears. terminate cancels the
 * timer and reports the disconnect; connect and disconnect delegate to start and terminate.
 */
package de.melletor.eiframe.layer.communication.file;

import de.melletor.eiframe.common.IStoppable;
import de.melletor.eiframe.common.configuration.IConfigurable;
import de.melletor.eiframe.common.connection.IConnector;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;

public class FileObserver extends TimerTask implements IStoppable, IConfigurable<FileMgrConfiguration>, IConnector {

	private Logger log = null;
	private Timer pathObserver = null;
	private boolean isRunning = false;
	/**
	 * A CopyOnWriteArraySet lets run remove entries while iterating the set without a
	 * ConcurrentModificationException.
	 */
	private Set<File> snapShot = null;
	private FileMgrConfiguration configuration = null;
	private FileCommunicationMgr commManager = null;
	private FileFilter fileFilter;
	private File directoryToMonitor;
	private boolean isForceFolderCreation;

	public FileObserver(FileCommunicationMgr commManager) {
		this.log = Logger.getLogger(this.getClass().getSimpleName());
		this.snapShot = new CopyOnWriteArraySet<File>();
		this.commManager = commManager;
	}

	@Override
	public void start() {
		long interval = configuration.getPollingInterval();
		isRunning = true;

		// The timer is created and scheduled once per start. It is scheduled even when the folder is
		// missing, so polling starts once the folder appears.
		if (pathObserver == null) {
			pathObserver = new Timer("Path File Observer");
			// A fresh wrapper task is scheduled because a TimerTask can be scheduled only once,
			// and this object is itself a TimerTask.
			pathObserver.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					FileObserver.this.run();
				}
			}, interval, interval);
		}
		if (directoryToMonitor.exists() && directoryToMonitor.canRead()) {
			startListening(interval);
		} else if (isForceFolderCreation == false) {
			log.error("The to be observered folder '" + directoryToMonitor.getAbsolutePath()
					+ "' does not exist or is not accessible. Please check folder access rights and/or configuration!");
		} else {
			// mkdirs also returns false when the folder exists but is unreadable, which lands in
			// the error branch.
			boolean success = directoryToMonitor.mkdirs();
			if (success == false) {
				log.error("The to be observered folder " + directoryToMonitor.getAbsolutePath()
						+ " does not exist and cannot be created for unkown reasons. Please check folder access rights and/or configuration!");
			} else {
				log.warn("To be observered folder " + directoryToMonitor.getAbsolutePath() + " created.");
				startListening(interval);
			}
		}
	}

	private void startListening(long interval) {
		log.info("Start observing folder " + directoryToMonitor.getAbsolutePath() + " with " + interval + "ms interval.");
		commManager.onConnected(null);
	}

	@Override
	public final synchronized void run() {
		ArrayList<File> newFiles = new ArrayList<File>();
		// listFiles returns null when the path is not a directory or cannot be read, and that poll
		// then does nothing.
		File[] files = directoryToMonitor.listFiles(fileFilter);

		if (files != null) {
			for (File file : files) {
				boolean isAdded = false;
				if (!snapShot.contains(file)) {
					// add returns true only for a file not yet in the snapshot, so each file is
					// reported once.
					isAdded = snapShot.add(file);
				}

				if (isAdded) {
					newFiles.add(file);
				}
			}
			// drop files from the snapshot that are no longer in the folder
			for (File snapFile : snapShot) {
				boolean isFound = false;
				for (File file : files) {
					if (snapFile.equals(file)) {
						isFound = true;
						break;
					}
				}
				if (isFound == false) {
					// Example: snapshot {a, b} and listing {b, c} report c, then drop a, leaving
					// {b, c}.
					snapShot.remove(snapFile);
				}
			}

			for (File file : newFiles) {
				log.debug("Found/received new file: " + file.getName());
				FileMessage newMessage = new FileMessage(file);
				newMessage.setMessageName(file.getName());
				commManager.onData(commManager, newMessage.getMessageName(), newMessage);
			}
		}
	}

	@Override
	public boolean isRunning() {
		return isRunning;
	}

	@Override
	public boolean terminate() throws InterruptedException {
		isRunning = false;
		if (pathObserver != null) {
			pathObserver.cancel();
			pathObserver.purge();
			// A cancelled Timer cannot schedule again, so clearing it lets the next start create a
			// new one.
			pathObserver = null;
			// Reported only when a timer existed, so a second terminate does not report another
			// disconnect.
			commManager.onDisconnected(null);
		}
		return true;
	}

	@Override
	public void connect() throws InterruptedException {
		start();
	}

	@Override
	public void disconnect() throws InterruptedException {
		terminate();
	}

	@Override
	public void configure(FileMgrConfiguration synapseConfig) throws InvalidConfigurationException {
		this.configuration = synapseConfig;

		directoryToMonitor = new File(configuration.getFolderIncomingFiles());
		fileFilter = new FileFilter(configuration.getFileFilter());
		isForceFolderCreation = configuration.isForceFolderCreation();

		this.log.debug("Configuration of " + this.getClass().getSimpleName() + " successful");
	}
}
