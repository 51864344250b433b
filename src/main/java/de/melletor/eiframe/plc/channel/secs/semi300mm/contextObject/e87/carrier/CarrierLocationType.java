/*
 * Lists carrier location kinds with codes 0 to 3. getCarrierLocationType returns the constant
 * whose code equals the argument cast to short, or null when none matches.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier;

public enum CarrierLocationType {
  UNDEFINED(0),
  LP(1),
  FIMS(2),
  BUF(3);
  
  int carrierLocationType = 0;
  
  private CarrierLocationType(int carrierLocationType) {
    this.carrierLocationType = carrierLocationType;
  }
  
  public short getValue() {
    return (short)carrierLocationType;    
  }

  public static CarrierLocationType getCarrierLocationType(int carrierLocationType) {
    CarrierLocationType result = null;
    CarrierLocationType[] values = CarrierLocationType.values();
    for(CarrierLocationType carrierLocationTypeSearch : values) {
      // The cast wraps large values, so 65537 becomes 1 and returns LP.
      if(carrierLocationTypeSearch.getValue() == (short) carrierLocationType) {
        result = carrierLocationTypeSearch;
        break;
      }
    }
    return result;
  }
}
