package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.plc.cache.Parameter;

import java.util.Map;

/**
 * Management interface for reading all cached parameters and setting an equipment constant.
 */
public interface VariableHandlerMBean {

	/**
	 * Returns a list of all actual used parameters and its values
	 * @return map of parameter ID to parameter
	 */
	public Map<Long, Parameter> getParameters();
	
	/**
	 * Set a Equipment Constant Parameter, the Parameter should be a newly created one with the complete Information
	 * @param parameter
	 * @return the updated parameter
	 */
	public Parameter setEcParameter(Parameter parameter);
}
