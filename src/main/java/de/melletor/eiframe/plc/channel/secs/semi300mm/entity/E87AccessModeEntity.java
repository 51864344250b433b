/*
 * Holds a load port ID and its access mode code, both set to 0 by the no-argument constructor.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.entity;

public class E87AccessModeEntity {
		
	private Long portID;
	private Short state;
	
	public E87AccessModeEntity() {
		portID = 0L;
		state = 0;
	}
	
	public E87AccessModeEntity(long portID, short state) {
		this.portID = portID;
		this.state = state;
	}
	
	public Long getPortID() {
		return portID;
	}
	public void setPortID(Long portID) {
		// Calls longValue on the argument, so passing null throws NullPointerException instead of
		// storing null.
		this.portID = portID.longValue();
	}
	public Short getState() {
		return state;
	}
	public void setState(Short state) {
		this.state = state;
	}
	
	@Override
	public String toString() {
		return "PortID: " + portID + ", AccessMode: " + state;
	}
}
