/*
 * Starts the simulator behind InterfaceAPLCSimulator from an XML configuration. main reads the
 * configuration list, builds the "PLCSIMU" stack from it, registers the simulator as listener and
 * starts its thread. It then connects and keeps the process alive for a fixed time before
 * disconnecting. The simulator thread starts before connect() so that its polling loop is already
 * waiting when the connection is reported.
 */
package de.melletor.eiframe.plc.simulation;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.configuration.secs.SECSGEMConfiguration;
import de.melletor.eiframe.layer.StackFactory;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.layer.communication.tcp.TCPMgrConfiguration;
import de.melletor.eiframe.plc.configuration.channel.ChannelConfiguration;
import de.melletor.eiframe.plc.configuration.plc.PLCConfiguration;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

import java.io.FileInputStream;
import java.util.List;

import org.apache.log4j.xml.DOMConfigurator;

public class InterfaceASimulationStarter
{
	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception
	{
		// Log4j settings are loaded first and watched for changes, so the layers created below log
		// with them.
		DOMConfigurator.configureAndWatch("res/plcsimulator-log4j.xml");

		String configFileName = "res/plcsimulatorconfig.xml";
		Class<AbstractEIConfiguration>[] listOfConfigurationClasses = new Class[] { DCPSessionConfiguration.class, TCPMgrConfiguration.class, PLCConfiguration.class,
				DCPSessionConfiguration.class, ChannelConfiguration.class, SECSGEMConfiguration.class };
		// The persistor can only create configuration objects of the classes listed here.
		ConfigurationPersistor persistor = new ConfigurationPersistor(listOfConfigurationClasses);

		FileInputStream inStream = new FileInputStream(configFileName);

		List<AbstractEIConfiguration> configurations;
		try
		{
			configurations = persistor.readConfig(inStream);
		}
		finally
		{
			// Closed in finally so that the file handle is released even when parsing throws.
			inStream.close();
		}

		ILayer<DCPMessage, ByteMessage> plcSimuLayer = StackFactory.newInstance(configurations, "PLCSIMU");

		InterfaceAPLCSimulator plcSimulator = new InterfaceAPLCSimulator(plcSimuLayer);
		// Registered before connect() so the onConnected callback that releases run() cannot be
		// missed.
		plcSimuLayer.addWorkflowListener(plcSimulator, "");

		Thread t = new Thread(plcSimulator);
		t.start();

		plcSimuLayer.connect();

		// 1200 × 1,000,000 ms is 1.2 billion ms, about 13.9 days, so the process effectively runs
		// until it is killed.
		Thread.sleep(1200L * 1000000);
		plcSimuLayer.disconnect();
	}
}
