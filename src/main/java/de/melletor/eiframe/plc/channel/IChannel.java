package de.melletor.eiframe.plc.channel;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.layer.AbstractProtocol;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.plc.cache.DCPMessageMultiplexer;
import de.melletor.eiframe.plc.channel.handler.IHandler;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

import java.util.List;

/**
 * defines the interface of channel which are to be managed by the PLCConnector
 *
 */
public interface IChannel {

	/**
	 * inserts the context to this channel
	 *
	 * @param channelContext a context object containing
	 */
	void setContext( IChannelContext channelContext ) throws InvalidConfigurationException;

	/**
	 * handles a received DCPMessage<br>
	 *
	 * @param receivedDCPMessage the received message
	 * @param stackName Name of the stack the message was received from
	 */
	void handleDCPMessage( DCPMessage receivedDCPMessage, String stackName );

	/**
	 * returns the name of this channel
	 */
	String getChannelName();

	/**
	 * was informed about establishing connection to PLC
	 */
	void onDCPConnected(String stackName);

	/**
	 * was informed about disconnection from PLC
	 */
	void onDCPDisconnected(String stackName);

	/**
	 * was informed about establishing connection to the EIInterface
	 */
	void onMESConnected();

	/**
	 * was informed about disconnection from the EIInterface
	 */
	void onMESDisconnected();

	/**
	 * for debugging purposes only.
	 */
	@Deprecated
	DCPMessageMultiplexer getDCPMessageMultiplexer();

	/**
	 * returns the eiframe configurations required by this channel
	 * @return the configuration classes
	 */
	Class<AbstractEIConfiguration>[] getConfigurations();

	/**
	 * enables MES communication<br>
	 * triggers all handlers for onMESCommunicationEnabled()
	 */
	void enableMESCommunication();

	/**
	 * disables MES communication<br>
	 * triggers all handlers for onMESCommunicationDisabled()
	 */
	void disableMESCommunication();

	/**
	 * adds a new handler to this channel
	 *
	 * @param handler the handler to be added
	 * @throws InvalidConfigurationException
	 */
	void addHandler(IHandler handler) throws InvalidConfigurationException;

	/**
	 * returns the instance of a registered handler class<br>
	 * if no Handler of requested class is found, null ist returned<br>
	 * if more than one handlers of the same class are registered, the first
	 * match is returned
	 *
	 * @param handlerClass the class of the requested handler
	 *
	 * @return the requested handler instance
	 */
	IHandler getHandler( Class<?> handlerClass );

	/**
	 * returns all by this channel registered handlers
	 */
	List<IHandler> getHandlers();

	/**
	 * checks whether MES communication is enabled
	 *
	 * @return true if MES communication is enabled
	 */
	boolean isMesCommunicationEnabled();

	/**
	 * starts the channel<br>
	 */
	void start();

	/**
	 * stops the channel and its handlers
	 */
	void stop();

	/**
	 * get the protocol of the PLC layer
	 * @return Protocol
	 */
	AbstractProtocol<DCPMessage, ByteMessage, DCPSessionConfiguration> getProtocol();
}
