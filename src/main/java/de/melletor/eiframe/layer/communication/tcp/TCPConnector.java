/*
 * Creates and keeps the client and server connectors that a TCP layer needs, keyed by address and
 * port, and serves as their data-connection factory by returning the first data connection any of
 * them holds. configure must run before connect, which reads the connection mode, addresses and
 * ports from the stored configuration and opens only connectors whose key is not yet registered.
 * start, disconnect and terminate pass on to each registered connector that supports the call;
 * terminate also drops those connectors from the map.
 */
package de.melletor.eiframe.layer.communication.tcp;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.IStoppable;
import de.melletor.eiframe.common.configuration.IConfigurable;
import de.melletor.eiframe.common.connection.IConnector;
import de.melletor.eiframe.common.connection.IInternalConnector;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TCPConnector implements IInternalConnector<IMessage<?>, TCPMgrConfiguration>, IDataConnectionFactory,
		IConfigurable<TCPMgrConfiguration>, IStoppable {

	/**
	 * Null until configure; connect dereferences it, so calling connect first throws a
	 * NullPointerException.
	 */
	private TCPMgrConfiguration configuration = null;
	private String resourceName = "";
	/**
	 * Keys join address and port with an underscore, so remote port 5000 on address A gives
	 * "A_5000"; the same key is never opened twice.
	 */
	private Map<String, IDataConnectionFactory> factories = null;
	private TCPCommunicationMgr communicationMgr = null;


	/**
	 * Constructor
	 * 
	 * @param resourceName
	 * @param communicationMgr
	 */
	public TCPConnector(String resourceName, TCPCommunicationMgr communicationMgr) {
		this.resourceName = resourceName;
		this.communicationMgr = communicationMgr;
		this.factories = new HashMap<String, IDataConnectionFactory>();
	}


	@Override
	public synchronized void connect() throws InterruptedException {
		EConnectionMode connectionMode = this.configuration.getConnectionMode();

		// local address/port and client specific address/port
		String localIPAddress = this.configuration.getLocalIPAddress();
		String remoteIPAddress = this.configuration.getRemoteIPAddress();
		int localPort = this.configuration.getLocalPort();
		int remotePort = this.configuration.getRemotePort();

		// A null connection mode makes the switch throw a NullPointerException.
		switch (connectionMode) {
		case CLIENT: {
			// client mode: connect as client with the configured IP and port
			String connectorHashKey = remoteIPAddress + "_" + remotePort;
			if (!this.factories.containsKey(connectorHashKey)) {
				ClientConnector clientConnector = new ClientConnector(this.resourceName, remoteIPAddress, remotePort, this.communicationMgr);
				// put runs before connect, so a connection made at once finds its factory in
				// getDataConnection.
				this.factories.put(connectorHashKey, clientConnector);
				clientConnector.connect();
			}
			break;
		}
		case SERVER: {
			// server mode: listen at the configured local address
			String connectorHashKey = localIPAddress + "_" + localPort;
			if (!this.factories.containsKey(connectorHashKey)) {
				ServerConnector serverConnector = new ServerConnector(this.resourceName, localIPAddress, localPort, this.communicationMgr);
				this.factories.put(connectorHashKey, serverConnector);
				serverConnector.connect();
			}
			break;
		}
		// Any other mode opens both a client to the remote endpoint and a server at the local one.
		// When local and remote address and port are equal, as with the configuration defaults,
		// both keys match, so only the client is created.
		default: {
			// check remote client port
			String connectorHashKey = remoteIPAddress + "_" + remotePort;
			if (!this.factories.containsKey(connectorHashKey)) {
				ClientConnector clientConnector = new ClientConnector(this.resourceName, remoteIPAddress, remotePort, this.communicationMgr);
				this.factories.put(connectorHashKey, clientConnector);
				clientConnector.connect();
			}

			// check server port
			connectorHashKey = localIPAddress + "_" + localPort;
			if (!this.factories.containsKey(connectorHashKey)) {
				ServerConnector serverConnector = new ServerConnector(this.resourceName, localIPAddress, localPort, this.communicationMgr);
				this.factories.put(connectorHashKey, serverConnector);
				serverConnector.connect();
			}
			break;
		}
		}
	}

	@Override
	public void registerLowerLayer(ILayer<IMessage<?>, IMessage<?>> lowerLayer) {
		// Nothing to do here...
	}

	@Override
	public synchronized void disconnect() throws InterruptedException {
		// Entries stay in the map after disconnect, so a later connect with the same settings
		// finds the key and opens nothing new; terminate is what clears them.
		Set<String> registeredConnectors = this.factories.keySet();
		for (String connectorKeyName : registeredConnectors) {
			IDataConnectionFactory factory = this.factories.get(connectorKeyName);
			if (factory instanceof IConnector) {
				IConnector connectable = (IConnector) factory;
				connectable.disconnect();
			}
		}
	}

	@Override
	public TCPDataConnection getDataConnection() {
		// Iterates in HashMap order, which is unspecified, and stops at the first non-null
		// connection; returns null when no connector is registered or none has a connection yet.
		TCPDataConnection result = null;
		Set<String> registeredConnectors = this.factories.keySet();
		for (String connectorKeyName : registeredConnectors) {
			IDataConnectionFactory factory = this.factories.get(connectorKeyName);
			result = factory.getDataConnection();

			if (result != null) {
				break;
			}
		}

		return result;
	}

	@Override
	public boolean isRunning() {
		// TODO a statement about is running is most important
		return true;
	}

	@Override
	public void start() throws IllegalThreadStateException {
		Set<String> registeredConnectors = this.factories.keySet();
		for (String connectorKeyName : registeredConnectors) {
			IDataConnectionFactory factory = this.factories.get(connectorKeyName);
			if (factory instanceof IStoppable) {
				IStoppable startable = (IStoppable) factory;
				startable.start();
			}
		}
	}

	@Override
	public synchronized boolean terminate() throws InterruptedException {
		Set<String> registeredConnectors = this.factories.keySet();
		// The explicit iterator lets entries be removed during the loop without a
		// ConcurrentModificationException. If a terminate throws InterruptedException, the
		// remaining entries stay registered.
		Iterator<String> connectorKeys = registeredConnectors.iterator();
		while (connectorKeys.hasNext()) {
			String connectorKeyName = connectorKeys.next();
			IDataConnectionFactory factory = this.factories.get(connectorKeyName);
			if (factory instanceof IStoppable) {
				IStoppable stoppable = (IStoppable) factory;
				stoppable.terminate();
				connectorKeys.remove();
			}
		}

		// Reports true regardless of the individual results.
		return true;
	}

	@Override
	public void configure(TCPMgrConfiguration synapseConfig) throws InvalidConfigurationException {
		// Only stored; the settings take effect at the next connect.
		this.configuration = synapseConfig;
	}
}
