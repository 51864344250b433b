/*
 * Holds PLC parameters in memory, keyed by numeric ID, and notifies other components when a
 * parameter's value changes. Parameters are registered with initParameter, and values then arrive
 * through updateParameter. When a value really changes, updateParameter stores it, sends a handler
 * notification, stamps lastUpdate and calls the EC listeners and then the parameter listeners, in
 * that order. An optional clock parameter is set to the current time whenever the full parameter
 * collection or a lookup by Parameter is requested.
 */
package de.melletor.eiframe.plc.cache;

import de.melletor.eiframe.plc.channel.handler.AbstractHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.VariableHandlerNotifications;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class VariableCache extends AbstractHandler
{
	/**
	 * Concurrent map, so reads and updates from different threads do not need outside locking;
	 * keys are the parameters' own IDs.
	 */
	private Map<Long, Parameter> cacheMap = new ConcurrentHashMap<Long, Parameter>();
	/**
	 * Moved forward on construction, on setting the clock, on each initParameter, and on each real
	 * value change, but not on removal.
	 */
	private Date lastUpdate = null;
	private Logger log = Logger.getLogger(this.getClass());

	/**
	 * Null unless set; while null, updateClock does nothing.
	 */
	private Parameter clockParameter;

	private List<IVariableCacheECChangedListener> ecChangedListeners = new ArrayList<IVariableCacheECChangedListener>();
	private List<IVariableCacheParameterChangedListener> parameterChangedListeners = new ArrayList<IVariableCacheParameterChangedListener>();

	public VariableCache (IVariableCacheECChangedListener ecChangedListener)
	{
		this.ecChangedListeners.add(ecChangedListener);
		setLastUpdate(new Date());
	}

	public void addEcChangedListener (IVariableCacheECChangedListener ecChangedListener)
	{
		ecChangedListeners.add(ecChangedListener);
	}

	public void addParameterChangedListener (IVariableCacheParameterChangedListener parameterChangedListener)
	{
		this.parameterChangedListeners.add(parameterChangedListener);
	}

	public void setClockParameter (Parameter clockParameter)
	{
		this.clockParameter = clockParameter;
		setLastUpdate(new Date());
	}

	public void updateParameter (long parameterID, Object value)
	{
		Date updateDate = new Date();

		// Unregistered IDs are only logged; no exception is thrown and no listener is called.
		if (!cacheMap.containsKey(parameterID))
		{
			log.warn("parameter ID " + parameterID + " not configured. Ignoring update to value " + value);
		} else
		{
			Parameter param = cacheMap.get(parameterID);
			// The change time is stamped even when the value turns out to be equal to the old one.
			param.setLastChange(updateDate);
			Object oldValue = param.getParameterValue();

			// A change is either a first value (old value null) or an unequal one; for example,
			// old Integer 5 and new Integer 5 stops here with nothing fired.
			if (oldValue == null || (oldValue != null && !oldValue.equals(value)))
			{
				if (oldValue != null)
				{
					// Rejects a type switch, for example old Integer 5 with new Long 5L; the
					// exception leaves the stored value unchanged and calls no listener.
					if (!oldValue.getClass().equals(value.getClass()))
					{
						throw new ClassCastException("Parameter " + parameterID + " is from type " +
								oldValue.getClass().getSimpleName() +
								" and cannot be updated with type " + value.getClass().getSimpleName() +
								" (" +
								param.getDcpVariableType() + "). Value=" + value);
					}
				}

				param.setParameterValue(value);
				Parameter userData = param;
				sendNotification(VariableHandlerNotifications.onVariableChangedFromPlc, userData);
				setLastUpdate(updateDate);
				fireECChangedEvent(param);
				fireParameterChangedEvent(param);
			}
		}
	}

	/**
	 * Name match ignores case and stops at the first hit; an unknown name is a silent no-op.
	 * Because it goes through getParameters, it also refreshes the clock.
	 */
	public void updateParameter (String parameterName, Object value)
	{
		for (Parameter parameter : getParameters())
		{
			if (parameter.getParameterName().equalsIgnoreCase(parameterName))
			{
				updateParameter(parameter.getParameterID(), value);
				break;
			}
		}
	}

	private void fireECChangedEvent (Parameter parameter)
	{
		// Only EC parameters reach these listeners.
		if (parameter.isEC())
		{
			// Iterates over a copy, so a listener that registers another listener does not break
			// the loop.
			List<IVariableCacheECChangedListener> listeners = new ArrayList<IVariableCacheECChangedListener>(ecChangedListeners);

			for (IVariableCacheECChangedListener listener : listeners)
			{
				// Each listener is isolated; a failure is logged and the remaining listeners and
				// the rest of the update still run.
				try
				{
					listener.onEcChanged(this, parameter);
				} catch (Exception e)
				{
					log.error("unhandled exception", e);
				}
			}
		}
	}

	private void fireParameterChangedEvent (Parameter parameter)
	{
		List<IVariableCacheParameterChangedListener> listeners = new ArrayList<>(parameterChangedListeners);

		for (IVariableCacheParameterChangedListener listener : listeners)
		{
			try
			{
				listener.onParameterChanged(this, parameter);
			} catch (Exception e)
			{
				log.error("unhandled exception", e);
			}
		}
	}

	public void initParameter (Parameter parameter)
	{
		// An existing entry with the same ID is replaced.
		cacheMap.put(parameter.getParameterID(), parameter);
		Date updateDate = new Date();
		setLastUpdate(updateDate);
	}

	public void removeParameter (Parameter parameter)
	{
		cacheMap.remove(parameter.getParameterID());
	}

	public Parameter getParameter (long parameterID)
	{
		Parameter result = null;
		if (cacheMap.containsKey(parameterID))
		{
			result = cacheMap.get(parameterID);
		}
		return result;
	}

	public boolean containsKey (long parameterID)
	{
		return cacheMap.containsKey(parameterID);
	}

	public Parameter getParameter (String parameterName)
	{
		Parameter result = null;
		for (Parameter parameter : getParameters())
		{
			if (parameter.getParameterName().equalsIgnoreCase(parameterName))
			{
				result = parameter;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the map's live values view, not a copy, after refreshing the clock value.
	 */
	public Collection<Parameter> getParameters ()
	{
		updateClock();
		return cacheMap.values();
	}

	/**
	 * Changes made through this map bypass listeners and lastUpdate.
	 */
	public Map<Long, Parameter> getParameterMap ()
	{
		return cacheMap;
	}

	public Parameter getParameter (Parameter parameter)
	{
		Parameter result = null;
		// Clock is refreshed first, so a Clock parameter returned here carries the current time.
		updateClock();
		if (cacheMap.containsKey(parameter.getParameterID()))
		{
			result = cacheMap.get(parameter.getParameterID());
		}
		return result;
	}

	@Override
	public String toString ()
	{
		StringBuffer result = new StringBuffer();
		result.append("Cache Parameters: \n");
		Set<Long> parameterIDs = cacheMap.keySet();
		for (Long parameterID : parameterIDs)
		{
			Parameter param = cacheMap.get(parameterID);
			result.append(param.getParameterID());
			result.append("\t");
			result.append(param.getLastChange());
			result.append("\t");
			// Prints "null" instead of a class name for unset values.
			result.append(param.getParameterValue() == null ? "null" : param.getParameterValue().getClass().getSimpleName());
			result.append("\t: ");
			result.append(param.getParameterValue());
			result.append("\n");
		}
		return result.toString();
	}

	private void updateClock ()
	{
		if (clockParameter != null)
		{
			clockParameter.setParameterValue(new Date());
		}

	}

	private void setLastUpdate (Date lastUpdate)
	{
		this.lastUpdate = lastUpdate;
	}

	public Date getLastUpdate ()
	{
		return lastUpdate;
	}
}
