package de.melletor.eiframe.plc.cache;

/**
 * Callback given the variable cache and the parameter in its new state.
 */
public interface IVariableCacheParameterChangedListener {
	
	public void onParameterChanged(VariableCache parameterCache, Parameter newParameter);

}
