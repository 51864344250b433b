package de.melletor.eiframe.layer.session.csv;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * CSV configuration for CSV layer
 */
@XmlRootElement
public class CSVConfiguration extends AbstractEIConfiguration {
	/** Path from where to read */
	private String filePath = "";
	/** Extension of the files to read */
	private String fileExtension = "";

	/** Polling interval in milliseconds */
	private long pollInterval = 1000;
	/** Separator between values */
	private String separator = ";";
	/** If the file keeps growing, already read lines are skipped on the next read */
	private boolean neverEndingFile = false;
	/** If the file should be moved into an archive path**/
	private String archivePath = ".";
	/** Representing a file in which the current line number is saved */
	private String statusFile = "./status.txt";
	/** If the file has a header, first line with column names */
	private boolean firstLineHeader = true;
	/** CSV parameter element which tells how the different column values should be named and which data type they have */
	private List<CSVParameter> csvParameterList = null;
	
	/**
	 * JAXB needs this no-argument constructor; every field then keeps the default given at its
	 * declaration.
	 */
	public CSVConfiguration(){}
	
	/**
	 * Constructor for basic file configuration with out column descriptions
	 * @param filePath
	 * @param fileExtension
	 * @param separator
	 * @param pollInterval
	 * @param neverEndingFile
	 * @param archivePath
	 * @param statusFile
	 * @param firstLineHeader
	 */
	public CSVConfiguration(String filePath, String fileExtension,
			String separator,  long pollInterval, boolean neverEndingFile,
			String archivePath, String statusFile, boolean firstLineHeader) {
		// The parameter list stays null here; getCsvParameterList creates it on first access.
		super();
		this.filePath = filePath;
		this.fileExtension = fileExtension;
		this.separator = separator;
		this.pollInterval = pollInterval;
		this.neverEndingFile = neverEndingFile;
		this.archivePath = archivePath;
		this.statusFile = statusFile;
		this.firstLineHeader = firstLineHeader;
	}

	/**
	 * @return the filePath
	 */
	@XmlElement
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * @return the fileExtension
	 */
	@XmlElement
	public String getFileExtension() {
		return fileExtension;
	}
	
	/**
	 * @param fileExtension the fileExtension to set
	 */
	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	/**
	 * @return the separator
	 */
	@XmlElement
	public String getSeparator() {
		return separator;
	}

	/**
	 * @param separator the separator to set
	 */
	public void setSeparator(String separator) {
		// FileTools-free note: String.split treats this as a regular expression, so separators
		// such as "|" or "." must be escaped.
		this.separator = separator;
	}

	/**
	 * @return the neverEndingFile
	 */
	@XmlElement
	public boolean isNeverEndingFile() {
		return neverEndingFile;
	}

	/**
	 * @param neverEndingFile the neverEndingFile to set
	 */
	public void setNeverEndingFile(boolean neverEndingFile) {
		// Line tracking in CSVTranslator is used only when this is true and the status file path
		// is non-empty.
		this.neverEndingFile = neverEndingFile;
	}

	/**
	 * An empty path turns off saving and loading of read line counts.
	 */
	@XmlElement
	public String getStatusFile() {
		return statusFile;
	}

	public void setStatusFile(String statusFile) {
		this.statusFile = statusFile;
	}

	/**
	 * @return the firstLineHeader
	 */
	@XmlElement
	public boolean isFirstLineHeader() {
		return firstLineHeader;
	}

	/**
	 * @param firstLineHeader the firstLineHeader to set
	 */
	public void setFirstLineHeader(boolean firstLineHeader) {
		this.firstLineHeader = firstLineHeader;
	}

	/**
	 * @return the pollInterval
	 */
	@XmlElement
	public long getPollInterval() {
		return pollInterval;
	}

	/**
	 * @param pollInterval the pollInterval to set
	 */
	public void setPollInterval(long pollInterval) {
		// Milliseconds passed to Thread.sleep between folder scans, so the value must not be
		// negative.
		this.pollInterval = pollInterval;
	}
		
	/**
	 * Each list entry is written as its own "parameter" element.
	 */
	@XmlElement(name="parameter")
	public List<CSVParameter> getCsvParameterList() {
		// Never returns null, and addCSVParameter relies on that. The returned list is the live
		// field, so changes to it change this configuration.
		if(csvParameterList == null) csvParameterList = new ArrayList<CSVParameter>();
		return csvParameterList;
	}

	/**
	 * Null is accepted; the next getter call replaces it with an empty list.
	 */
	public void setCsvParameterList(List<CSVParameter> csvParameterList) {
		this.csvParameterList = csvParameterList;
	}

	/**
	 * FileRequestTask appends the file name directly to this path with no separator, so a
	 * directory needs a trailing separator. An empty string turns off moving.
	 */
	@XmlElement
	public String getArchivePath() {
		return archivePath;
	}

	public void setArchivePath(String archivePath) {
		this.archivePath = archivePath;
	}
		
	public void addCSVParameter(CSVParameter csvParameter){
		getCsvParameterList().add(csvParameter);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CSVSection [filePath=");
		builder.append(filePath);
		builder.append(", fileExtension=");
		builder.append(fileExtension);
		builder.append(", pollInterval=");
		builder.append(pollInterval);
		builder.append(", separator=");
		builder.append(separator);
		builder.append(", neverEndingFile=");
		builder.append(neverEndingFile);
		builder.append(", archivePath=");
		builder.append(archivePath);
		builder.append(", statusFile=");
		builder.append(statusFile);
		builder.append(", firstLineHeader=");
		builder.append(firstLineHeader);
		builder.append(", csvParameterList=");
		// Prints the field itself, so this shows null until the list has been accessed.
		builder.append(csvParameterList);
		builder.append("]");
		return builder.toString();
	}
		
}
