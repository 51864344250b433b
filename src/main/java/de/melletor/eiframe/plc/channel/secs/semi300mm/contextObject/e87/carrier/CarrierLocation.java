/*
 * Models one carrier location as a context object that holds at most one carrier, a load port
 * number, a SECS index and a location type, and passes changes to two listener lists. Location
 * listeners get creation and cache-initialized callbacks from onContextObjectCreated, and a cache
 * update after every setCarrier. When the type is FIMS, setCarrier also has substrate location
 * listeners destroy the outgoing carrier's substrate locations or create them for an incoming one.
 * For that reason the type must be set before carriers are placed.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.AbstractContextObject;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ContextStore;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.ISubstrateLocationListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.SubstrateLocation;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CarrierLocation extends AbstractContextObject{

  private static final Logger logger = Logger.getLogger(SubstrateLocation.class); 
  /**
   * Shared store that setCarrierID searches for an existing carrier and adds new ones to.
   */
  private static final ContextStore contextStore = ContextStore.INSTANCE;
  
  /**
   * Listeners are called in the order they were added, and duplicates are not filtered, so a
   * listener added twice is called twice.
   */
  private List<ICarrierLocationListener> carrierLocationListeners = new ArrayList<ICarrierLocationListener>();
  private List<ISubstrateLocationListener> substrateLocationListeners = new ArrayList<ISubstrateLocationListener>();
  
  private Carrier carrier;
  private short loadPortID = 0;
  private int secsIndex = 0;

  /**
   * Starts as UNDEFINED, so setCarrier does no substrate work until the type is set to FIMS.
   */
  private CarrierLocationType carrierLocationType = CarrierLocationType.UNDEFINED;
 
  /**
   * The object type is fixed to CarrierLoc, and carrierLocationID becomes the object ID that
   * toString reports.
   */
  public CarrierLocation(String carrierLocationID, int secsIndex) {
    this.setObjectType(ObjectType.CarrierLoc);
    this.setObjectID(carrierLocationID);
    this.secsIndex = secsIndex;
  }

  @ObjectListener
  public void addListener(ICarrierLocationListener listener){
    this.carrierLocationListeners.add(listener);
  }
  
  @ObjectListener
  public void addListener(ISubstrateLocationListener listener){
    this.substrateLocationListeners.add(listener);
  }
  
  @Override
  public void onContextObjectCreated(){
    // Trigger Carrier Location Listener
    for (ICarrierLocationListener carrierLocationListener : carrierLocationListeners) {
      carrierLocationListener.onCarrierLocationCreated(this);
      carrierLocationListener.onVariableCacheInitialized(this);
    }
    
    // Call ContextObject onContextObjectCreated() method
    super.onContextObjectCreated();
  }

  public Carrier getCarrier() {
    return carrier;
  }

  /**
   * Order matters: on a FIMS location, clearing calls destroy with the old carrier before the
   * field is nulled, and setting calls create only after the field holds the new one. Example: a
   * FIMS location with carrier A and setCarrier(null) gives destroy(A), then carrier = null, then
   * a cache update.
   */
  public void setCarrier(Carrier carrier) {
    // Non-persistent FIMS Fill up
    if(this.carrierLocationType.equals(CarrierLocationType.FIMS) && carrier == null) {
      Boolean carrierMoveToFIMS = false;
      // Listeners get the carrier held before the call, which is null if the location was already
      // empty.
      this.handleNonPersistentFIMSSubstrateLocation(this.carrier, carrierMoveToFIMS);
    }
    
    this.carrier = carrier;   
    
    // Non-persistent FIMS Fill up
    if(this.carrierLocationType.equals(CarrierLocationType.FIMS) && carrier != null) {
      Boolean carrierMoveToFIMS = true;
      this.handleNonPersistentFIMSSubstrateLocation(this.carrier, carrierMoveToFIMS);
    }
    
    // Runs for every location type, even when the carrier passed is the one already held.
    this.updateVariableCache();
  }

  public short getLoadPortID() {
    return loadPortID;
  }

  public void setLoadPortID(short loadPortID) {
    this.loadPortID = loadPortID;
  }

  public int getSECSIndex() {
    return secsIndex;
  }

  public CarrierLocationType getCarrierLocationType() {
    return carrierLocationType;
  }

  public void setCarrierLocationType(CarrierLocationType carrierLocationType) {
    this.carrierLocationType = carrierLocationType;
  }
  
  public void setCarrierLocationType(String carrierLocationID) {
    // Needs the exact constant name, such as "FIMS"; Enum.valueOf throws IllegalArgumentException
    // for any other string and NullPointerException for null.
    this.carrierLocationType = CarrierLocationType.valueOf(carrierLocationID);
  }
  
  /**
   * Reuses the store's carrier for this ID, or creates and registers one tied to this location's
   * ID. Unlike setCarrier, it skips the FIMS substrate handling and the cache update.
   */
  private void setCarrierID(String carrierID) {
    Carrier carrier = (Carrier)contextStore.getObjectsByTypeAndID(ObjectType.CarrierLoc, carrierID);
    if (carrier == null) {
      logger.warn("A carrier with ID " + carrierID + " did not exist in the contextstore. We create a new one!");
      carrier = new Carrier(carrierID, this.getObjectID());
      contextStore.addObject(carrier);
    }
    this.carrier = carrier;
  }
  
  /**
   * Returns an empty string rather than null when no carrier is held.
   */
  public String getCarrierID() {
    String result = "";
    if (this.carrier != null) {
      result = carrier.getObjectID();
    }
    return result;
  }

  private void updateVariableCache(){
    for (ICarrierLocationListener carrierLocationListener : carrierLocationListeners) {
      carrierLocationListener.updateVariableCache(this);
    }
  }
  
  /**
   * The single flag picks create or destroy for every substrate location listener.
   */
  private void handleNonPersistentFIMSSubstrateLocation(Carrier carrier, Boolean carrierMoveToFIMS) {
    for (ISubstrateLocationListener substrateLocationListener : substrateLocationListeners) {
      if(carrierMoveToFIMS)
        substrateLocationListener.createSubstrateLocationsFromCarrier(carrier);
      else
        substrateLocationListener.destroySubstrateLocationsFromCarrier(carrier);
    }
  }
  
  @Override
  public String toString() {
    return String.format("CarrierLocation = %s", this.getObjectID());
  }
}
