package de.melletor.eiframe.plc.configuration;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.StackFactory;
import de.melletor.eiframe.layer.communication.tcp.TCPMgrConfiguration;
import de.melletor.eiframe.plc.PLCConnector;
import de.melletor.eiframe.plc.cache.ConfigXMLUpdater;
import de.melletor.eiframe.plc.cache.DCPMessageMultiplexer;
import de.melletor.eiframe.plc.cache.VariableCache;
import de.melletor.eiframe.plc.cache.VariableCacheFactory;
import de.melletor.eiframe.plc.channel.AbstractChannel;
import de.melletor.eiframe.plc.channel.IChannel;
import de.melletor.eiframe.plc.channel.secs.configuration.ProcessProgramManagementConfiguration;
import de.melletor.eiframe.plc.configuration.channel.ChannelConfiguration;
import de.melletor.eiframe.plc.configuration.channel.ChannelContext;
import de.melletor.eiframe.plc.configuration.channel.ChannelContextParameter;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.configuration.plc.PLCChamber;
import de.melletor.eiframe.plc.configuration.plc.PLCConfiguration;
import de.melletor.eiframe.plc.configuration.plc.RemoteCommand;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.eiframe.plc.dcp.handler.DCPCacheUpdater;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.eiframe.util.timer.TimerController;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Warning! Remember to register new mapping when adding new classes to the
 * ConfigurationPersistor.
 *
 */
public class ConfigurationBuilder {

  /**
   * Log4J.
   *
   */
  private Logger log = Logger.getLogger(this.getClass());

  /**
   * Default character set used for project as far as possible.
   */
  public static final String DEFAULT_CHARSET = "ISO-8859-1";

  /**
   * configuration elements.
   *
   */
  protected List<AbstractEIConfiguration> configurations;

  /**
   * variable cache.
   *
   */
  protected VariableCache variableCache;

  /**
   * dcp message multiplexer.
   *
   */
  protected DCPMessageMultiplexer dcpMessageMultiplexer;

  /**
   * plcConfiguration.
   *
   */
  private PLCConfiguration _plcConfiguration;

  /**
   * Returns the PLC-Configuration from the XML.
   *
   * @return PLCConfiguration
   */
  public PLCConfiguration get_plcConfiguration() {
    // Null until a build has reached the PLC configuration lookup.
    return _plcConfiguration;
  }

  /**
   * Creates a new productive configuration.
   *
   * @param configFileName Configuration file name.
   * @param plcConnector plcConnector.
   *
   * @return List.
   *
   * @throws InvalidConfigurationException plc configuration invalid
   */
  public List<IChannel> buildProductiveConfiguration(final String configFileName,
          final PLCConnector plcConnector) throws InvalidConfigurationException {
    // plcConnector is not passed on. A null IP keeps the TCP settings from the file, and the port
    // argument 0 is then never used.
    return executeConfig(configFileName, null, 0);
  }

  /**
   * Creates a new productive configuration with specific IP address and port.
   *
   * @param configFileName Configuration file name.
   * @param plcConnector plcConnector.
   * @param ipAddress ipAddress.
   * @param portNo portNo.
   *
   * @return List.
   *
   * @throws InvalidConfigurationException plc configuration invalid
   */
  public List<IChannel> buildProductiveConfigurationWithIpAddress(final String configFileName,
          final PLCConnector plcConnector, final String ipAddress, final int portNo)
                  throws InvalidConfigurationException {
    // A non-null ipAddress overrides the remote IP and port of every TCPMgrConfiguration in the
    // file.
    return executeConfig(configFileName, ipAddress, portNo);
  }

