/*
 * Callback contract for observers of a carrier's creation, its destruction, and changes to its ID,
 * slot map and accessing states; each method receives the affected carrier.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectListener;

@ObjectListener
public interface ICarrierListener {
  
  public void onCarrierCreated(Carrier carrier);
  public void onCarrierDestroyed(Carrier carrier);
  public void onCarrierIDStateChanged(Carrier carrier);
  public void onSlotMapStateChanged(Carrier carrier);
  public void onCarrierAccessingStateChanged(Carrier carrier);  
}
