package de.melletor.eiframe.emulation.processparameter;

/**
 * Types of generator for process parameter/data values.
 */
public enum ProcessValueGeneratorTypes {
	/**
	 * Only SINUS and GAUSS have their own generators; the rest get the default Gauss generator.
	 */
	TRIANGLE, RECTANGLE, SINUS, GAUSS, WHITENOISE, BOOLEAN
}
