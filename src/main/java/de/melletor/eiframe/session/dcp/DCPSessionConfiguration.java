package de.melletor.eiframe.session.dcp;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.type.ELayerType;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Configuration parameters for the layer {@link DCPSessionLayer}. All times are in seconds.
 */
@XmlRootElement
public class DCPSessionConfiguration extends AbstractEIConfiguration {
	private static final long serialVersionUID = 1L;

	/** seconds to wait for the ACK of a sent message */
	private int ackTimeOut = 5;
	/** seconds between two link tests */
	private int linkTestInterval = 15;
	/** seconds to wait before reconnecting after a lost link */
	private int reconnectDelay = 30;

	/**
	 * Constructor
	 */
	public DCPSessionConfiguration() {
		super("de.melletor.eiframe.session.dcp.DCPSessionLayer", ELayerType.SESSION);
	}

	@XmlElement
	public int getAckTimeOut() {
		return ackTimeOut;
	}

	public void setAckTimeOut(int ackTimeOut) {
		this.ackTimeOut = ackTimeOut;
	}

	@XmlElement
	public int getLinkTestInterval() {
		return linkTestInterval;
	}

	public void setLinkTestInterval(int linkTestInterval) {
		this.linkTestInterval = linkTestInterval;
	}

	@XmlElement
	public int getReconnectDelay() {
		return reconnectDelay;
	}

	public void setReconnectDelay(int reconnectDelay) {
		this.reconnectDelay = reconnectDelay;
	}
}
