/*
 * Maps carrier slot map verification states to numeric status codes and resolves a received code
 * back to its state, returning null for unknown codes.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier;

import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;

public enum CarrierSlotMapState implements IState {
  NO_STATE(0xFF),
  SLOT_MAP_NOT_READ(0),
  WAITING_FOR_HOST(1),
  SLOT_MAP_VERIFICATION_OK(2),
  SLOT_MAP_VERIFICATION_FAILED(3);
  
  private int slotStatus = 0xFF;
  
  private CarrierSlotMapState(int slotStatus) {
    this.slotStatus = slotStatus;
  }
  
  @Override
  public short getValue() {
    return (short)slotStatus;    
  }

  public static CarrierSlotMapState getStatus(int slotStatus){
    CarrierSlotMapState result = null;
    CarrierSlotMapState[] values = CarrierSlotMapState.values();
    for(CarrierSlotMapState state : values){
      // Comparing after the cast to short means 65536 wraps to 0 and yields SLOT_MAP_NOT_READ; 255
      // yields NO_STATE.
      if(state.getValue() == (short) slotStatus){
        result = state;
        break;
      }
    }
    return result;
  }
}
