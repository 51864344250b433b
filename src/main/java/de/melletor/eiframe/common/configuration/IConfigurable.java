/*
 * Declares configure, which takes a typed configuration and may reject it with
 * InvalidConfigurationException.
 */
package de.melletor.eiframe.common.configuration;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;

public interface IConfigurable<C extends AbstractEIConfiguration> {

	public abstract void configure(C configuration)
			throws InvalidConfigurationException;

}
