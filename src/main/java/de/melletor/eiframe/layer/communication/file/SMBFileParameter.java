package de.melletor.eiframe.layer.communication.file;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = "com.acp-it")
@XmlRootElement
public class SMBFileParameter extends AbstractEIConfiguration {
	
	private String netwareShare = ".";
	private String netwareUser = "";
	private String netwarePassword = "";
	/**
	 * Boxed, so the setter can store null and callers unboxing getNetuseAction() would then throw.
	 */
	private Boolean netuseAction = false;
	
	
	/**
	 * @return the netwareShare
	 */
	@XmlElement
	public String getNetwareShare() {
		return netwareShare;
	}
	/**
	 * @param netwareShare the netwareShare to set
	 */
	public void setNetwareShare(String netwareShare) {
		this.netwareShare = netwareShare;
	}
	/**
	 * @return the netwareUser
	 */
	@XmlElement
	public String getNetwareUser() {
		return netwareUser;
	}
	/**
	 * @param netwareUser the netwareUser to set
	 */
	public void setNetwareUser(String netwareUser) {
		this.netwareUser = netwareUser;
	}
	/**
	 * @return the netwarePassword
	 */
	@XmlElement
	public String getNetwarePassword() {
		return netwarePassword;
	}
	/**
	 * @param netwarePassword the netwarePassword to set
	 */
	public void setNetwarePassword(String netwarePassword) {
		this.netwarePassword = netwarePassword;
	}
	/**
	 * @return the netuseAction
	 */
	@XmlElement
	public Boolean getNetuseAction() {
		return netuseAction;
	}
	/**
	 * @param netuseAction the netuseAction to set
	 */
	public void setNetuseAction(Boolean netuseAction) {
		this.netuseAction = netuseAction;
	}
	
}
