package de.melletor.eiframe.plc.channel.secs.e30.handler;

/**
 * Management operations: toggle spooling and overwrite, and read a status snapshot.
 */
public interface SpoolingHandlerMBean {

	public void setSpoolingEnabled(boolean enable);
	
	public SpoolingStatus getSpoolingStatus();

	public void setOverwriteSpool(boolean overwriteSpool);
}
