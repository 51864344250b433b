package de.melletor.eiframe.emulation.processparameter;

public class ProcessValueGeneratorFactory {

	/**
	 * Generate a value generator of the given type with specified static offset and dynamic increment.
	 * 
	 * @param generatorType one of the known types, i.e. see SINUS
	 * @param minValue minimum value
	 * @param maxValue maximum value
	 * @param offset static offset for the calculation of the next value
	 * @param increment dynamic increment for the calculation of the next value
	 * @return the specified generator or hopefully a default value generator ;)
	 */
	public static <T> IProcessGeneratorInterface<T> getGenerator(ProcessValueGeneratorTypes generatorType,
			float minValue, float maxValue, float offset, float increment) {

		IProcessGeneratorInterface<T> result = null;

		// A null type throws NullPointerException here.
		switch (generatorType) {
		case GAUSS:
			// The increment is ignored for Gauss.
			result = (IProcessGeneratorInterface<T>) new GaussProcessValueGenerator(minValue, maxValue, offset);
			break;
		case SINUS:
			result = (IProcessGeneratorInterface<T>) new SinusProcessValueGenerator(minValue, maxValue, offset, increment);
			break;

		// Every type other than GAUSS and SINUS falls back to the default generator.
		default:
			result = getDefaultGenerator();
			break;
		}

		return result;
	}

	/**
	 * Generate a default generator.
	 * 
	 * @return a new default generator
	 */
	public static <T> IProcessGeneratorInterface<T> getDefaultGenerator() {
		IProcessGeneratorInterface<T> result;

		// This goes through the GAUSS case, so it never reaches the default branch again.
		result = getGenerator(ProcessValueGeneratorTypes.GAUSS, 0.0f, 1.0f, 0.5f, 0.01f);
		return result;
	}

}
