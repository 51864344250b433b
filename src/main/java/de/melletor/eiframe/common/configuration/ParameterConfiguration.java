/*
 * Holds a list of process parameters and a machine group as a configuration, and answers
 * default-value lookups by parameter name. The parameter list is created on first access, so
 * lookups also work when no list was ever set.
 */
package de.melletor.eiframe.common.configuration;

import de.melletor.eiframe.common.type.ELayerType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration of the process parameters and their default values.
 */
@XmlRootElement
@XmlType
public class ParameterConfiguration extends AbstractEIConfiguration implements IParameterConfiguration {

	List<ProcessParameter> processParameter = null;

	private String machineGroup = "";

	
	public ParameterConfiguration() {
		// Passes an empty class name, unlike the UNDEFINED default of the base class's no-argument
		// constructor.
		super("",ELayerType.UNDEFINED);
	}

	public List<ProcessParameter> getProcessParameter() {
		if(this.processParameter == null){
			this.processParameter = new ArrayList<ProcessParameter>();
		}
		return this.processParameter;
	}

	/**
	 * Setting null is allowed; the next getProcessParameter call replaces it with a new empty
	 * list.
	 */
	public void setProcessParameter(List<ProcessParameter> processParameters) {
		this.processParameter = processParameters;
	}

	/**
	 * Compares names ignoring case and returns the first match's default, or an empty string when
	 * no parameter matches.
	 */
	@Override
	public String getDefaultValueForParameter(String parameterName) {
		String result = "";
		for (ProcessParameter processParam : getProcessParameter()) {
			String variableName = processParam.getVariableName();
			if (variableName.equalsIgnoreCase(parameterName)) {
				result = processParam.getDefaultValue();
				break;
			}
		}
		return result;
	}

	/**
	 * Copies into a fresh HashSet on each call, so parameters that are equal by equals and
	 * hashCode collapse into one and list order is lost.
	 */
	@Override
	public Set<ProcessParameter> getParameters() {
		Set<ProcessParameter> processParameterNames = new HashSet<ProcessParameter>();
		for (ProcessParameter processParam : getProcessParameter()) {
			processParameterNames.add(processParam);
		}
		return processParameterNames;
	}
	
	/* (non-Javadoc)
	 * @see de.melletor.eiframe.common.configuration.IParameterConfiguration#getMachineGroup()
	 */
	@Override
	@XmlAttribute
	public String getMachineGroup() {
		return this.machineGroup;
	}

	/**
	 * @param machineGroup the machineGroup to set
	 */
	public void setMachineGroup(String machineGroup) {
		this.machineGroup = machineGroup;
	}

}
