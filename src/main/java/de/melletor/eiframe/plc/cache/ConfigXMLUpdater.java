/*
 * When an EC parameter changes, copies its new value into the default value of every PLC
 * configuration variable with the same ID, then rewrites the whole configuration file through the
 * persistor. The configuration list is the live in-memory object passed in, so the new defaults
 * stay in memory even if writing the file fails.
 */
package de.melletor.eiframe.plc.cache;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.plc.configuration.plc.PLCChamber;
import de.melletor.eiframe.plc.configuration.plc.PLCConfiguration;
import de.melletor.eiframe.plc.configuration.plc.Variable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.log4j.Logger;

public class ConfigXMLUpdater implements IVariableCacheECChangedListener {

	private ConfigurationPersistor persistor;
	private File plcConfigFile;
	private Logger log = Logger.getLogger(getClass());
	List<AbstractEIConfiguration> configurations; 
	
	public ConfigXMLUpdater(File plcConfigFile, List<AbstractEIConfiguration> configurations, ConfigurationPersistor persistor){
		this.plcConfigFile = plcConfigFile;
		this.configurations = configurations;
		this.persistor = persistor;
	}
	
	@Override
	public void onEcChanged(VariableCache variableCache, Parameter updatedParameter) {		
		for(AbstractEIConfiguration configuration : configurations){
			if(configuration instanceof PLCConfiguration){
				PLCConfiguration plcConfiguration = (PLCConfiguration) configuration;
				
				List<PLCChamber> chambers = plcConfiguration.getChambers();
				for(PLCChamber chamber : chambers){
					List<Variable> variables = chamber.getVariables().getVariable();
					for(Variable variable : variables){
						// Every matching variable is updated, in all PLC configurations and
						// chambers, not just the first hit; the value is stored as its toString()
						// text.
						if(variable.getVariableID().longValue() == updatedParameter.getParameterID()){
							variable.setDefaultValue(updatedParameter.getParameterValue().toString());
						}
					}
				}
			}
		}
		// A write failure is only logged, never rethrown, so the caller of onEcChanged continues
		// either way.
		try (FileOutputStream out = new FileOutputStream(plcConfigFile)) {
			persistor.writeConfig(out, configurations);
		} catch (Exception e) {
			log.error("unhandled exception while writing config file " + plcConfigFile.getAbsolutePath(), e);
		}
	}
	
}
