package de.melletor.eiframe.common.configuration;

import java.util.Set;

/**
 * In ParameterConfiguration, name lookup ignores case, and an unknown name yields "".
 */
public interface IParameterConfiguration {


	/**
	 * gets the default value for the given parameter name
	 * @param variableName
	 */
	public abstract String getDefaultValueForParameter(final String variableName);
	/**
	 * gets all parameters handled by this configuration
	 */
	public abstract Set<ProcessParameter> getParameters();

	public abstract String getMachineGroup();

}
