/*
 * Contract for generators that return a new value of type T on each call.
 */
package de.melletor.eiframe.emulation.processparameter;

public interface IProcessGeneratorInterface<T> {

	public abstract T next();

}
