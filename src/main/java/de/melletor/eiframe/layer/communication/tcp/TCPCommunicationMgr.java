/*
 * Acts as the TCP communication layer: received byte chunks go up to the upper layer through
 * onData, and send writes outgoing ByteMessages to the socket. The constructor builds a
 * TCPConnector that gets this manager as its callback, and configure passes the same configuration
 * on to it. When a peer connects, onConnected takes the data connection from the connector,
 * notifies the upper layer, then terminates the connector. Until a connection has been taken, send
 * only logs a warning.
 */
package de.melletor.eiframe.layer.communication.tcp;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.IStoppable;
import de.melletor.eiframe.common.configuration.IConfigurable;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.AbstractLayer;
import de.melletor.eiframe.layer.AbstractProtocol;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

import org.apache.log4j.Logger;

public class TCPCommunicationMgr extends AbstractLayer<ByteMessage, IMessage<?>, TCPMgrConfiguration> implements
		IConfigurable<TCPMgrConfiguration> {
	/**
	 * Null until onConnected finds a connection; send and disconnect branch on it.
	 */
	private TCPDataConnection dataConnection = null;
	private Logger log = Logger.getLogger(this.getClass());




	/**
	 * Constructor
	 */
	public TCPCommunicationMgr() {
		super(false, false);
		String channelName = CommunicationChannelNameFactory.getChannelName();
		connector = new TCPConnector(channelName, this);
	}

	@Override
	public void configure(TCPMgrConfiguration synapseConfig) throws InvalidConfigurationException {
		super.configure(synapseConfig);
		connector.configure(synapseConfig);
		log.debug("Configuration of " + this.getClass().getSimpleName() + " successful");
	}



	@Override
	public void disconnect() throws InterruptedException {
		if (dataConnection != null) {
			dataConnection.disconnect();
		} else if (connector instanceof IStoppable) {
			// no peer connected yet: stop the connectors still waiting for one
			((IStoppable) connector).terminate();
		}
	}

	@Override
	public void onConnected(ILayer<IMessage<?>, IMessage<?>> layer) {
		if (connector instanceof IDataConnectionFactory) {
			IDataConnectionFactory dataConnector = (IDataConnectionFactory) connector;
			// Taken before the connector is terminated below, because the connector's terminate
			// removes each stoppable connector from its map, after which getDataConnection would
			// find nothing; may still be null if no connector has a connection yet.
			dataConnection = dataConnector.getDataConnection();
		}

		if (upperLayer != null) {
			upperLayer.onConnected(null);
		}

		if (connector instanceof IStoppable) {
			IStoppable toStop = (IStoppable) connector;
			try {
				toStop.terminate();
			} catch (InterruptedException e) {
				log.debug("could not terminate '" + toStop + "' due to " + e.getClass().getName(), e);
			}
		}
	}

	@Override
	public void onData(ILayer fromDevice, String subject, IMessage<?> data) {
		this.upperLayer.onData(this, data.getMessageName(), (ByteMessage) data);
	}

	@Override
	public int send(ByteMessage data) {
		// Returns 0 whether or not data went out; the written count is only available from the
		// data connection.
		if (dataConnection != null) {
			dataConnection.send(data);
		} else {
			log.warn("Sending of data failed! Connection not set properly or NOT available ");
		}


		return 0;
	}

	@Override
	public void start() throws IllegalThreadStateException {
		// Nothing to do here
	}

	@Override
	public AbstractProtocol<DCPMessage, ByteMessage, DCPSessionConfiguration> getProtocol() {
		return null;
	}
}
