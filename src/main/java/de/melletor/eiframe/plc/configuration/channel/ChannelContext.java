/*
 * Holds channel setup objects in one hash map keyed by each enum constant's name, so components
 * given this context share them.
 */
package de.melletor.eiframe.plc.configuration.channel;

import java.util.HashMap;
import java.util.Map;

public class ChannelContext implements IChannelContext {

	Map<String, Object> parameters = new HashMap<String, Object>();

	@Override
	public void setParameter(ChannelContextParameter contextParameter, Object value) {
		// Both methods key by name(); a later set overwrites, and a get for an unset key yields
		// null.
		String name = contextParameter.name();
		parameters.put(name, value);

	}

	@Override
	public Object getParameter(ChannelContextParameter contextParameter) {
		String name = contextParameter.name();
		return parameters.get(name);
	}

}
