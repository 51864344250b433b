/*
 * Wraps one emulator's process parameter definitions. The getter creates the list on first use, so
 * Emulator.addProcessParameter can add to it without a null check.
 */
package de.melletor.eiframe.emulation.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
public class ProcessParameters {

	private List<ProcessParameterDefinition> parameterList = null;

	/**
	 * @param parameterList
	 */
	public void setParameterList(List<ProcessParameterDefinition> parameterList) {
		// Accepts null; the next getter call replaces it with an empty list.
		this.parameterList = parameterList;
	}

	/**
	 * @return parameterList
	 */
	@XmlElement
	public List<ProcessParameterDefinition> getParameterList() {
		if(parameterList == null) {
			parameterList = new ArrayList<ProcessParameterDefinition>();
		}
		return parameterList;
	}
	
	
	
	
}
