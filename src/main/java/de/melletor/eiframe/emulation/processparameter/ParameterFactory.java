/*
 * Maps process values to an equipment name and a parameter name. Each pair gets its own generator,
 * held in a two-level map from equipment to parameter to generator. The factory itself is one
 * shared instance, created on the first getInstance call. When a lookup finds no generator, a
 * default Gauss generator is created and stored. Later calls for the same pair then reuse that
 * generator and its state.
 */
package de.melletor.eiframe.emulation.processparameter;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ParameterFactory {

	private Map<String, Map<String, IProcessGeneratorInterface<Object>>> generatorMap = new HashMap<String, Map<String, IProcessGeneratorInterface<Object>>>();

	private static ParameterFactory parameterFactory;
	private Logger log = null;

	private ParameterFactory() {
		log = Logger.getLogger(this.getClass());
	}

	public static ParameterFactory getInstance() {
		if (parameterFactory == null) {
			parameterFactory = new ParameterFactory();
		}
		return parameterFactory;
	}

	public double nextValue(String equipmentName, String parameterName) {
		double result = Double.MIN_VALUE;
		IProcessGeneratorInterface<Object> parameterGenerator = getGenerator(
				equipmentName, parameterName);
		// The generator for this pair must return a Double, or this cast throws
		// ClassCastException.
		result = (Double) parameterGenerator.next();
		return result;
	}

	/**
	 * A second call with the same pair replaces the stored generator.
	 */
	public void addNewGenerator(String equipmentName, String parameterName,
			IProcessGeneratorInterface<Object> generator) {

		Map<String, IProcessGeneratorInterface<Object>> equipmentGenerators = generatorMap
				.get(equipmentName);
		if (equipmentGenerators == null) {

			equipmentGenerators = new HashMap<String, IProcessGeneratorInterface<Object>>();
			generatorMap.put(equipmentName, equipmentGenerators);
		}
		equipmentGenerators.put(parameterName, generator);
	}

	public IProcessGeneratorInterface<Object> getGenerator(String equipmentName,
			String parameterName) {

		Map<String, IProcessGeneratorInterface<Object>> equipmentGenerators = generatorMap
				.get(equipmentName);
		if (equipmentGenerators == null) {
			IProcessGeneratorInterface<Object> generator = ProcessValueGeneratorFactory
					.getDefaultGenerator();
			// This call creates the inner map along with the default generator, so the map is read
			// again on the next line.
			addNewGenerator(equipmentName, parameterName, generator);
			equipmentGenerators = generatorMap.get(equipmentName);
		}

		IProcessGeneratorInterface<Object> generator = equipmentGenerators
				.get(parameterName);
		// Covers a known equipment name with a new parameter name.
		if (generator == null) {
			generator = ProcessValueGeneratorFactory.getDefaultGenerator();
			equipmentGenerators.put(parameterName, generator);
		}
		return generator;
	}

}
