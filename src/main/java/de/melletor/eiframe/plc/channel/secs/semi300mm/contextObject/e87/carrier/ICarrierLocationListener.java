/*
 * Callbacks that CarrierLocation sends to its listeners: creation, then cache initialized, on
 * context creation, and a cache update after each setCarrier.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectListener;

@ObjectListener
public interface ICarrierLocationListener {
  
  public void onCarrierLocationCreated(CarrierLocation carrierLocation);
  public void onVariableCacheInitialized(CarrierLocation carrierLocation);
  public void updateVariableCache(CarrierLocation carrierLocation);

}
