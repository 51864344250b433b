package de.melletor.eiframe.emulation;

import de.melletor.eiframe.emulation.configuration.Emulator;
import de.melletor.eiframe.emulation.configuration.EmulatorParameter;
import de.melletor.eiframe.emulation.configuration.ProcessParameterDefinition;
import de.melletor.eiframe.emulation.processparameter.IProcessGeneratorInterface;
import de.melletor.eiframe.emulation.processparameter.ParameterFactory;
import de.melletor.eiframe.emulation.processparameter.ProcessValueGeneratorFactory;
import de.melletor.eiframe.emulation.processparameter.ProcessValueGeneratorTypes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process parameter and emulator parameter access of an emulator.
 *
 */
@SuppressWarnings("unused")
public class ProcessDataActions {

	/**
	 * Constructor
	 * 
	 * @param emulatorConfig needed to read emulatorName and list of parameters!!
	 */
	public ProcessDataActions(Emulator emulatorConfig) {

		this.emulatorConfig = emulatorConfig;
		this.emulatorName = emulatorConfig.getName();

		// Generators go into the shared factory, keyed by emulator name and parameter name.
		this.parameterFactory = ParameterFactory.getInstance();

		List<ProcessParameterDefinition> parameterList = emulatorConfig.getParameters().getParameterList();

		for (ProcessParameterDefinition processParameterDefinition : parameterList) {
			String parameterName = processParameterDefinition.getName();
			ProcessValueGeneratorTypes generatorType = processParameterDefinition.getGeneratorType();
			Float minimum = processParameterDefinition.getMinimum();
			Float maximum = processParameterDefinition.getMaximum();
			Float offset = processParameterDefinition.getOffset();
			float interval = processParameterDefinition.getInterval();

			// create generator to be registered in singleton factory
			@SuppressWarnings("rawtypes")
			IProcessGeneratorInterface<Object> generator = (IProcessGeneratorInterface) ProcessValueGeneratorFactory.getGenerator(generatorType, minimum, maximum, offset, interval);

			parameterFactory.addNewGenerator(emulatorName, parameterName, generator);
		}

	}

	/**
	 * getEmulatorParameterByName returns the emulator parameter with the given name.
	 * 
	 * @param parameterName
	 * @return first emulator parameter with that name, or null
	 * 
	 */
	public EmulatorParameter getEmulatorParameterByName(String parameterName) {
		EmulatorParameter result = null;

		List<EmulatorParameter> emulatorParameters = emulatorConfig.getEmulatorParameters().getEmulatorParameters();

		for (EmulatorParameter emulatorParameter : emulatorParameters) {
			// Case-insensitive; the first match wins, and null is returned when none matches.
			if (emulatorParameter.getName().equalsIgnoreCase(parameterName)) {
				result = emulatorParameter;
				break;
			}
		}

		return result;
	}

	/**
	 * getNextParameterValue located the first generator which matches the name!! Nextdouble will be returned.
	 * 
	 * @param parameterName
	 * @return next value
	 */
	public Double getNextParameterValue(String parameterName) {

		IProcessGeneratorInterface<Object> generator = parameterFactory.getGenerator(emulatorName, parameterName);
		// The generator must produce Double values; any other type throws ClassCastException.
		Double result = (Double) generator.next();

		return result;
	}

	/**
	 * getNextParameterSet returns HashMap with all values in ProcessParameterDefinitions list
	 * 
	 * @return map of parameter names to their next values
	 * 
	 */
	public Map<String, Double> getNextParameterSet() {
		// One value per configured definition. With duplicate names, the map keeps the value of
		// the later definition.
		Map<String, Double> resultMap = new HashMap<String, Double>();

		List<ProcessParameterDefinition> parameterList = emulatorConfig.getParameters().getParameterList();

		for (ProcessParameterDefinition processParameterDefinition : parameterList) {
			String parameterName = processParameterDefinition.getName();
			Double parameterValue = getNextParameterValue(parameterName);
			resultMap.put(parameterName, parameterValue);
		}

		return resultMap;
	}

	private ParameterFactory parameterFactory;

	private final Emulator emulatorConfig;
	private String emulatorName;

}
