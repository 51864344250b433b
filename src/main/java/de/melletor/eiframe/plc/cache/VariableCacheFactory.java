/*
 * Builds a VariableCache from a PLC configuration by turning each non-Struct variable of each
 * chamber into a Parameter. Every variable is validated first, and any invalid variable aborts the
 * whole build with InvalidConfigurationException. Default, minimum and maximum values are
 * converted according to the variable's PLC type. After all chambers are read, the parameter whose
 * ID matches the reserved Clock variable becomes the cache's clock parameter.
 */
package de.melletor.eiframe.plc.cache;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedVariableNames;
import de.melletor.eiframe.plc.configuration.ConfigurationHelper;
import de.melletor.eiframe.plc.configuration.plc.PLCChamber;
import de.melletor.eiframe.plc.configuration.plc.PLCConfiguration;
import de.melletor.eiframe.plc.configuration.plc.PLCVariableType;
import de.melletor.eiframe.plc.configuration.plc.SECSDataItemType;
import de.melletor.eiframe.plc.configuration.plc.Variable;

import java.util.List;

public class VariableCacheFactory
{
	/**
	 * Static handle to the cache under construction, set after each chamber; it is not set when
	 * the configuration has no chambers, and it can point to a partly filled cache if a later
	 * variable fails validation.
	 */
	public static VariableCache lastCreatedVariableCache = null;

	public static VariableCache createVariableChache (PLCConfiguration config, IVariableCacheECChangedListener ecUpdateListener) throws InvalidConfigurationException
	{
		VariableCache variableChache = new VariableCache(ecUpdateListener);

		List<PLCChamber> chambers = config.getChambers();
		for (PLCChamber chamber : chambers)
		{
			List<Variable> variables = chamber.getVariables().getVariable();
			for (Variable variable : variables)
			{
				// Struct variables get no Parameter of their own.
				if (variable.getVariablePLCType() != PLCVariableType.Struct)
				{
					// Checks run before the Parameter is built, so a failing variable is never
					// added.
					validateVariable(variable);
					Parameter param = new Parameter();
					param.setParameterID(variable.getVariableID());
					param.setParameterName(variable.getVariableName());
					param.setUnitOfMeasure(variable.getUnitOfMeasure());
					// Exactly one of the EC/SV/DV flags is true only when the data item type is
					// ECV, SV or DVVAL; any other type leaves all three false.
					param.setEC(variable.getDataItemType() == SECSDataItemType.ECV);
					param.setSV(variable.getDataItemType() == SECSDataItemType.SV);
					param.setDV(variable.getDataItemType() == SECSDataItemType.DVVAL);
					param.setDcpVariableType(variable.getVariablePLCType().toString().toUpperCase());

					if (variable.getVariablePLCType() == PLCVariableType.String)
					{
						try
						{
							// Validation has already rejected a null size, so only a non-numeric
							// size reaches the fallback.
							param.setStringSize(Integer.valueOf(variable.getStringSize()));
						} catch (NumberFormatException e)
						{
							// fall back to a default string size
							param.setStringSize(254);
						}
					}

					// The converted default serves as both the starting value and the EC default.
					Object defaultVal = ConfigurationHelper.getValueFromConfigVariable(variable.getDefaultValue(), variable.getVariablePLCType());

					Object ecMinValue = ConfigurationHelper.getValueFromConfigVariable(variable.getMinValue(), variable.getVariablePLCType());
					Object ecMaxValue = ConfigurationHelper.getValueFromConfigVariable(variable.getMaxValue(), variable.getVariablePLCType());

					param.setParameterValue(defaultVal);
					param.setEcMinValue(ecMinValue);
					param.setEcMaxValue(ecMaxValue);
					param.setEcDefaultValue(defaultVal);

					variableChache.initParameter(param);
				}
			}
			lastCreatedVariableCache = variableChache;
		}

		try
		{
			// If no parameter has the Clock ID, the lookup returns null and the cache runs without
			// a clock; a NullPointerException here is swallowed, and the clock stays unset.
			Parameter clockParameter = variableChache.getParameter(SECSReservedVariableNames.Clock.getId());
			variableChache.setClockParameter(clockParameter);
		} catch (NullPointerException e)
		{

		}

		return variableChache;
	}

	/**
	 * Checks run in a fixed order, and the first failure throws; only null or blank fields are
	 * rejected, not values that cannot be parsed, and stringSize is required only for String
	 * variables.
	 */
	private static void validateVariable (Variable variable) throws InvalidConfigurationException
	{
		Long id = variable.getVariableID();
		if (id == null) throw new InvalidConfigurationException("Variable " + variable.getVariableName() + " has null ID");
		String variableName = variable.getVariableName();
		if (variableName == null) throw new InvalidConfigurationException("Variable with Id " + id + " has null name");
		if (variableName.trim().length() == 0) throw new InvalidConfigurationException("Variable with Id " + id + " has empty name");
		if (variable.getUnitOfMeasure() == null) throw new InvalidConfigurationException("Variable " + variableName + " with Id " + id + " has no or invalid UOM");
		if (variable.getDataItemType() == null) throw new InvalidConfigurationException("Variable " + variableName + " with Id " + id + " has no or invalid dataItemType");
		if (variable.getVariablePLCType() == null) throw new InvalidConfigurationException("Variable " + variableName + " with Id " + id + " has no or invalid variablePLCType");
		if (variable.getVariablePLCType() == PLCVariableType.String && variable.getStringSize() == null) throw new InvalidConfigurationException("Variable " + variableName + " with Id " + id + " has no or invalid stringSize");
		if (variable.getDefaultValue() == null) throw new InvalidConfigurationException("Variable " + variableName + " with Id " + id + " has no or invalid defaultValue");
		if (variable.getMinValue() == null) throw new InvalidConfigurationException("Variable " + variableName + " with Id " + id + " has no or invalid minValue");
		if (variable.getMaxValue() == null) throw new InvalidConfigurationException("Variable " + variableName + " with Id " + id + " has no or invalid maxValue");
	}

}
