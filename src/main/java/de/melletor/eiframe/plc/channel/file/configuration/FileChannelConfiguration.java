package de.melletor.eiframe.plc.channel.file.configuration;

import de.melletor.eiframe.common.type.ELayerType;
import de.melletor.eiframe.layer.session.simplexml.SimpleXMLConfiguration;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Settings of the file channel. All values are String.format patterns for the files written on
 * each event: the folder, the file name, and the header, data (one per variable) and footer lines.
 */
@XmlType
@XmlRootElement
public class FileChannelConfiguration extends SimpleXMLConfiguration {

	private String rootFolder = null;
	private String fileName = null;
	private String header = null;
	private String data = null;
	private String footer = null;

	/**
	 * JAXB needs a public no-argument constructor to create instances when unmarshalling.
	 */
	public FileChannelConfiguration() {
		super();
		this.layerType = ELayerType.SESSION;
	}

	@XmlElement
	public String getRootFolder() {
		return rootFolder;
	}

	public void setRootFolder(String rootFolder) {
		this.rootFolder = rootFolder;
	}

	@XmlElement
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@XmlElement
	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	@XmlElement
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@XmlElement
	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

}
