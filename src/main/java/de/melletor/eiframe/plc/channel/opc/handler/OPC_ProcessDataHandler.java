/*
 * Mirrors process data between an OPC server's byte image and the local variable cache, and
 * watches a life bit to report the communication state as a DCP message to the PLC side. Incoming
 * OPC data first updates the life bit and its state, then each parameter in startBytesOfParameters
 * is decoded at its start byte into the cache. An Event DCP message or the life-bit timer encodes
 * the cache back into one array of getOpcMessageSize bytes and sends it to the OPC server.
 * setContext must run before onOPCConnect, since it fills the life-bit name and the interval that
 * starts the timer.
 */
package de.melletor.eiframe.plc.channel.opc.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.annotation.DCPPHandler;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.channel.opc.IOPCOnData;
import de.melletor.eiframe.plc.channel.opc.OPCHandler;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.eiframe.util.timer.ITimerExpiredListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class OPC_ProcessDataHandler extends OPCHandler implements ITimerExpiredListener, IOPCOnData
{
   /**
    * Cache name of the life bit; it falls back to "Lifebit" when the configured name is missing
    * from either configuration.
    */
   private String lifeBit = null;
   private final String LIFEBITTIMER = "LifeBitTimer";
   /**
    * Interval in milliseconds; it stays null until setContext runs, which onOPCConnect checks.
    */
   private Integer lifeBitInterval = null;
   /**
    * Set on connect and never cleared here, so once it is on, every timer expiry restarts the
    * timer.
    */
   private boolean timerActivated = false;
   /**
    * Last communication state reported: true after state 1, false after state 0. Because it starts
    * false, the first cleared life bit reports state 1.
    */
   private boolean connectedToMes = false;
   
   public OPC_ProcessDataHandler() throws InvalidConfigurationException
   {
      super();
      // Registration happens in the constructor, before setContext has supplied the cache and
      // session configuration.
      super.registerOPCHandler(this);
   }
   
   @Override
   public void setContext(IChannelContext channelContext) throws InvalidConfigurationException
   {
      super.setContext(channelContext);
      // The base setContext must run first so that opcSessionConfiguration and variableCache are
      // filled.
      lifeBit = proofLifebitExist(opcSessionConfiguration.getLifeBitName());
      // Starting with the bit set means the OPC side has to clear it before the handler reports a
      // connection.
      variableCache.updateParameter(lifeBit, true);
      // The configured value is in seconds, so "5" gives 5000 ms; a missing or non-numeric value
      // makes parseInt throw NumberFormatException.
      lifeBitInterval = Integer.parseInt(opcSessionConfiguration.getLifeBitInterval()) * 1000;
   }
   
   private String proofLifebitExist(String lifeBitName)
   {
      // The default is returned both when the name is not configured and when the cache has no
      // parameter of that name; whether "Lifebit" itself exists is only found out when it is used.
      String result = "Lifebit";
      if(lifeBitName == null)
      {
         log.info("Can not found Lifebit name in 'OPC_Config.xml' configuration.");
         return result;
      }
      Parameter parameter = variableCache.getParameter(lifeBitName);
      if(parameter == null)
      {
         log.info("Can not found Lifebit name in 'PLCConfig.xml' configuration.");
         return result;
      }
      result = lifeBitName;
      return result;
   }

   @DCPPHandler(packageID=DCPPackageID.Event)
   public void handleDCPMessageP2(DCPMessage receivedMessage)
   {
      // Every Event package triggers a full send of the cache image, and the received message is
      // not read.
      sendOPCVariables();
   }
   
   @Override
   public void onTimerExpired(String timerId, Date started) {
      // Only the life-bit timer is handled; other timer ids are ignored.
      if (timerId.equals(LIFEBITTIMER)) {
         Parameter parameter = variableCache.getParameter(lifeBit);
         if (parameter != null) {
            boolean lifebit = (boolean) parameter.getParameterValue();
            // The bit was set to true at the previous tick, so if it is still true the OPC side
            // has not cleared it, which reports state 0 when the last state was connected.
            proofLifebitHasChanged(lifebit);
            // Setting the bit again and sending the image lets the OPC side see it set for the
            // next round.
            variableCache.updateParameter(lifeBit, true);
            sendOPCVariables();
            if(timerActivated)
            {
               // The timer is started again after each expiry, which keeps the check running at
               // the configured interval.
               timerController.start(LIFEBITTIMER, lifeBitInterval, this);
            }
         } else {
            // In this branch the timer is not restarted, so the periodic life-bit check stops.
            log.warn("The Varialbe 'Lifebit' does not exsist in the PLCConfig.xml.");
         }
        
      }
      
   }
   
   /**
    * Takes the local cache with the OPC-Parameter, converts them to bytes and sends them to the OPC-Server.
    */
   private void sendOPCVariables()
   {
      // Bytes of parameters that cannot be encoded stay zero, as do any gaps between start bytes.
      byte[] toSend = new byte[(int)getOpcMessageSize()];
      for(String parameterName: startBytesOfParameters.keySet())
      {
         Parameter parameter = variableCache.getParameter(parameterName);
         Long msgPos = startBytesOfParameters.get(parameterName);
         byte[] byteArray = getByteArrayOutOfParameter(parameter);
         // types that can not be converted are left out of the message
         if(byteArray != null)
         {
            // A value that ends past the message size makes arraycopy throw an
            // IndexOutOfBoundsException.
            System.arraycopy(byteArray, 0, toSend, msgPos.intValue(), byteArray.length);
         }
      }
      sendToOPCServer(toSend);;
   }
   
   /** This method converts the value of the cache Parameter to a byte Array.
    * @param parameter Variable from the Local Cache - > Parameter
    * @return byte[] for the OPC-Server corresponding to the type, or null if the type can not be converted.
    * byte[] for integer values is MSB - LSB
    */
   private byte[] getByteArrayOutOfParameter(Parameter parameter)
   {
      byte[] result = null;
      
      // Types are matched by comparing the parameter's type string with the enum names, and
      // integers are written most significant byte first.
      if(parameter.getDcpVariableType().equals(DCPVariableType.BOOL.toString()))
      {
         result = new byte[1];
         Boolean value = (Boolean)parameter.getParameterValue();
         // False leaves the byte at 0 and true sets it to 1.
         if(value)
         {
            result[0] = 1;
         }
      }
      else if(parameter.getDcpVariableType().equals(DCPVariableType.BYTE.toString()))
      {
         result = new byte[1];
         short value = (short)parameter.getParameterValue();
         // Only the low 8 bits are kept: 200 becomes 0xC8.
         result[0] = (byte) value;
      }
      else if(parameter.getDcpVariableType().equals(DCPVariableType.TIMESTAMP.toString()))
      {
         log.warn(parameter.getDcpVariableType() + " can not convert to characters.");
         
      }
      else if(parameter.getDcpVariableType().equals(DCPVariableType.DINT.toString()))
      {
         result = new byte[4];
         int value = (int)parameter.getParameterValue();
         for(int i=0; i<4; i++)
         {
            // Worked example: 0x01020304 gives {01,02,03,04}, because i=0 puts the lowest byte at
            // index 3.
            result[3-i] = (byte) (value >>> (i * 8));
         }
      }
      else if(parameter.getDcpVariableType().equals(DCPVariableType.DWORD.toString()))
      {
         result = new byte[4];
         // Only the low 32 bits of the long are written: 4294967295 gives FF FF FF FF.
         long value = (long) parameter.getParameterValue();
         for(int i=0; i<4; i++)
         {
            result[3-i] = (byte) (value >>> (i * 8));
         }
      }
      else if(parameter.getDcpVariableType().equals(DCPVariableType.WORD.toString()))
      {
         result = new byte[2];
         // Only the low 16 bits are written: 65535 gives FF FF.
         int value = (int)parameter.getParameterValue();
         for(int i=0; i<2; i++)
         {
            result[1-i] = (byte) (value >>> (i * 8));
         }
      }
      else if(parameter.getDcpVariableType().equals(DCPVariableType.INT.toString()))
      {
         result = new byte[2];
         short value = (short)parameter.getParameterValue();
         for(int i=0; i<2; i++)
         {
            result[1-i] = (byte) (value >>> (i * 8));
         }
      }
      else if(parameter.getDcpVariableType().equals(DCPVariableType.LREAL.toString()))
      {
         log.warn(parameter.getDcpVariableType() + " can not convert to characters.");
         
      }
      else if(parameter.getDcpVariableType().equals(DCPVariableType.REAL.toString()))
      {
         result = new byte[4];
         Float fValue = (Float)parameter.getParameterValue();
         // The raw IEEE 754 bits are written big-endian: 1.0f gives 3F 80 00 00.
         int value = Float.floatToRawIntBits(fValue);
         for(int i=0; i<4; i++)
         {
            result[3-i] = (byte) (value >>> (i * 8));
         }
      }
      else if(parameter.getDcpVariableType().equals(DCPVariableType.STRING.toString()))
      {
         String value = (String)parameter.getParameterValue();
         // Uses the platform default charset; the copied length is the encoded length, capped at
         // the configured string size.
         result = value.getBytes();
         if(result.length > parameter.getStringSize())
         {
            result = Arrays.copyOf(result, parameter.getStringSize());
         }
      }
      else if(parameter.getDcpVariableType().equals(DCPVariableType.BLOB.toString()))
      {
         log.warn(parameter.getDcpVariableType() + " can not convert to characters.");
         
      }
      else
      {
         // Unknown type strings also return null, so they are left out of the message.
         result = null;
      }
      return result;
   }
   
   
   /**
    * Sending Comunication State Parameter to MES
    * @param state 0 = not connected, 1 = connected
    */
   private void sendComStateDCPMsg(int state)
   {
      // While not connected the state message is dropped and connectedToMes is set back, so the
      // change is reported again at a later life-bit check.
      if(isConnected())
      {
         List<DCPVariable<?>> variables = new ArrayList<DCPVariable<?>>();
         variables.add(new DCPByteVariable(DCPParameterID.DCP_COMMUNICATION_STATE.getParameterID(), (short)state));
         // The state travels as one byte variable under DCP_COMMUNICATION_STATE in an Internal
         // package.
         DCPDataMessage commStateMsg = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.Internal, 1L, variables);
         // The state message goes to every PLC layer, not to a single one.
         sendToAllPLCs(commStateMsg);
      }
      else
      {
         connectedToMes = (state != 1);
      }
   }
   
   @Override
   public void onDataFromOPCServer(byte[] message)
   {
      // The life bit is handled first so that its change check sees the fresh byte; the general
      // update afterwards writes it again if it is listed in startBytesOfParameters.
      handleLifeBit(message);
      updateCacheWithOPCMessage(message);
   }
   
   /** Takes the Byte-Array from the OPC-Conntact and updates the local cache with the contains.
    * @param message Raw-Byte-Array from OPC-Contact.
    */
   private void updateCacheWithOPCMessage(byte[] message)
   {
      Object parameterValue = null;
      for(String parameterName: startBytesOfParameters.keySet())
      {
         Parameter parameter = variableCache.getParameter(parameterName);
         Long msgPos = startBytesOfParameters.get(parameterName);
         parameterValue = byteToParameterValue(parameter, message, msgPos);
         // A null result means the type cannot be decoded, so the cached value stays unchanged.
         if(parameterValue != null)
         {
            variableCache.updateParameter(parameterName, parameterValue);  
         }
      }
   }
   
   /** Extracts the Parameter-Value out of the byte[] from the OPC-Server and makes the
    * right conversion for the different data types of the parameter's.
    * @param parameter Parameter which should be generated
    * @param message Byte-Array from the OPC-Server
    * @param msgPos Start Position of the specific Parameter in the byte[]
    * @return Object to store / update in the cache.
    */
   private Object byteToParameterValue(Parameter parameter, byte[] message, Long msgPos)
   {
      String dcpVariableType = parameter.getDcpVariableType();
      Object result = null;
      // Types are matched here by literal strings, and ByteBuffer reads big-endian by default,
      // which matches the encoding in getByteArrayOutOfParameter.
      if(dcpVariableType.equals("BOOL"))
      {
         byte byteValue = message[msgPos.intValue()];
         // Only bit 0 counts: 0x02 reads as false and 0x03 as true.
         result = (byteValue & 1) != 0;
      }
      else if(dcpVariableType.equals("BYTE"))
      {
         // The byte is sign-extended, so 0xC8 reads back as -56.
         result = Byte.valueOf(message[msgPos.intValue()]).shortValue();
      }
      else if(dcpVariableType.equals("INT"))
      {
         ByteBuffer buffer = ByteBuffer.allocate(2);
         buffer.put(message, msgPos.intValue(), 2);
         buffer.flip();
         // INT is a signed 16-bit value: FF FE gives -2.
         result = buffer.getShort();
      }
      else if(dcpVariableType.equals("WORD"))
      {
         ByteBuffer buffer = ByteBuffer.allocate(4);
         // Two leading zero bytes make the value unsigned: FF FF gives 65535 rather than -1.
         buffer.put(new byte[]{0x0,0x0});
         buffer.put(message, msgPos.intValue(), 2);
         buffer.flip();
         result = buffer.getInt();
      }
      else if(dcpVariableType.equals("DINT"))
      {
         ByteBuffer buffer = ByteBuffer.allocate(4);
         buffer.put(message, msgPos.intValue(), 4);
         buffer.flip();
         result = buffer.getInt();
      }
      else if(dcpVariableType.equals("DWORD"))
      {
         ByteBuffer buffer = ByteBuffer.allocate(8);
         // Four leading zero bytes make the value unsigned: FF FF FF FF gives 4294967295 as a
         // long.
         buffer.put(new byte[]{0x0,0x0,0x0,0x0});
         buffer.put(message, msgPos.intValue(), 4);
         buffer.flip();
         result = buffer.getLong();
      }
      else if(dcpVariableType.equals("REAL"))
      {
         ByteBuffer buffer = ByteBuffer.allocate(4);
         buffer.put(message, msgPos.intValue(), 4);
         buffer.flip();
         result = buffer.getFloat();
      }
      else if(dcpVariableType.equals("LREAL"))
      {
         log.info("Received LReal Variable from OPC-Server, can not be updated.");
      }
      else if(dcpVariableType.equals("STRING"))
      {
         // Reads exactly getStringSize bytes with the platform default charset, so any zero
         // padding becomes part of the string.
         result = new String(message,msgPos.intValue(), parameter.getStringSize());
      }
      else if(dcpVariableType.equals("BLOB"))
      {
         log.info("Received Blob Variable from OPC-Server, can not be updated.");
      }
      else if(dcpVariableType.equals("LIST"))
      {
         log.info("Received List Variable from OPC-Server, can not be updated.");
      }
      else if(dcpVariableType.equals("TIMESTAMP"))
      {
         log.info("Received Timestamp Variable from OPC-Server, can not be updated.");
      }
      return result;
   }
   
   private void handleLifeBit(byte[] message)
   {
      // The life bit is looked up by its cache name in the start-byte map; a missing entry only
      // logs, so no state change is reported.
      Long lifeBitAddress = startBytesOfParameters.get(lifeBit);
      if(lifeBitAddress == null)
      {
         log.warn("Can not find 'Lifebit' in the configuration. Please add this boolean value!");
         return;
      } 
      byte lifebyte = message[lifeBitAddress.intValue()];
      // Bit 0 of the addressed byte is the life bit.
      boolean lifebit = (lifebyte & 1) != 0;
      variableCache.updateParameter(lifeBit, lifebit);
      proofLifebitHasChanged(lifebit);
   }
   
   private void proofLifebitHasChanged(boolean lifebit)
   {
      // Only transitions are reported: a set bit after a connected state sends 0, a cleared bit
      // after a not-connected state sends 1, and repeats send nothing.
      if(lifebit)
      {
         if(connectedToMes)
         {
            connectedToMes = false;
            sendComStateDCPMsg(0);
         }
      }
      else
      {
         if(!connectedToMes)
         {
            connectedToMes = true;
            sendComStateDCPMsg(1);
         }
      }
   }
   
   @Override
   public void onOPCConnect()
   {
      // An interval of 0, or a context that was never set, leaves the timer off, so the life bit
      // is then checked only when OPC data arrives.
      if(lifeBitInterval != null && lifeBitInterval > 0)
      {
         timerActivated = true;
         timerController.start(LIFEBITTIMER, lifeBitInterval, this);
      }
   }
   
   @Override
   public void onOPCDisconnect()
   {
      
   }
   
}
