/*
 * JMX management interface of the connector: starting and stopping its channels, their running
 * state, and downloading and uploading config files by name.
 */
package de.melletor.eiframe.plc;

import java.util.Map;

public interface PLCConnectorMBean {

    void stop();

    void start();

    boolean isRunning();
	
	void uploadNewConfigurationsAndRestartPLCConnector(Map<String, byte[]> configurations) throws PLCConnectorException;
    
	Map<String, byte[]> getConfigurations();

    void uploadNewConfigurations(Map<String, byte[]> configurations) throws PLCConnectorException;

	
}
