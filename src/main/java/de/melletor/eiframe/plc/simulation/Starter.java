/*
 * Starts a standalone PLC simulator. It sets up log4j from an XML file that it keeps watching,
 * reads the XML configuration into configuration objects, builds a layer stack named "PLCSIMU"
 * from them and attaches a SimplePLCSimulator to it. The simulator is registered as a workflow
 * listener and runs on its own thread before connect() is called; the main thread then sleeps and
 * disconnects afterwards.
 */
package de.melletor.eiframe.plc.simulation;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.layer.StackFactory;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

import java.io.FileInputStream;
import java.util.List;

import org.apache.log4j.xml.DOMConfigurator;

public class Starter {
   public static void main(String[] args) throws Exception {
      
      // Registriere log4j
      DOMConfigurator.configureAndWatch("res/plcsimulator-log4j.xml");

      // Pfad zur Konfigurations-Datei
      String configFileName = "res/plcsimulatorconfig.xml";

      // Liste der Klassentypen, die für das Parsen der Konfiguration benötigt
      // werden
      Class<AbstractEIConfiguration>[] listOfConfigurationClasses = new Class[] {
            de.melletor.eiframe.session.dcp.DCPSessionConfiguration.class,
            de.melletor.eiframe.layer.communication.tcp.TCPMgrConfiguration.class,
            de.melletor.eiframe.plc.configuration.plc.PLCConfiguration.class,
            de.melletor.eiframe.session.dcp.DCPSessionConfiguration.class,
            de.melletor.eiframe.plc.configuration.channel.ChannelConfiguration.class,
            de.melletor.eiframe.configuration.secs.SECSGEMConfiguration.class};

      // Konfigurationspersistor instanziieren
      ConfigurationPersistor persistor = new ConfigurationPersistor(
            listOfConfigurationClasses);

      // The finally block closes the stream even when readConfig fails; a missing file already
      // fails here, before any layer is built.
      FileInputStream inStream = new FileInputStream(configFileName);

      // Konfiguration einlesen
      List<AbstractEIConfiguration> configurations;
      try {
         configurations = persistor.readConfig(inStream);
      } finally {
         inStream.close();
      }

      // Stack anhand der abstrakten Konfiguration erzeugen
      ILayer<DCPMessage, ByteMessage> plcSimuLayer = StackFactory.newInstance(
            configurations, "PLCSIMU");

      // Unseren Simulator als Listener des Workflows hinzufügen
      SimplePLCSimulator plcSimulator = new SimplePLCSimulator(plcSimuLayer);
      // The listener is added and its thread started before connect(), so the simulator is in
      // place when the connection comes up.
      plcSimuLayer.addWorkflowListener(plcSimulator, "");

      Thread t = new Thread(plcSimulator);
      t.start();

      // Verbindung aufbauen
      plcSimuLayer.connect();

      // Keeps the process alive: 1,200,000,000 ms is about 13.9 days, after which the connection
      // is closed and main returns.
      Thread.sleep(1200000000L);

      // Verbindung abbauen
      plcSimuLayer.disconnect();

   }
}
