/*
 * Simulates a PLC that repeatedly sends an alarm and an event while connected. Layer callbacks set
 * a volatile flag that run() polls. Each time a connection appears, run() sends one internal
 * message, then an alarm and an event roughly every ten seconds. After a disconnect it returns to
 * waiting, and a reconnect starts the cycle again. Incoming data is ignored.
 */
package de.melletor.eiframe.plc.simulation;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPBoolVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPIntVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * PLC simulator that periodically sends an alarm and an event.
 */
public class SimplePLCSimulator implements IEIListener<DCPMessage>, Runnable
{
	private Logger log = Logger.getLogger(getClass());

	private ILayer<DCPMessage, ByteMessage> plcSimuLayer;
	/**
	 * Set by the layer's callback thread and read by run(), so it is volatile to keep the polling
	 * loops seeing changes.
	 */
	private volatile boolean isConnected;

	public SimplePLCSimulator(ILayer<DCPMessage, ByteMessage> plcSimuLayer)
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
		// The outer loop lets the simulator reconnect any number of times; it only ends when
		// waiting is interrupted.
		while (true)
		{

			if (!isConnected)
			{
				log.info("waiting for PLC-Connector to connect...");
			}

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

			// PLC-Connected!!

			List<DCPVariable<?>> variables;
			variables = new ArrayList<DCPVariable<?>>();
			// Sent once per connection: internal message id 0 with byte variable -301 set to 1.
			variables.add(new DCPByteVariable(-301l, (short) 1));

			DCPDataMessage dcpMessage = new DCPDataMessage(2010303, DCPPackageID.Internal, 0l, variables);
			plcSimuLayer.send(dcpMessage);

			// The bound of one billion passes at about 10 s each works out to over 300 years, so
			// in practice only the disconnect check below leaves this loop.
			for (int i = 0; i < 1000000000; i++)
			{
				try
				{
					// Pauses 10000 to 10009 ms: (long)(10 × random) is 0 to 9.
					Thread.sleep((long) (10 * Math.random()) + 10000);
				}
				catch (InterruptedException e)
				{
					// An interrupt here is only logged; the exception clears the interrupt flag
					// and the sending loop goes on.
					log.error("", e);
				}

				variables = new ArrayList<DCPVariable<?>>();
				variables.add(new DCPBoolVariable(-101l, Boolean.valueOf(true)));

				// Alarm 101 with boolean variable -101 set to true, then event 44 with int
				// variable 101 set to 23.
				dcpMessage = new DCPDataMessage(2010303, DCPPackageID.Alarm, 101l, variables);

				plcSimuLayer.send(dcpMessage);

				variables = new ArrayList<DCPVariable<?>>();
				variables.add(new DCPIntVariable(101l, (short) 23));

				dcpMessage = new DCPDataMessage(2010303, DCPPackageID.Event, 44l, variables);

				plcSimuLayer.send(dcpMessage);
				log.info("sent " + dcpMessage);
				// Checked only after both sends, so a disconnect during the pause still lets one
				// more alarm and event go out before the outer loop waits again.
				if (!isConnected)
				{
					break;
				}
			}
		}
	}

}
