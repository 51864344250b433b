/*
 * Holds a list of variables as an XML root element, creating the list on first read, and offers
 * linear lookups by ID or by exact name. PLCConfigurationHelper iterates getVariable() for each
 * chamber to build its maps.
 */
package de.melletor.eiframe.plc.configuration.plc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Variables
{
	private List<Variable> variables = null;

	/***************************************************************************
	 * Sets variable
	 * 
	 * @param variables
	 **************************************************************************/
	public void setVariable(List<Variable> variables)
	{
		this.variables = variables;
	}

	/***************************************************************************
	 * Returns variable
	 * 
	 * @return
	 **************************************************************************/
	@XmlElement
	public List<Variable> getVariable()
	{
		// Also covers a list set to null through setVariable, which is replaced by an empty one
		// here.
		if (this.variables == null)
			this.variables = new ArrayList<>();

		return variables;
	}

	/***************************************************************************
	 * Returns Variable by ID
	 * 
	 * @param variableID
	 * @return variable
	 **************************************************************************/
	public Variable getVariable(long variableID)
	{
		Variable result = null;

		List<Variable> variables = getVariable();
		for (Variable variable : variables)
		{
			// Unboxes the stored Long for the comparison; the first variable with that ID is
			// returned, and null if none has it.
			if (variable.getVariableID() == variableID)
			{
				result = variable;
				break;
			}
		}
		return result;
	}

	/***************************************************************************
	 * Returns Variable by Name
	 * 
	 * @param variableName
	 * @return
	 **************************************************************************/
	public Variable getVariable(String variableName)
	{
		Variable result = null;

		List<Variable> variables = getVariable();
		for (Variable variable : variables)
		{
			// Case-sensitive, unlike PLCConfigurationHelper.getVarIDByNameIgnoreCase; stored names
			// are already trimmed by Variable.setVariableName.
			if (variable.getVariableName().equals(variableName))
			{
				result = variable;
				break;
			}
		}
		return result;
	}
}
