package de.melletor.eiframe.plc.cache;

/**
 * Callback given the variable cache and the parameter updated on an EC change.
 */
public interface IVariableCacheECChangedListener {
	
	public void onEcChanged(VariableCache parameterCache, Parameter updatedParameter);

}
