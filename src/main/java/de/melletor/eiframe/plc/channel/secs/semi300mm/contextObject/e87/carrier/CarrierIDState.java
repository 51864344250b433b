/*
 * Maps carrier ID verification states to numeric status codes, and turns a received code back into
 * its state by a linear search of the constants.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier;

import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;

public enum CarrierIDState implements IState {
  NO_STATE(0xFF),
  ID_NOT_READ(0),
  WAITING_FOR_HOST(1),
  ID_VERIFICATION_OK(2),
  ID_VERIFICATION_FAILED(3);
  
  private int carrierIDstatus = 0xFF;
  
  private CarrierIDState(int carrierIDStatus) {
    this.carrierIDstatus = carrierIDStatus;
  }
  
  @Override
  public short getValue() {
    return (short)carrierIDstatus;    
  }

  /**
   * Returns null when no constant has the code; 255 finds NO_STATE, because its 0xFF fits a short
   * unchanged.
   */
  public static CarrierIDState getStatus(short carrierIDStatus){
    CarrierIDState result = null;
    CarrierIDState[] values = CarrierIDState.values();
    for(CarrierIDState state : values){
      if(state.getValue() == carrierIDStatus){
        result = state;
        break;
      }
    }
    return result;
  }
}
