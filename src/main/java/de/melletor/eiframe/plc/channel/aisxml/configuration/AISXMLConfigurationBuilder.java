/*
 * Builds a test DCP message multiplexer from XML files in the fixed folder unittest/res. It reads
 * PLC, DCP session and TCP configurations from the file named in the channel context. It builds
 * one PLC layer stack named after that file's prefix and a variable cache from the PLC
 * configuration. It then reads MESChannelsConfig.xml and, for each channel configuration entry,
 * fills the context and registers the channel with the multiplexer. The configurations field is
 * replaced on each call, and any failure reaches the caller as an InvalidConfigurationException.
 */
package de.melletor.eiframe.plc.channel.aisxml.configuration;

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

/**
 * holds the configuration information
 */
public class AISXMLConfigurationBuilder {

	// the list of configurations
	private List<AbstractEIConfiguration> configurations;

	/**
	 * The context must already hold channel, toMesLayer, timerController and configFileName. The
	 * config file name must contain an underscore for the stack name to be derived.
	 */
	public DCPMessageMultiplexer buildTestConfiguration(
			final IChannelContext channelContext)
			throws InvalidConfigurationException {

		// This is a relative path, so it resolves against the process working directory.
		String configFolderName = "unittest/res";

		IChannel channel = (IChannel) channelContext
				.getParameter(ChannelContextParameter.channel);

		ILayer stubMESLayer = (ILayer) channelContext
				.getParameter(ChannelContextParameter.toMesLayer);

		ITimerController timerController = (ITimerController) channelContext
				.getParameter(ChannelContextParameter.timerController);

		String configFileName = (String) channelContext
				.getParameter(ChannelContextParameter.configFileName);

		FileInputStream inStream;
		try {

			// The persistor can only map XML elements to these three configuration classes.
			Class[] listOfConfigurationClasses = new Class[] {
					PLCConfiguration.class, DCPSessionConfiguration.class,
					TCPMgrConfiguration.class };

			// read all configurations.
			ConfigurationPersistor persistor = new ConfigurationPersistor(
					listOfConfigurationClasses);

			File plcConfigFolder = new File(configFolderName);
			File plcConfigFile = new File(plcConfigFolder, configFileName);

			// Checking first gives a message naming the absolute path, although the catch below
			// wraps it again.
			if (!plcConfigFile.exists()) {
				throw new InvalidConfigurationException("Configuration file "
						+ plcConfigFile.getAbsolutePath()
						+ " does not exist or is not accessible.");
			}

			// get id

			String machineId = getStackName(plcConfigFile);
			// Reading happens only after the name is parsed, so a bad file name fails before any
			// stream is opened.
			inStream = new FileInputStream(plcConfigFile);

			try {
				configurations = persistor.readConfig(inStream);
			} finally {
				// The finally block closes the stream even when parsing throws.
				inStream.close();
			}

			// build layers
			ILayer<DCPMessage, IMessage<?>> plcLayer = StackFactory
					.newInstance(configurations, machineId);

			// The map holds exactly one entry, keyed by the layer's own stack name.
			Map<String, ILayer<DCPMessage, IMessage<?>>> toPlcLayers = new HashMap<String, ILayer<DCPMessage, IMessage<?>>>();

			toPlcLayers.put(plcLayer.getStackName(), plcLayer);

			VariableCache variableCache = null;
			PLCConfiguration plcConfiguration = null;
			// If several PLC configurations appear, the last one wins. If none appear, the cache
			// and configuration stay null and are passed on as null.
			for (AbstractEIConfiguration abstractEIConfiguration : configurations) {
				if (abstractEIConfiguration instanceof PLCConfiguration) {

					plcConfiguration = (PLCConfiguration) abstractEIConfiguration;
					// build a variable cache
					variableCache = VariableCacheFactory.createVariableChache(
							plcConfiguration, null);
				}
			}

			// create a DCP message multiplexer
			DCPMessageMultiplexer dcpMessageMultiplexer = new DCPMessageMultiplexer(
					variableCache, plcConfiguration);

			// load channel information
			ConfigurationPersistor channelsConfigPersistor = new ConfigurationPersistor(
					new Class[] { ChannelConfiguration.class });

			// The channel file name is fixed.
			inStream = new FileInputStream(new File(configFolderName,
					"MESChannelsConfig.xml"));

			// This second file holds only channel configurations and shares no state with the PLC
			// file read above.
			List<AbstractEIConfiguration> channelsConfiguration;
			try {
				channelsConfiguration = channelsConfigPersistor
						.readConfig(inStream);
			} finally {
				inStream.close();
			}

			// create a list of channels
			for (AbstractEIConfiguration abstractEIConfiguration : channelsConfiguration) {
				// Only the entry's type is checked. Its contents are not read, and the same
				// channel instance gets the same values for every matching entry.
				if (abstractEIConfiguration instanceof ChannelConfiguration) {

					// The channel name is the literal ISE01 whatever the entry says.
					channelContext.setParameter(
							ChannelContextParameter.channelName, "ISE01");
					channelContext.setParameter(
							ChannelContextParameter.variableCache,
							variableCache);
					// This hands the channel the one-entry layer map, keyed by stack name, that
					// handlers use to look up the PLC layer.
					channelContext.setParameter(
							ChannelContextParameter.toPlcLayers, toPlcLayers);
					channelContext.setParameter(
							ChannelContextParameter.plcConfiguration,
							plcConfiguration);
					channelContext.setParameter(
							ChannelContextParameter.toMesLayer, stubMESLayer);
					channelContext.setParameter(
							ChannelContextParameter.dcpMessageMultiplexer,
							dcpMessageMultiplexer);
					channelContext.setParameter(
							ChannelContextParameter.timerController,
							timerController);
					// build the channel

					channel.setContext(channelContext);

					// add channel to channel list
					dcpMessageMultiplexer.addChannel(channel);

				}
			}

			// add cache updater

			dcpMessageMultiplexer.addCacheUpdater(new DCPCacheUpdater(
					plcConfiguration, variableCache));
			// The cache updater is added after the channels, so it sees the final channel set.
			return dcpMessageMultiplexer;
		} catch (Exception e) {
			// This wraps every failure: missing files, IO and parse errors, and the
			// InvalidConfigurationException thrown above.
			throw new InvalidConfigurationException(
					"Can not read configuration due to", e);
		}

	}

	/**
	 * Derives the machineId from the part of the plc config file name before the first '_'.
	 */
	private String getStackName(final File plcConfigFile) {
		String fileName = plcConfigFile.getName();
		// For example, M01_plc.xml gives M01. A name without an underscore makes indexOf return
		// -1, so substring throws StringIndexOutOfBoundsException, which the caller wraps.
		return fileName.substring(0, fileName.indexOf('_'));
	}

}
