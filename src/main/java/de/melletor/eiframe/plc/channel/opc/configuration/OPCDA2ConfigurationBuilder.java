/*
 * Builds a test stack for one PLC channel from XML files in the unittest/res folder. It reads the
 * channel, the MES-side layer, the timer controller and the PLC config file name from the given
 * context. It then loads PLC, DCP session and TCP configurations from that file and builds a PLC
 * layer whose stack name is the file name prefix. A variable cache and a DCPMessageMultiplexer are
 * built from the PLC configuration, and each ChannelConfiguration in MESChannelsConfig.xml fills
 * the context and attaches the channel to the multiplexer. A DCPCacheUpdater is added last and the
 * multiplexer is returned.
 */
package de.melletor.eiframe.plc.channel.opc.configuration;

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

public class OPCDA2ConfigurationBuilder
{
   /**
    * Holds the list read by the most recent call; each call replaces it.
    */
   private List<AbstractEIConfiguration> configurations;
   
   /******************************************************************************************
    * buildTestConfiguration(): Creates a Stack for a PLC Channel.
    * The Stack is used for JUnit-Tests. The Configuration Files should be persistent
    * in the "res" folder in the unittest Package.
    *****************************************************************************************/
   public DCPMessageMultiplexer buildTestConfiguration(IChannelContext channelContext) throws InvalidConfigurationException
   {
      //--- CONFIGURATION ---//
      String configFolderName = "unittest/res";
      
      // These four reads and casts run before the try, so a wrong type fails here with
      // ClassCastException and is not wrapped into InvalidConfigurationException.
      IChannel channel = (IChannel)channelContext.getParameter(ChannelContextParameter.channel);
      ILayer stubMESLayer = (ILayer)channelContext.getParameter(ChannelContextParameter.toMesLayer);
      ITimerController timerController = (ITimerController)channelContext.getParameter(ChannelContextParameter.timerController);
      String configFileName = (String)channelContext.getParameter(ChannelContextParameter.configFileName);
      
      try {
         Class<AbstractEIConfiguration>[] listOfConfigurationClasses = new Class[]{PLCConfiguration.class,DCPSessionConfiguration.class,TCPMgrConfiguration.class};
         ConfigurationPersistor persistor = new ConfigurationPersistor(listOfConfigurationClasses);
         
         File plcConfigFolder = new File(configFolderName);
         File plcConfigFile = new File(plcConfigFolder, configFileName);
         // The missing-file exception is thrown inside the try, so the catch below rewraps it with
         // the generic message and keeps it as the cause.
         if (!plcConfigFile.exists())
         {
            throw new InvalidConfigurationException("Configuration file " + plcConfigFile.getAbsolutePath() + " does not exist or is not accessible.");
         }
         // Worked example: a file named M01_PLCConfig.xml gives the stack name M01.
         String machineId = getStackName(plcConfigFile);
         
         FileInputStream inStream = new FileInputStream(plcConfigFile);
         // The finally block closes the stream even when parsing fails, and the same pattern is
         // repeated for the channel file.
         try {
            configurations = persistor.readConfig(inStream);
         } finally {
            inStream.close();
         }
         
         //--- PLC ---//
         ILayer plcLayer = StackFactory.newInstance(configurations, machineId);
         // The map is keyed by the layer's own stack name and holds just this one layer.
         Map<String, ILayer<DCPMessage, IMessage<?>>> toPlcLayers = new HashMap<String, ILayer<DCPMessage, IMessage<?>>>();
         toPlcLayers.put(plcLayer.getStackName(), plcLayer);
         
         VariableCache variableCache = null;
         PLCConfiguration plcConfiguration = null;
         // With several PLCConfiguration entries the last one wins for both the configuration and
         // the cache; with none, both stay null and are passed on as null.
         for (AbstractEIConfiguration abstractEIConfiguration: configurations) {
            if (abstractEIConfiguration instanceof PLCConfiguration) {
               plcConfiguration = (PLCConfiguration) abstractEIConfiguration;
               variableCache = VariableCacheFactory.createVariableChache(plcConfiguration,null);
            }
         }
         
         DCPMessageMultiplexer dcpMessageMultiplexer = new DCPMessageMultiplexer(variableCache,plcConfiguration);
         
         //--- MES ---//
         ConfigurationPersistor channelsConfigPersistor = new ConfigurationPersistor(new Class[]{ChannelConfiguration.class});
         // The channel file name is fixed and is resolved in the same folder as the PLC config
         // file.
         inStream = new FileInputStream(new File(configFolderName, "MESChannelsConfig.xml"));
         
         List<AbstractEIConfiguration> channelsConfiguration;
         try {
            channelsConfiguration = channelsConfigPersistor.readConfig(inStream);
         } finally {
            inStream.close();
         }
         
         for (AbstractEIConfiguration abstractEIConfiguration: channelsConfiguration) {
            
            if (abstractEIConfiguration instanceof ChannelConfiguration) {              // ###Achtung### Add other MES Instance in this list
                               
               // The context must be filled before setContext so that the channel can read cache,
               // layers, configuration, multiplexer and timer from it; toMesLayer and
               // timerController are written back with the values read at the start.
               channelContext.setParameter(ChannelContextParameter.channelName, "ISE01");
               channelContext.setParameter(ChannelContextParameter.variableCache,variableCache);
               channelContext.setParameter(ChannelContextParameter.toPlcLayers,toPlcLayers);
               channelContext.setParameter(ChannelContextParameter.plcConfiguration, plcConfiguration);
               channelContext.setParameter(ChannelContextParameter.toMesLayer,stubMESLayer);
               channelContext.setParameter(ChannelContextParameter.dcpMessageMultiplexer,dcpMessageMultiplexer);
               channelContext.setParameter(ChannelContextParameter.timerController,timerController);
               
               channel.setContext(channelContext);
               
               dcpMessageMultiplexer.addChannel(channel);
               
            }
         }
         
         // The updater shares the same PLC configuration and cache instance that the channels
         // received through the context.
         dcpMessageMultiplexer.addCacheUpdater(new DCPCacheUpdater(plcConfiguration, variableCache));
         
         return dcpMessageMultiplexer;
      }
      catch (Exception e) {
         // Every failure ends up here with the original exception as cause, including the
         // missing-file case, I/O and parse errors, and a file name without '_'.
         throw new InvalidConfigurationException("Can not read configuration due to", e);
      }
   }
   
   
   /**
    * Returns the part of the file name before the first underscore; without an underscore indexOf
    * gives -1 and substring throws StringIndexOutOfBoundsException.
    */
   private String getStackName(File plcConfigFile)
   {
      String fileName = plcConfigFile.getName();
      return fileName.substring(0, fileName.indexOf('_'));
   }
}
