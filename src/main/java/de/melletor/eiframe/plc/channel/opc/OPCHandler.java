package de.melletor.eiframe.plc.channel.opc;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.AbstractLayer;
import de.melletor.eiframe.layer.AbstractProtocol;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.layer.communication.tcp.EConnectionMode;
import de.melletor.eiframe.layer.communication.tcp.TCPCommunicationMgr;
import de.melletor.eiframe.layer.communication.tcp.TCPMgrConfiguration;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.channel.handler.AbstractHandler;
import de.melletor.eiframe.plc.channel.opc.configuration.OPCSessionConfiguration;
import de.melletor.eiframe.plc.configuration.channel.ChannelContextParameter;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.configuration.plc.Custom;
import de.melletor.eiframe.plc.configuration.plc.PLCChamber;
import de.melletor.eiframe.plc.configuration.plc.Variable;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.type.DCPVariableType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base of handlers that exchange the PLC variables with an OPC server as one fixed-layout byte
 * message. The OPC server connects over TCP to localPort of the OPCSessionConfiguration, taken from
 * the context or else read from "OPC_Config.xml" beside the PLC configuration file. A variable
 * takes part when it carries the custom element OPCStartByte, e.g.
 * &lt;custom name="OPCStartByte" value="4"/&gt;: its value then lies at that byte of the message,
 * big-endian, as long as its DCP type (a STRING takes stringSize bytes). The message is as long as
 * the last of them reaches.
 */
public abstract class OPCHandler extends AbstractHandler
{
   /** Name of the custom element of a variable holding its start byte in the OPC message. */
   public static final String OPC_START_BYTE = "OPCStartByte";

   /** File of the OPC settings, beside the PLC configuration file. */
   public static final String OPC_CONFIG_FILE = "OPC_Config.xml";

   protected Logger log = Logger.getLogger(this.getClass());

   protected OPCSessionConfiguration opcSessionConfiguration = null;

   /** Parameter name to start byte of its value in the OPC message. */
   protected Map<String, Long> startBytesOfParameters = new HashMap<String, Long>();

   private long opcMessageSize = 0;

   private IOPCOnData opcHandler = null;

   private TCPCommunicationMgr opcLink = null;

   private AbstractLayer<IMessage<?>, ByteMessage, TCPMgrConfiguration> opcLinkListener = null;

   private ByteArrayOutputStream receivedBytes = new ByteArrayOutputStream();

   private boolean isStarted = false;

   public OPCHandler() throws InvalidConfigurationException
   {
      super();
   }

   /**
    * The receiver of the messages and connection changes of the OPC link.
    */
   public void registerOPCHandler(IOPCOnData opcHandler)
   {
      this.opcHandler = opcHandler;
   }

   @Override
   public void setContext(IChannelContext channelContext) throws InvalidConfigurationException
   {
      super.setContext(channelContext);
      opcSessionConfiguration = (OPCSessionConfiguration) channelContext.getParameter(ChannelContextParameter.opcSessionConfiguration);
      if(opcSessionConfiguration == null)
      {
         opcSessionConfiguration = readOPCSessionConfiguration();
         channelContext.setParameter(ChannelContextParameter.opcSessionConfiguration, opcSessionConfiguration);
      }

      startBytesOfParameters.clear();
      opcMessageSize = 0;
      for(PLCChamber chamber : plcConfiguration.getChambers())
      {
         for(Variable variable : chamber.getVariables().getVariable())
         {
            Custom startByte = variable.getCustom(OPC_START_BYTE);
            Parameter parameter = variableCache.getParameter(variable.getVariableName());
            if(startByte == null || parameter == null)
            {
               continue;
            }
            long start = Long.parseLong(startByte.getValue());
            long length = DCPVariableType.STRING.toString().equals(parameter.getDcpVariableType())
                  ? parameter.getStringSize() : DCPVariableType.valueOf(parameter.getDcpVariableType()).getByteLength();
            startBytesOfParameters.put(parameter.getParameterName(), start);
            opcMessageSize = Math.max(opcMessageSize, start + length);
         }
      }
      log.info("OPC message of " + opcMessageSize + " bytes, start bytes " + startBytesOfParameters);
   }

