/*
 * Declares a handler subclass with one method whose DCPPHandler annotation binds it to DCP
 * packages with the Event package ID. The constructor, the context setter and that method have
 * empty bodies, so no state is kept and received messages are not acted on.
 */
package de.melletor.eiframe.plc.channel.interfacea.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.annotation.DCPPHandler;
import de.melletor.eiframe.plc.channel.interfacea.InterfaceAHandler;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

/**
 * ProcessDataHandler is registered for DCP Event packages.
 */
public class ProcessDataHandler extends InterfaceAHandler {


	public ProcessDataHandler() throws InvalidConfigurationException {
	}

	/**
	 * Overrides the inherited setter with a no-op, so the channel context passed in is not stored
	 * here.
	 */
	@Override
	public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {
	}

	@DCPPHandler(packageID = DCPPackageID.Event)
	public void handleDCPMessageP2(DCPMessage receivedMessage) {
	}

}
