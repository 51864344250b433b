/*
 * Holds a load port ID and its transfer state code, both set to 0 by the no-argument constructor.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.entity;

public class E87LoadPortTransferStateEntity {
		
	private Long portID;
	private Short state;
	
	public E87LoadPortTransferStateEntity() {
		portID = 0L;
		state = 0;
	}
	
	public E87LoadPortTransferStateEntity(long portID, short state) {
		this.portID = portID;
		this.state = state;
	}
	
	/**
	 * Returns a primitive, so if setPortID stored null this unboxing throws NullPointerException;
	 * getState and toString fail the same way.
	 */
	public long getPortID() {
		return portID;
	}
	public void setPortID(Long portID) {
		this.portID = portID;
	}
	public short getState() {
		return state;
	}
	public void setState(Short state) {
		this.state = state;
	}
	
	@Override
	public String toString() {
		return "PortID: " + getPortID() + ", LoadPortTransferState: " + getState();
	}
}
