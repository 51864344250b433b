/*
 * JAXB-bound session-layer configuration for the OPC channel that carries a local port, a life-bit
 * interval and a life-bit name as strings; the constructor fixes the layer type to SESSION and
 * every setter stores the trimmed value.
 */
package de.melletor.eiframe.plc.channel.opc.configuration;

import de.melletor.eiframe.common.type.ELayerType;
import de.melletor.eiframe.layer.session.simplexml.SimpleXMLConfiguration;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlRootElement
public class OPCSessionConfiguration extends SimpleXMLConfiguration {

   String localPort = null;
   String lifeBitInterval = null;
   String lifeBitName = null;
   
   public OPCSessionConfiguration() {
      super();
      layerType = ELayerType.SESSION;
   }

   public String getLocalPort() {
      return localPort;
   }

   /**
    * Because of trim, a null argument throws NullPointerException; a field stays null only while
    * its setter has never been called.
    */
   public void setLocalPort(String localPort) {
      this.localPort = localPort.trim();
   }
   
   public String getLifeBitInterval()
   {
      return lifeBitInterval;
   }
   
   /**
    * OPC_ProcessDataHandler parses this value as whole seconds and multiplies it by 1000, so " 5 "
    * becomes 5000 ms.
    */
   public void setLifeBitInterval(String lifeBitInterval)
   {
      this.lifeBitInterval = lifeBitInterval.trim();
   }
   
   public String getLifeBitName()
   {
      return lifeBitName;
   }
   
   public void setLifeBitName(String lifeBitName)
   {
      this.lifeBitName = lifeBitName.trim();
   }
   
}
