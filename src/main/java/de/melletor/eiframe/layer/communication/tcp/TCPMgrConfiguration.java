package de.melletor.eiframe.layer.communication.tcp;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.type.ELayerType;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration parameters for the layer {@link TCPCommunicationMgr}
 * 
 * 
 */
@XmlType(namespace = "com.acp-it")
@XmlRootElement
public class TCPMgrConfiguration extends AbstractEIConfiguration {
	private static final long serialVersionUID = 1L;
	private EConnectionMode connectionMode = EConnectionMode.SERVER;

	private String localIPAddress = "127.0.0.1";
	private int localPort = 5000;

	private String remoteIPAddress = "127.0.0.1";
	private int remotePort = 5000;
	/**
	 * Seconds, per the accessor comments; defaults to 10.
	 */
	private int socketReconnectWaitTime = 10;


	/**
	 * Constructor
	 */
	public TCPMgrConfiguration() {
		// Fully qualified name of TCPCommunicationMgr as a literal; renaming or moving that class
		// requires changing this string too.
		super("de.melletor.eiframe.layer.communication.tcp.TCPCommunicationMgr", ELayerType.COMMUNICATION);
	}

	/**
	 * set a local TCP IP address
	 * 
	 * @param localIPAdress
	 */
	public void setLocalIPAddress(String localIPAdress) {
		this.localIPAddress = localIPAdress;
	}

	/**
	 * returns the local TCP IP address
	 * 
	 * @return
	 */
	@XmlElement
	public String getLocalIPAddress() {
		return this.localIPAddress;
	}

	/**
	 * set a local TCP port
	 * 
	 * @param localPort
	 */
	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	/**
	 * returns a local TCP port
	 * 
	 * @return
	 */
	@XmlElement
	public int getLocalPort() {
		return this.localPort;
	}

	/**
	 * set the a remote TCP IP-address
	 * 
	 * @param remoteIPAdress
	 */
	public void setRemoteIPAddress(String remoteIPAdress) {
		this.remoteIPAddress = remoteIPAdress;
	}

	/**
	 * return a remote TCP IP-address
	 * 
	 * @return
	 */
	@XmlElement
	public String getRemoteIPAddress() {
		return this.remoteIPAddress;
	}

	/**
	 * set a remote TCP port
	 * 
	 * @param remotePort
	 */
	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	/**
	 * returns a remote TCP port
	 * 
	 * @return
	 */
	@XmlElement
	public int getRemotePort() {
		return this.remotePort;
	}

	/**
	 * set the connection mode
	 * 
	 * @param connectionMode
	 */
	public void setConnectionMode(EConnectionMode connectionMode) {
		this.connectionMode = connectionMode;
	}

	/**
	 * return the configured connection mode
	 * 
	 * @return
	 */
	@XmlElement
	public EConnectionMode getConnectionMode() {
		return this.connectionMode;
	}

	/**
	 * 
	 * Number of seconds after which a reconnect is being initiated
	 * 
	 * @param socketReconnectWaitTime
	 */
	public void setSocketReconnectWaitTime(int socketReconnectWaitTime) {
		this.socketReconnectWaitTime = socketReconnectWaitTime;
	}

	/**
	 * 
	 * number of seconds after which a reconnect is being initiated
	 * 
	 * @return
	 */
	public int getSocketReconnectWaitTime() {
		return this.socketReconnectWaitTime;
	}
}