   private OPCSessionConfiguration readOPCSessionConfiguration() throws InvalidConfigurationException
   {
      File opcConfigFile = new File(new File(configFileName).getParent(), OPC_CONFIG_FILE);
      try(FileInputStream inStream = new FileInputStream(opcConfigFile))
      {
         List<AbstractEIConfiguration> configurations = new ConfigurationPersistor(new Class[]{OPCSessionConfiguration.class}).readConfig(inStream);
         OPCSessionConfiguration result = ConfigurationPersistor.getConfigurationByClass(OPCSessionConfiguration.class, configurations);
         if(result == null)
         {
            throw new InvalidConfigurationException("No opcSessionConfiguration in file " + opcConfigFile.getAbsolutePath());
         }
         return result;
      }
      catch(InvalidConfigurationException e)
      {
         throw e;
      }
      catch(Exception e)
      {
         throw new InvalidConfigurationException("Can not read configuration file " + opcConfigFile.getAbsolutePath(), e);
      }
   }

   /**
    * Listens on localPort for the OPC server.
    */
   @Override
   public void start()
   {
      TCPMgrConfiguration tcpConfiguration = new TCPMgrConfiguration();
      tcpConfiguration.setConnectionMode(EConnectionMode.SERVER);
      tcpConfiguration.setLocalPort(Integer.parseInt(opcSessionConfiguration.getLocalPort()));
      opcLinkListener = new AbstractLayer<IMessage<?>, ByteMessage, TCPMgrConfiguration>(false, false)
      {
         @Override
         public void onData(ILayer fromDevice, String subject, ByteMessage data)
         {
            onDataFromOPCLink(data.getMessage());
         }

         @Override
         public void onConnected(ILayer<ByteMessage, IMessage<?>> layer)
         {
            super.onConnected(layer);
            OPCHandler.this.log.info("OPC server connected");
            receivedBytes.reset();
            if(opcHandler != null)
            {
               opcHandler.onOPCConnect();
            }
         }

         @Override
         public void onDisconnected(ILayer<ByteMessage, IMessage<?>> layer)
         {
            super.onDisconnected(layer);
            OPCHandler.this.log.info("OPC server disconnected");
            if(opcHandler != null)
            {
               opcHandler.onOPCDisconnect();
            }
            // wait for the next connect of the OPC server
            if(isStarted)
            {
               connectOPCLink();
            }
         }

         @Override
         public AbstractProtocol<DCPMessage, ByteMessage, DCPSessionConfiguration> getProtocol()
         {
            return null;
         }
      };
      try
      {
         opcLink = new TCPCommunicationMgr();
         opcLink.configure(tcpConfiguration);
         opcLink.register(opcLinkListener);
      }
      catch(InvalidConfigurationException e)
      {
         log.error("OPC link not configured", e);
         return;
      }
      isStarted = true;
      connectOPCLink();
   }

   private void connectOPCLink()
   {
      try
      {
         opcLink.connect();
      }
      catch(InterruptedException e)
      {
         log.warn("OPC link connect interrupted", e);
      }
   }

   @Override
   public void stop()
   {
      isStarted = false;
      if(opcLink != null)
      {
         try
         {
            opcLink.disconnect();
         }
         catch(InterruptedException e)
         {
            log.warn("OPC link disconnect interrupted", e);
         }
      }
   }

   /**
    * Bytes arrive from TCP in any chunks; each full message of getOpcMessageSize() bytes goes to
    * the registered receiver.
    */
   private synchronized void onDataFromOPCLink(byte[] data)
   {
      if(opcMessageSize == 0)
      {
         return;
      }
      receivedBytes.write(data, 0, data.length);
      byte[] buffer = receivedBytes.toByteArray();
      int offset = 0;
      while(buffer.length - offset >= opcMessageSize)
      {
         byte[] message = Arrays.copyOfRange(buffer, offset, offset + (int) opcMessageSize);
         offset += (int) opcMessageSize;
         if(opcHandler != null)
         {
            opcHandler.onDataFromOPCServer(message);
         }
      }
      receivedBytes.reset();
      receivedBytes.write(buffer, offset, buffer.length - offset);
   }

   public long getOpcMessageSize()
   {
      return opcMessageSize;
   }

   /**
    * Dropped with a log line while no OPC server is connected.
    */
   public void sendToOPCServer(byte[] message)
   {
      if(!isConnected())
      {
         log.debug("Not connected to OPC server, " + message.length + " bytes not sent");
         return;
      }
      opcLink.send(new ByteMessage(message));
   }

   /**
    * True while an OPC server is connected.
    */
   public boolean isConnected()
   {
      return opcLinkListener != null && opcLinkListener.isConnected();
   }
}
