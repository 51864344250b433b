/*
 * Callback contract for observers of a LoadPort. There is one notice when the port is created.
 * Each of its four states (transfer, access mode, reservation, carrier association) has a Changed
 * call, sent after a checked transition. It also has an Initialized call, sent when a listener
 * registers or the state is set directly.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.Carrier;

@ObjectListener
public interface ILoadPortListener {
	public void onLoadPortCreated(LoadPort loadPort);
	
	public void onLoadPortTransferStateChanged(LoadPort loadPort);
	public void onLoadPortTransferStateInitialized(LoadPort loadPort);
	
	public void onAccessModeChanged(LoadPort loadPort);
	public void onAccessModeInitialized(LoadPort loadPort);
	
	public void onLoadPortReservationStateChanged(LoadPort loadPort);
	public void onLoadPortReservationStateInitialized(LoadPort loadPort);
	
	public void onLoadPortCarrierAssociationStateChanged(LoadPort loadPort, Carrier carrier);
	public void onLoadPortCarrierAssociationStateInitialized(LoadPort loadPort);
}
