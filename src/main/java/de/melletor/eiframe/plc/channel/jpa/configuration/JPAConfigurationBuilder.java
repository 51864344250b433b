/*
 * Assembles a DCP message multiplexer from XML files under the relative folder unittest/res.
 * buildTestConfiguration first reads its inputs from the channel context. It then loads the PLC,
 * DCP session and TCP manager configurations from the named file, builds the PLC layer stack and
 * creates the variable cache. Next it reads MESChannelsConfig.xml and, for each
 * ChannelConfiguration entry, refills the shared channel context and adds the context's channel to
 * the multiplexer. Finally it attaches a cache updater. The loaded configuration list is stored in
 * a field and replaced on every call.
 */
package de.melletor.eiframe.plc.channel.jpa.configuration;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.StackFactory;
import de.melletor.eiframe.layer.communication.tcp.TCPMgrConfiguration;
import de.melletor.eiframe.plc.cache.DCPMessageMultiplexer;
import de.melletor.eiframe.plc.cache.VariableCache;
import de.melletor.eiframe.plc.cache.VariableCacheFactory;
import de.melletor.eiframe.plc.channel.IChannel;
import de.melletor.eiframe.plc.configuration.channel.ChannelConfiguration;
import de.melletor.eiframe.plc.configuration.channel.ChannelContextParameter;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.configuration.plc.PLCConfiguration;
import de.melletor.eiframe.plc.dcp.handler.DCPCacheUpdater;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.util.timer.ITimerController;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class JPAConfigurationBuilder {

	private Logger log = Logger.getLogger(this.getClass());

	/**
	 * Holds the list read by the most recent buildTestConfiguration call; each call replaces it
	 * rather than appending.
	 */
	private List<AbstractEIConfiguration> configurations;

	public DCPMessageMultiplexer buildTestConfiguration(IChannelContext channelContext)
			throws InvalidConfigurationException {
		DCPMessageMultiplexer dcpMessageMultiplexer;
		
		// A relative File path resolves against the JVM working directory, so both config files
		// are looked up from there.
		String configFolderName = "unittest/res";
		Object toPLCLayer = channelContext.getParameter(
				ChannelContextParameter.toPlcLayers);
		// These casts run before the try block, so a parameter of the wrong type escapes as
		// ClassCastException instead of InvalidConfigurationException.
		IChannel channel = (IChannel) channelContext.getParameter(ChannelContextParameter.channel);
		ILayer stubMESLayer = (ILayer)channelContext.getParameter(
				ChannelContextParameter.toMesLayer);
		ITimerController timerController = (ITimerController) channelContext.getParameter(
				ChannelContextParameter.timerController);
		String configFileName = (String) channelContext.getParameter(
				ChannelContextParameter.configFileName);
		
		try {

			Class<AbstractEIConfiguration>[] listOfConfigurationClasses = new Class[] { PLCConfiguration.class,
					DCPSessionConfiguration.class, TCPMgrConfiguration.class };

			ConfigurationPersistor persistor = new ConfigurationPersistor(listOfConfigurationClasses);

			File plcConfigFolder = new File(configFolderName);
			File plcConfigFile = new File(plcConfigFolder, configFileName);
			// Checked up front so the message names the absolute path; this exception is still
			// caught and rewrapped by the catch below.
			if (!plcConfigFile.exists()) {
				throw new InvalidConfigurationException("Configuration file " + plcConfigFile.getAbsolutePath()
						+ " does not exist or is not accessible.");
			}
			// For a file named ABC_plc.xml this yields ABC, which is passed to StackFactory as the
			// machine id.
			String machineId = getStackName(plcConfigFile);
			FileInputStream inStream = new FileInputStream(plcConfigFile);
			try {
				configurations = persistor.readConfig(inStream);
			} finally {
				// Closed in finally so the stream is released even when parsing throws.
				inStream.close();
			}
			ILayer plcLayer = StackFactory.newInstance(configurations, machineId);
			// Keyed by the stack name the built layer reports; this map replaces whatever
			// toPlcLayers value the context held before.
			Map<String, ILayer<DCPMessage, IMessage<?>>> toPlcLayers = new HashMap<String, ILayer<DCPMessage, IMessage<?>>>();
			toPlcLayers.put(plcLayer.getStackName(), plcLayer);

			VariableCache variableCache = null;
			PLCConfiguration plcConfiguration = null;
			// If several PLCConfiguration entries exist, the last one sets both variables; if none
			// exists, both stay null and are passed on as null.
			for (AbstractEIConfiguration abstractEIConfiguration : configurations) {
				if (abstractEIConfiguration instanceof PLCConfiguration) {
					plcConfiguration = (PLCConfiguration) abstractEIConfiguration;
					variableCache = VariableCacheFactory.createVariableChache(plcConfiguration, null);
				}
			}
			dcpMessageMultiplexer = new DCPMessageMultiplexer(variableCache, plcConfiguration);

			ConfigurationPersistor channelsConfigPersistor = new ConfigurationPersistor(
					new Class[] { ChannelConfiguration.class });
			// The channels file name is fixed and does not depend on configFileName; the same
			// stream variable is reused and closed the same way.
			inStream = new FileInputStream(new File(configFolderName, "MESChannelsConfig.xml"));
			List<AbstractEIConfiguration> channelsConfiguration;
			try {
				channelsConfiguration = channelsConfigPersistor.readConfig(inStream);
			} finally {
				inStream.close();
			}
			// Each ChannelConfiguration entry sets the same parameters on the same context and
			// calls addChannel with the same channel object; the entries' own fields are not read.
			for (AbstractEIConfiguration abstractEIConfiguration : channelsConfiguration) {
				if (abstractEIConfiguration instanceof ChannelConfiguration) {
					// The channel name is the fixed value ISE01, not a value taken from the entry.
					channelContext.setParameter(ChannelContextParameter.channelName, "ISE01");
					channelContext.setParameter(ChannelContextParameter.variableCache, variableCache);
					channelContext.setParameter(ChannelContextParameter.toPlcLayers, toPlcLayers);
					channelContext.setParameter(ChannelContextParameter.plcConfiguration, plcConfiguration);
					channelContext.setParameter(ChannelContextParameter.toMesLayer, stubMESLayer);
					channelContext.setParameter(ChannelContextParameter.dcpMessageMultiplexer,
							dcpMessageMultiplexer);
					channelContext.setParameter(ChannelContextParameter.timerController, timerController);
					// Called only after all parameters are set, so the channel sees a fully
					// populated context before it is added to the multiplexer.
					channel.setContext(channelContext);
					dcpMessageMultiplexer.addChannel(channel);
				}
			}
			// Added after the channel loop and shares the same PLC configuration and variable
			// cache that the channels received.
			dcpMessageMultiplexer.addCacheUpdater(new DCPCacheUpdater(plcConfiguration, variableCache));

		}
		catch (Exception e) {
			// Every failure inside the try, including IO errors, parse errors and the missing-file
			// exception, surfaces as InvalidConfigurationException with the cause attached.
			throw new InvalidConfigurationException("Can not read configuration due to", e);
		}

		return dcpMessageMultiplexer;
	}

	/**
	 * The stack name is the part of the file name before the first '_'.
	 */
	private String getStackName(File plcConfigFile) {
		String fileName = plcConfigFile.getName();
		// With no underscore, indexOf returns -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException, which the caller's catch turns into
		// InvalidConfigurationException.
		return fileName.substring(0, fileName.indexOf('_'));
	}

}
