/*
 * Lists reasons with codes 0 to 3. getReason returns the constant whose code equals the argument
 * cast to short, or null when none matches.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier;

public enum Reason {
  
  VERIFICATION_NEEDED(0),
  VERIFICATION_BY_EQUIPMENT_UNSUCCESSFUL(1),
  READ_FAIL(2),
  IMPROPER_SUBSTRATE_POSITION(3);
  
  int reason = 0;
  
  private Reason(int reason) {
    this.reason = reason;
  }
  
  public short getValue() {
    return (short)reason;    
  }

  /**
   * Example: getReason(2) gives READ_FAIL, and getReason(4) gives null.
   */
  public static Reason getReason(int reason) {
    Reason result = null;
    Reason[] values = Reason.values();
    for(Reason reasonSearch : values) {
      if(reasonSearch.getValue() == (short) reason) {
        result = reasonSearch;
        break;
      }
    }
    return result;
  }
}
