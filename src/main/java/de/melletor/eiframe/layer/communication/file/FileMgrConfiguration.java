/*
 * Holds the settings of the file-based communication layer as a JAXB-bindable bean: incoming,
 * outgoing, bad-file and archive folders, a file name filter, polling and wait times, optional SMB
 * source and destination parameters, transfer mode and retries, and flags for folder creation,
 * deletion and archiving. Each value has a default in its field initialiser, so an element absent
 * from the XML keeps that default after unmarshalling. In this document FileObserver reads the
 * incoming folder, the filter, the polling interval and the folder-creation flag from it in
 * configure and start.
 */
package de.melletor.eiframe.layer.communication.file;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.type.ELayerType;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = "com.acp-it")
@XmlRootElement
public class FileMgrConfiguration extends AbstractEIConfiguration {

	/** see also: Serializable */
	private static final long serialVersionUID = 1L;
	/**
	 * Folder that FileObserver polls; configure turns this path into the File it lists.
	 */
	private String folderIncomingFiles = "";
	private String folderOutGoingFiles = "";
	private String folderBadFiles = "";
	/**
	 * Pattern handed to FileFilter in FileObserver.configure; how names are matched is decided
	 * there.
	 */
	private String fileFilter = "";
	/**
	 * Milliseconds between polls; FileObserver uses it as both initial delay and period of its
	 * timer, so with the default 1000 the first poll runs one second after start.
	 */
	private long pollingInterval = 1000L;
	private String archiveFolder = "";
	private String archiveFolderDayPattern = "";
	private boolean useArchiving = false;
	private long maxWaitTime = 1000L;
	/**
	 * Share parameters for source and destination stay null until set, so code reading them has to
	 * handle their absence.
	 */
	private SMBFileParameter source = null;
	private SMBFileParameter destination = null;
	private String transferMode = "copy";
	/**
	 * Boxed Long, so unlike the primitive fields it can be set to null.
	 */
	private Long transferRetries = 1L;
	private Long retryWaitTime = 1000L;
	/**
	 * When true, FileObserver.start calls mkdirs on a missing incoming folder instead of only
	 * logging an error.
	 */
	private boolean forceFolderCreation = false;
	private boolean deleteFile = true;
	private Long maxSniffedFiles = 10L;

	public FileMgrConfiguration() {
		// Hands the super constructor the fully qualified name of FileCommunicationMgr and the
		// communication layer type.
		super(FileCommunicationMgr.class.getName(), ELayerType.COMMUNICATION);
	}

	/**
	 * @param folderIncomingFiles
	 *            the folderIncomingFiles to set
	 */
	public void setFolderIncomingFiles(String folderIncomingFiles) {
		// trim strips whitespace around the XML text content; a null argument throws
		// NullPointerException here and in the other trimming setters.
		this.folderIncomingFiles = folderIncomingFiles.trim();
	}

	/**
	 * @return the folderIncomingFiles
	 */
	@XmlElement
	public String getFolderIncomingFiles() {
		return folderIncomingFiles;
	}

	/**
	 * @param folderOutGoingFiles
	 *            the folderOutGoingFiles to set
	 */
	public void setFolderOutGoingFiles(String folderOutGoingFiles) {
		this.folderOutGoingFiles = folderOutGoingFiles.trim();
	}

	/**
	 * @return the folderOutGoingFiles
	 */
	@XmlElement
	public String getFolderOutGoingFiles() {
		return folderOutGoingFiles;
	}

	/**
	 * @return the folderBadFiles
	 */
	@XmlElement
	public String getFolderBadFiles() {
		return folderBadFiles;
	}

	/**
	 * @param folderBadFiles
	 *            the folderBadFiles to set
	 */
	public void setFolderBadFiles(String folderBadFiles) {
		// Stored as given, without trimming.
		this.folderBadFiles = folderBadFiles;
	}

	/**
	 * @param fileFilter
	 *            the fileFilter to set
	 */
	public void setFileFilter(String fileFilter) {
		this.fileFilter = fileFilter.trim();
	}

	/**
	 * @return the fileFilter
	 */
	@XmlElement
	public String getFileFilter() {
		return fileFilter;
	}

	public void setPollingInterval(long pollingInterval) {
		this.pollingInterval = pollingInterval;
	}

	@XmlElement
	public long getPollingInterval() {
		return pollingInterval;
	}

	public void setUseArchiving(boolean useArchiving) {
		this.useArchiving = useArchiving;
	}

	@XmlElement
	public boolean isUseArchiving() {
		return useArchiving;
	}

	/**
	 * @param archiveFolder
	 *            the archiveFolder to set
	 */
	public void setArchiveFolder(String archiveFolder) {
		this.archiveFolder = archiveFolder.trim();
	}

	/**
	 * @return the archiveFolder
	 */
	@XmlElement
	public String getArchiveFolder() {
		return archiveFolder;
	}

	/**
	 * @param archiveFolderDayPattern
	 *            the archiveFolderDayPattern to set
	 */
	public void setArchiveFolderDayPattern(String archiveFolderDayPattern) {
		// Stored as given, without trimming.
		this.archiveFolderDayPattern = archiveFolderDayPattern;
	}

	/**
	 * @return the archiveFolderDayPattern
	 */
	@XmlElement
	public String getArchiveFolderDayPattern() {
		return archiveFolderDayPattern;
	}

	/**
	 * @param maxWaitTime
	 *            the maxWaitTime to set
	 */
	public void setMaxWaitTime(long maxWaitTime) {
		this.maxWaitTime = maxWaitTime;
	}

	/**
	 * @return the maxWaitTime
	 */
	public long getMaxWaitTime() {
		return maxWaitTime;
	}

	@XmlElement
	public String getTransferMode() {
		return transferMode;
	}

	public void setTransferMode(String transferMode) {
		this.transferMode = transferMode;
	}

	@XmlElement
	public Long getTransferRetries() {
		return transferRetries;
	}

	public void setTransferRetries(Long transferRetries) {
		this.transferRetries = transferRetries;
	}

	@XmlElement
	public Long getRetryWaitTime() {
		return retryWaitTime;
	}

	public void setRetryWaitTime(Long retryWaitTime) {
		this.retryWaitTime = retryWaitTime;
	}

	@XmlElement
	public SMBFileParameter getSource() {
		return source;
	}

	public void setSource(SMBFileParameter source) {
		this.source = source;
	}

	@XmlElement
	public SMBFileParameter getDestination() {
		return destination;
	}

	public void setDestination(SMBFileParameter destination) {
		this.destination = destination;
	}

	/**
	 * @return the forceFolderCreation
	 */
	@XmlElement
	public boolean isForceFolderCreation() {
		return forceFolderCreation;
	}

	/**
	 * @param forceFolderCreation
	 *            the forceFolderCreation to set
	 */
	public void setForceFolderCreation(boolean forceFolderCreation) {
		this.forceFolderCreation = forceFolderCreation;
	}

	/**
	 * @return the deleteFile
	 */
	@XmlElement
	public boolean isDeleteFile() {
		return deleteFile;
	}

	/**
	 * @param deleteFile
	 *            the deleteFile to set
	 */
	public void setDeleteFile(boolean deleteFile) {
		this.deleteFile = deleteFile;
	}

	/**
	 * @return the maxSniffedFiles
	 */
	@XmlElement
	public Long getMaxSniffedFiles() {
		return maxSniffedFiles;
	}

	/**
	 * @param maxSniffedFiles the maxSniffedFiles to set
	 */
	public void setMaxSniffedFiles(Long maxSniffedFiles) {
		this.maxSniffedFiles = maxSniffedFiles;
	}

}
