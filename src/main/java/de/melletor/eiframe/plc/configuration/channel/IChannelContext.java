/*
 * Contract for a store of channel setup values, one per enum key.
 */
package de.melletor.eiframe.plc.configuration.channel;

public interface IChannelContext {
	public void setParameter(ChannelContextParameter contextParameter, Object value);
	
	public Object getParameter(ChannelContextParameter contextParameter);
}
