/*
 * Snapshot of spooling settings, limits, counters and times. SpoolingHandler.getSpoolingStatus
 * fills it field by field, and it is sent as the payload of the status notification. A bare
 * instance reports inactive spooling, both flags false, every count and limit zero, and both times
 * set to the moment of construction.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.plc.channel.secs.SECSSpoolingState;

import java.io.Serializable;
import java.util.Date;

public class SpoolingStatus implements Serializable{

	private static final long serialVersionUID = 1L;

	private SECSSpoolingState secsSpoolingState = SECSSpoolingState.SPOOL_INACTIVE;
	
	private boolean enableSpooling = false;
	
	private boolean overwriteSpool = false;
	
	/**
	 * Limits and counters are plain longs with no range check; they hold whatever values were set.
	 */
	private long maxSpoolMessages = 0L;
	
	private long maxSpoolTransmit = 0L;
	
	private long spoolCountTotal = 0L;
	
	private long spoolCountActual = 0L;
	
	/**
	 * Both Date fields are stored and returned by reference, so mutating a returned Date changes
	 * this snapshot.
	 */
	private Date spoolFullTime = new Date();
	
	private Date spoolStartTime = new Date();

	public boolean isEnableSpooling() {
		return enableSpooling;
	}

	public void setEnableSpooling(boolean enableSpooling) {
		this.enableSpooling = enableSpooling;
	}

	public boolean isOverwriteSpool() {
		return overwriteSpool;
	}

	public void setOverwriteSpool(boolean overwriteSpool) {
		this.overwriteSpool = overwriteSpool;
	}

	public long getMaxSpoolMessages() {
		return maxSpoolMessages;
	}

	public void setMaxSpoolMessages(long maxSpoolMessages) {
		this.maxSpoolMessages = maxSpoolMessages;
	}

	public long getMaxSpoolTransmit() {
		return maxSpoolTransmit;
	}

	public void setMaxSpoolTransmit(long maxSpoolTransmit) {
		this.maxSpoolTransmit = maxSpoolTransmit;
	}

	public long getSpoolCountTotal() {
		return spoolCountTotal;
	}

	public void setSpoolCountTotal(long spoolCountTotal) {
		this.spoolCountTotal = spoolCountTotal;
	}

	public long getSpoolCountActual() {
		return spoolCountActual;
	}

	public void setSpoolCountActual(long spoolCountActual) {
		this.spoolCountActual = spoolCountActual;
	}

	public Date getSpoolFullTime() {
		return spoolFullTime;
	}

	public void setSpoolFullTime(Date spoolFullTime) {
		this.spoolFullTime = spoolFullTime;
	}

	public Date getSpoolStartTime() {
		return spoolStartTime;
	}

	public void setSpoolStartTime(Date spoolStartTime) {
		this.spoolStartTime = spoolStartTime;
	}

	public void setSECSSpoolingState(SECSSpoolingState secsSpoolingState) {
		this.secsSpoolingState = secsSpoolingState;
	}

	public SECSSpoolingState getSECSSpoolingState() {
		return secsSpoolingState;
	}
}