  /**
   * Internal method that does the config.
   *
   * @param configFileName Configuration file name.
   * @param ipAddress ipAddress.
   * @param portNo portNo.
   *
   * @return List.
   *
   * @throws InvalidConfigurationException plc configuration invalid
   */
  private List<IChannel> executeConfig(final String configFileName, final String ipAddress,
          final int portNo) throws InvalidConfigurationException {

    List<IChannel> channels = new ArrayList<IChannel>();
    // Counts only the ChannelConfiguration entries actually built; it is used only for the summary
    // log line.
    int instantiatedChannels = 0;
    try {

      /*
       * Configuration classes read from the PLC configuration file.
       */
      Class<AbstractEIConfiguration> listOfConfigurationClasses[] = new Class[] {
          PLCConfiguration.class, DCPSessionConfiguration.class, TCPMgrConfiguration.class,
          ProcessProgramManagementConfiguration.class
      };

      // improves loading speed of JAXB; jvm performs a quick boot
      System.setProperty("com.sun.xml.bind.v2.runtime.JAXBContextImpl.fastBoot", "true");
      // The same persistor is handed to ConfigXMLUpdater later, together with the parsed list.
      ConfigurationPersistor persistor = new ConfigurationPersistor(listOfConfigurationClasses);
      log.info("configFileName: " + configFileName);

      File plcConfigFile = new File(configFileName);
      // This throw sits inside the outer try, so the final catch wraps it in a second
      // InvalidConfigurationException.
      if (!plcConfigFile.exists()) {
        throw new InvalidConfigurationException("PLC configuration file not found " + configFileName);
      }

      // The path is relative, so the check is made against the working directory; it only logs a
      // warning.
      if (new File("db").exists() == false) {
        log.info("");
        log.warn(">>> Initializing DB, please wait, DO NOT INTERRUPT! <<<");
        log.info("");
      }

      // try-with-resources closes the stream even when parsing throws.
      try (FileInputStream inStream = new FileInputStream(plcConfigFile)) {
        configurations = persistor.readConfig(inStream);
      }

      /*
       * If IP and port was passed as argument on start then override configuration.
       */
      if (ipAddress != null) {
        // Every TCPMgrConfiguration is changed, so with several stacks they all get the same
        // address and port.
        for (AbstractEIConfiguration config : configurations) {
          if (config instanceof TCPMgrConfiguration) {
            ((TCPMgrConfiguration)config).setRemoteIPAddress(ipAddress);
            ((TCPMgrConfiguration)config).setRemotePort(portNo);
            log.info("Set IP address and port from constructor: " + ipAddress + ":" + portNo);
          }
        }
      }

      // Keyed by stack name. A second DCP session with the same stack name replaces the first
      // layer in the map.
      final Map<String, ILayer<DCPMessage, IMessage<?>>> toPlcLayers
      = new HashMap<String, ILayer<DCPMessage, IMessage<?>>>();

      for (AbstractEIConfiguration config : configurations) {
        // create new plcLayer from DCPSessionConfiguration
        if (config instanceof DCPSessionConfiguration) {
          String stackName = config.getStackName();
          ILayer<DCPMessage, IMessage<?>> toPlcLayer = StackFactory.newInstance(configurations,
                  stackName);
          toPlcLayers.put(stackName, toPlcLayer);
          log.info("Config found for plcLayer " + stackName);
        }
      }

      // With no DCP session there is no layer to connect at the end, so the build stops here.
      if (toPlcLayers.size() == 0) {
        throw new InvalidConfigurationException("No configuration(s) found for plcLayers in file "
                + plcConfigFile.getAbsolutePath());
      }

      // Cleared first, so a build that fails later leaves the cache null rather than holding a
      // previous instance.
      variableCache = null;
      _plcConfiguration = null;
      _plcConfiguration = findPLCConfiguration();

      // Add to PLCRemoteCommands with empty TargetPLC, the first found StackName of PLCConfig
      String firstFoundStackName = "";
      // This loop cannot leave the name empty, because the check above ensured at least one DCP
      // session exists. It picks the first one in list order.
      for (AbstractEIConfiguration config : configurations) {
        if (config instanceof DCPSessionConfiguration) {
          firstFoundStackName = config.getStackName();
          break;
        }
      }

      List<PLCChamber> chambers = _plcConfiguration.getChambers();

      for (PLCChamber plcChamber : chambers) {

        List<RemoteCommand> remoteCommands = plcChamber.getCommands().getRemoteCommands();

        for (RemoteCommand remoteCommand : remoteCommands) {
          // Example: with sessions for stacks PLC1 then PLC2 in file order, a command whose
          // TargetPLC is "" is assigned PLC1.
          if (remoteCommand.getTargetPLC().equalsIgnoreCase("")) {
            log.warn("No TargetPLC for remote command '" + remoteCommand.getCommandName()
            + "'. Setting TargetPLC=" + firstFoundStackName);
            remoteCommand.setTargetPLC(firstFoundStackName);
          }
        }
      }

      final ConfigXMLUpdater configXMLUpdater = new ConfigXMLUpdater(plcConfigFile,
              configurations, persistor);
      variableCache = VariableCacheFactory.createVariableChache(_plcConfiguration,
              configXMLUpdater);

      // A null cache from the factory stops the build before any channel is created.
      if (variableCache == null) {
        throw new InvalidConfigurationException(
                "PLCConfiguration not found in file " + plcConfigFile.getAbsolutePath());
      }
      // The multiplexer shares this cache and this PLC configuration with every channel context
      // built below.
      dcpMessageMultiplexer = new DCPMessageMultiplexer(variableCache, _plcConfiguration);

      // define channel definitions
      ConfigurationPersistor channelDefinitionPersistor = new ConfigurationPersistor(
              new Class[] {
                  ChannelConfiguration.class
              });

      List<AbstractEIConfiguration> channelsConfiguration = new ArrayList<AbstractEIConfiguration>();

      // The channels are defined in MESChannelsConfig.xml beside the config file; without it
      // the NoSECS channel runs.
      File channelDefinitionFile = new File(plcConfigFile.getParentFile(), "MESChannelsConfig.xml");
      if (channelDefinitionFile.exists()) {
        log.info("Reading channel definitions from " + channelDefinitionFile.getAbsolutePath());
        try (FileInputStream channelInStream = new FileInputStream(channelDefinitionFile)) {
          channelsConfiguration = channelDefinitionPersistor.readConfig(channelInStream);
        }
      } else {
        // Fallback of a single channel created by reflection from this class name, so that class
        // must be on the classpath.
        ChannelConfiguration noSecsConfig = new ChannelConfiguration();
        noSecsConfig.setClassName("de.melletor.eiframe.plc.configuration.channel.NoSecsChannel");
        noSecsConfig.setChannelName("NoSECS");
        channelsConfiguration.add(noSecsConfig);
      }

      // Entries of other types are skipped and not counted.
      for (AbstractEIConfiguration abstractEIConfiguration : channelsConfiguration) {

        if (abstractEIConfiguration instanceof ChannelConfiguration) {

          ChannelConfiguration channelConfiguration = (ChannelConfiguration)abstractEIConfiguration;

          String channelClassName = channelConfiguration.getClassName();
          String channelName = channelConfiguration.getChannelName();
          // Class.forName and newInstance need an accessible no-argument constructor. The cast
          // fails for a class that does not extend AbstractChannel, and any of these failures
          // aborts the whole build.
          Class<?> classToInstantiate = Class.forName(channelClassName);
          AbstractChannel channel = (AbstractChannel)classToInstantiate.newInstance();

          log.info("--- Instantiating channel " + channelName
                  + " ----------------------------------------------------------------");

          // Each channel gets a fresh context and its own TimerController. The cache, the layer
          // map, the PLC configuration and the multiplexer are the same instances for all
          // channels.
          IChannelContext channelContext = new ChannelContext();
          channelContext.setParameter(ChannelContextParameter.configFileName, configFileName);
          channelContext.setParameter(ChannelContextParameter.configurations, configurations);
          channelContext.setParameter(ChannelContextParameter.channelConfiguration,
                  channelConfiguration);
          channelContext.setParameter(ChannelContextParameter.channelName, channelName);
          channelContext.setParameter(ChannelContextParameter.variableCache, variableCache);
          channelContext.setParameter(ChannelContextParameter.toPlcLayers, toPlcLayers);
          channelContext.setParameter(ChannelContextParameter.plcConfiguration, _plcConfiguration);
          channelContext.setParameter(ChannelContextParameter.dcpMessageMultiplexer,
                  dcpMessageMultiplexer);
          channelContext.setParameter(ChannelContextParameter.timerController, new TimerController());
          channelContext.setParameter(ChannelContextParameter.channel, channel);

          /*
           * Get DCP-Protocol and PLC-Software Version
           */
          // Get version
          String sDcpProtocolVersion = _plcConfiguration.getDcpProtocolVersion();
          log.info("********** The DCP-Protcol Version is: " + sDcpProtocolVersion);

          // Stays 0 when the version string cannot be parsed.
          int iVersion = 0;
          String sPlcSoftwareVersion = _plcConfiguration.getPlcSoftwareVersion();
          String regex = "\\.";
          String[] splitVersion = sPlcSoftwareVersion.split(regex);
          try {
            // Each of the first four dot-separated parts must parse as a signed byte, -128 to 127.
            // A value such as 200, fewer than four parts, or text that is not a number all go to
            // the catch; parts after the fourth are ignored.
            byte[] parseByte = new byte[] { (byte)new Byte(splitVersion[0]),
                (byte)new Byte(splitVersion[1]), (byte)new Byte(splitVersion[2]),
                (byte)new Byte(splitVersion[3]) };
            iVersion = ByteBuffer.wrap(parseByte).getInt();
            log.info("********** The PLC-Software Version is: " + sPlcSoftwareVersion);
          } catch (Exception e) {
            // The build goes on with version 0 after logging this error.
            log.error("The PLC-Software Version " + sPlcSoftwareVersion + " has a wrong format. "
                    + "Please use version=\"nn.nn.nn.nn\" in the Configuration!", e);
          }

          /*
           * Characterset
           */
          String sCharacterset = _plcConfiguration.getCharacterset();
          log.info("********** Characterset is: " + sCharacterset);
          // Check if chars are supported if at least the charset is valid
          try {

            // Charset.isSupported throws IllegalCharsetNameException for a malformed name and
            // IllegalArgumentException for null. The catch below handles both the same way as an
            // unsupported name.
            if (! Charset.isSupported(sCharacterset)) {
              log.error("The characterset " + sCharacterset + " is not supported! "
                      + "Set to default " + DEFAULT_CHARSET);
              // Writes the fallback back into the shared PLC configuration, so later loop passes
              // and other holders of it see ISO-8859-1.
              _plcConfiguration.setCharacterset(DEFAULT_CHARSET);
              sCharacterset = DEFAULT_CHARSET;
            }

          } catch (Exception e) {
            log.error("The characterset " + sCharacterset + " is invalid! Set to default "
                    + DEFAULT_CHARSET, e);
            _plcConfiguration.setCharacterset(DEFAULT_CHARSET);
            sCharacterset = DEFAULT_CHARSET;
          }

          // set encoding for variableTypes
          ParameterConverter.setEncoding(Charset.forName(sCharacterset));
          // Both setters are static, so every loop pass sets the same charset again for the whole
          // process.
          DCPVariable.setEncoding(Charset.forName(sCharacterset));

          // End Get/Set Characterset

          channelContext.setParameter(ChannelContextParameter.version, iVersion);

          // The context is complete at this point, including the version set just above.
          channel.setContext(channelContext);

          /*
           * Add channel to the DCP message multiplexer.
           */
          dcpMessageMultiplexer.addChannel(channel);

          log.info("Channel '" + channelName + "' '" + channelClassName + "' instantiated");
          channels.add(channel);

          instantiatedChannels++;
        }
      }

      // Zero channels only logs an error; the stacks still connect below.
      if (instantiatedChannels == 0) {
        log.error("No channels instantiated. Check configuration.");
      } else {
        log.info(instantiatedChannels + " channels instantiated");
      }

      // Registered once, after the channel loop has finished.
      dcpMessageMultiplexer.addCacheUpdater(new DCPCacheUpdater(_plcConfiguration, variableCache));

      /*
       * Connect to main session / stack -> start receiving messages.
       */
      for (Map.Entry<String, ILayer<DCPMessage, IMessage<?>>> entry : toPlcLayers.entrySet()) {
        ILayer<DCPMessage, IMessage<?>> toPlcLayer = entry.getValue();
        // The multiplexer is registered before connect, so it is already in place when the layer
        // starts receiving.
        toPlcLayer.addWorkflowListener(dcpMessageMultiplexer, "");
        toPlcLayer.connect();
      }

    } catch (Exception e) {
      // Every failure, including the InvalidConfigurationExceptions thrown above, is wrapped once
      // more here.
      throw new InvalidConfigurationException("Can not read configuration due to", e);
    }

    return channels;
  }

  /*
   * Find the plcConfiguration inside the configuration elements.
   *
   */
  private PLCConfiguration findPLCConfiguration() {

    PLCConfiguration plcConfiguration = null;

    // There is no early break: with several PLCConfiguration elements the last one in the list is
    // returned, and with none the result is null.
    for (AbstractEIConfiguration abstractEIConfiguration : configurations) {
      if (abstractEIConfiguration instanceof PLCConfiguration) {
        plcConfiguration = (PLCConfiguration)abstractEIConfiguration;
      }
    }

    return plcConfiguration;
  }

}
