package de.melletor.eiframe.plc.configuration.channel;

/**
 * Keys of the shared channel context. Values are stored as plain Object, so every reader casts to
 * the type it expects, and a value of the wrong type fails only at that cast. Renaming a constant
 * changes its stored key.
 */
public enum ChannelContextParameter {
	toPlcLayers, // Map of PLC layers
	channelName, // Name of Channel
	timerController, // ITimerController
	configFileName, // Filename of channel's property files
	spoolingStore, // class implementing spooling
	mBeanServer, // MBeanServer provided by Channel
	channel, // the SECSChannel bean
	channelConfiguration, // Configuration for this PLC
	plcConfiguration, // Configuration for the PLC Layer
	toMesLayer, // Link to MES layer
	codeMeterWibuStick, // CodeMeterWibuStick
	configurations, // List of configurations
	variableCache, // Variablecache
	dcpMessageMultiplexer, // DCPMessageMultiplexer
	jpaPersistor, // JPA-Persistor
	eppd, // Process Program
	synchronousSender, // Using synchronous sender
	folderObserver, // FolderObserver
	fileChannelConfiguration, // FileChannelConfiguration
	isRunningUnderTest, // set True when running under test
	version, // version information
	plcLayerConnected, // Map which stores if PLC-Layers are connected
	pcsDataSinkStack, // DataSinkStack of PCSLayer
	pcsDataSinkSessionConfiguration, // DataSinkConfiguration for PCSSession
	interfaceASessionConfiguration, // InterfaceaSessionConfiguration
	aisxmlSessionConfiguration, // AisXmlSessionConfiguration
	spoolInterceptor, // used SpoolInterceptor
	secsgemConfiguration, // SECSGEM configuration
	opcSessionConfiguration, // OPC Configuration
	jpaSessionConfiguration, // JPA Configuration
	usageWithzSecsEqDriver //if there is usage with zSecs Eq Driver
}
