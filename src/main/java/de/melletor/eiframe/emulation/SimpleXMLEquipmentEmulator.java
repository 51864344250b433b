package de.melletor.eiframe.emulation;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.layer.communication.tcp.TCPMgrConfiguration;
import de.melletor.eiframe.layer.session.simplexml.SimpleXMLConfiguration;
import de.melletor.eiframe.layer.session.simplexml.XMLMessage;

import java.util.List;

/**
 *
 * This implementation of a IEquipmentEmulator allows SimpleXML Layer and
 * SimpleXMLMessage type as main layer as message. It sets TCPMgrConfiguration
 * and SimpleXMLConfiguration filer. Method 'overrideConfiguration' allows to
 * set IP address & port from outside, e.g. if this Emulator is used in a JUNIT
 * Com Test, the TCPMgr object can be set to identified IP and free port!
 * 
 *
 * @param <Q> extends TransferObject as generic class
 */
public class SimpleXMLEquipmentEmulator<Q extends TransferObject> extends AbstractEquipmentEmulator<XMLMessage, Q> {

    /**
     * Constructor that sets proper classData (needed to bind XML to POJO java in
     * simpleXML manager!) and attaches the emulator at given IPAddress & port!
     * 
     * @param equipmentName name of the emulated equipment
     * @param IPAdress      string with IP address to be bond to e.g. 127.0.0.1
     * @param IPPort        integer to set connection port of XMLLayer. TCPMgrConfiguration!
     */
    public SimpleXMLEquipmentEmulator(String equipmentName, String IPAdress, int IPPort) {
        // classData is static because instance fields cannot be used in the arguments of a super()
        // call.
        super(equipmentName, classData);
        // These replace the field defaults, so the defaults never take effect.
        this.IPAdress = IPAdress;
        this.IPPort = IPPort;
    }

    /**
     * overrideConfiguration allows to
     * change the TCPMgr configuration to be used during emulation
     * @see
     * de.melletor.eiframe.emulation.AbstractEquipmentEmulator#overrideConfiguration(java.util.List)
     */
    @Override
    public void overrideConfiguration(List<AbstractEIConfiguration> configurations) {

        for (AbstractEIConfiguration abstractEIConfiguration : configurations) {
            // Only TCPMgrConfiguration entries are changed, in place; other configurations pass
            // through unchanged.
            if (abstractEIConfiguration instanceof TCPMgrConfiguration) {
                TCPMgrConfiguration config = (TCPMgrConfiguration) abstractEIConfiguration;
                config.setLocalIPAddress(IPAdress);
                config.setLocalPort(IPPort);
            }
        }
    }

    /**
     * Configuration classes bound to XML by the SimpleXML manager.
     */
    private static Class<?>[] classData = new Class<?>[] { SimpleXMLConfiguration.class, TCPMgrConfiguration.class };
    private String IPAdress = "127.0.0.1";
    private int IPPort = 5000;
}
