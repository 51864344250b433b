/*
 * Simulates a PLC that waits for its layer to report a connection and then sends one event
 * message. The layer's onConnected and onDisconnected callbacks set a volatile flag, and run() on
 * its own thread polls that flag. Incoming data is ignored. After the single send, run() returns,
 * so a later reconnect sends nothing.
 */
package de.melletor.eiframe.plc.simulation;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPRealVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPStringVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * PLC simulator for Interface Box PLC.
 */
public class InterfaceAPLCSimulator implements IEIListener<DCPMessage>, Runnable
{
	private Logger log = Logger.getLogger(getClass());

	private ILayer<DCPMessage, ByteMessage> plcSimuLayer;
	/**
	 * Written by the layer's callback thread and read by the run() thread; volatile makes a flag
	 * change visible to the polling loop without locking.
	 */
	private volatile boolean isConnected;

	public InterfaceAPLCSimulator(ILayer<DCPMessage, ByteMessage> plcSimuLayer)
	{
		this.plcSimuLayer = plcSimuLayer;
	}

	@Override
	public String getReceiverName()
	{
		return "PLCSimulatorChannel";
	}

	@Override
	public void onData(ILayer fromDevice, String subject, DCPMessage receivedMessage)
	{
	}

	@SuppressWarnings("unused")
	@Override
	public void onConnected(ILayer<DCPMessage, IMessage<?>> layer)
	{
		isConnected = true;
		log.info("connected");
	}

	@Override
	public void onDisconnected(ILayer<DCPMessage, IMessage<?>> layer)
	{
		isConnected = false;
		log.info("disconnected");
	}

	@Override
	public void run()
	{
		// Logged once before polling starts, not on every poll.
		if (!isConnected)
		{
			log.info("waiting for PLC-Connector to connect...");
		}

		// Polls once a second until onConnected fires; an interrupt ends the wait and run()
		// returns.
		while (!isConnected)

		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}

		List<DCPVariable<?>> variables;

		{
			// Message id 44 with two variables (401 as a string, 400 as a real), sent with version
			// 2010303 in the Event package.
			variables = new ArrayList<DCPVariable<?>>();
			variables.add(new DCPStringVariable(401L, "4711123"));
			variables.add(new DCPRealVariable(400L, 55.31f));

			DCPDataMessage dcpMessage = new DCPDataMessage(2010303, DCPPackageID.Event, 44L, variables);

			// Sent exactly once per run() call; nothing below loops back to wait for another
			// connection.
			plcSimuLayer.send(dcpMessage);
			log.info("sent " + dcpMessage);
		}

	}
}
