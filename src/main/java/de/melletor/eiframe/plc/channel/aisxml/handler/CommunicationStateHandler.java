package de.melletor.eiframe.plc.channel.aisxml.handler;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.plc.channel.aisxml.AbstractAISXMLHandler;
import de.melletor.eiframe.plc.channel.secs.SECSCommunicationState;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends the communication state to all connected PLC layers.
 */
public class CommunicationStateHandler extends AbstractAISXMLHandler {
	
	public CommunicationStateHandler() throws InvalidConfigurationException {

	}

	@Override
	public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {
		super.setContext(channelContext);
		
	}
		
	@Override
	/**
	 * Building dcp message with comm state and send to all PLCs
	 */
	public void onMESConnected() {
		DCPDataMessage commStateMsg = buildSECSComStateDCPMsg(SECSCommunicationState.COMMUNICATING);
		sendToAllPLCs(commStateMsg);
	}

	/**
	 * Send the DCP message to all connected plc layers.
	 * 
	 * @param message
	 *            DCP message
	 */
	@Override
	protected void sendToAllPLCs(final DCPDataMessage message) {
		// Only layers flagged as connected get the message; the others are skipped with a warning.
		// A null flag fails unboxing with a NullPointerException.
		for (Map.Entry<String, Boolean> entry : plcLayerConnected.entrySet()) {
			if (entry.getValue()) {
				sendToPLC(message, entry.getKey());
			} else {
				log.warn("Not connected to '" + entry.getKey()
						+ "'. Cannot send message " + message);
			}
		}
	}

	/**
	 * Send the DCP message to the plc layer with the given stack name.
	 * 
	 * @param message
	 *            DCP message
	 * @param stackName
	 *            name of the target plc layer
	 */
	@Override
	protected void sendToPLC(final DCPDataMessage message,
			final String stackName) {
		ILayer<DCPMessage, IMessage<?>> toPlcLayer = toPlcLayers.get(stackName);
		// An unknown stack name is logged and the message is dropped; nothing is thrown to the
		// caller.
		if (toPlcLayer == null) {
			log.fatal("PLCLayer with name " + stackName + " not found!");
			return;
		}
		toPlcLayer.send(message);

	}

	/**
	 * Build the SECS communication state DCP message.
	 * 
	 * @param secsCommunicationState
	 * @return DCP Message
	 */
	private DCPDataMessage buildSECSComStateDCPMsg(
			final SECSCommunicationState secsCommunicationState) {
		// create parameter
		List<DCPVariable<?>> variables = new ArrayList<DCPVariable<?>>();

		// The state is sent as its DCP encoding, cast to short for the byte variable.
		variables.add(new DCPByteVariable(
				DCPParameterID.DCP_COMMUNICATION_STATE.getParameterID(),
				secsCommunicationState.getDcpEncoding()));

		// Put data into message
		DCPDataMessage commStateMsg = new DCPDataMessage(0,
				DCPPackageID.Internal, 1L, variables);
		return commStateMsg;
	}

	/**
	 * Goes through the same path as onMESConnected, so only layers currently flagged as connected
	 * receive NOT_COMMUNICATING.
	 */
	@Override
	public void onMESDisconnected() {
		DCPDataMessage commStateMsg = buildSECSComStateDCPMsg(SECSCommunicationState.NOT_COMMUNICATING);
		sendToAllPLCs(commStateMsg);
	}
}
