/*
 * Maps slot occupancy states to codes 0 to 5. getStatus resolves a code to its state by linear
 * search and returns null for unknown codes.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier;

public enum SlotStatus {
  UNDEFINED(0), 
  EMPTY(1), 
  NOT_EMPTY(2), 
  CORRECTLY_OCCUPIED(3), 
  DOUBLE_SLOTTED(4), 
  CROSS_SLOTTED(5);

  /**
   * The 0xFF initializer is always replaced, because every constant passes its own code to the
   * constructor.
   */
  private int slotStatus = 0xFF;

  private SlotStatus(int slotStatus) {
    this.slotStatus = slotStatus;
  }

  public short getValue() {
    return (short) slotStatus;
  }

  /**
   * Example: getStatus(4) gives DOUBLE_SLOTTED, and getStatus(6) gives null.
   */
  public static SlotStatus getStatus(int slotStatus) {
    SlotStatus result = null;
    SlotStatus[] values = SlotStatus.values();
    for (SlotStatus state : values) {
      if (state.getValue() == (short) slotStatus) {
        result = state;
        break;
      }
    }
    return result;
  }
}
