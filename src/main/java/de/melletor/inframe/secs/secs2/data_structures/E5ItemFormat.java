package de.melletor.inframe.secs.secs2.data_structures;

/**
 * Each code goes into the six upper bits of an item's first header byte, and find maps a code back
 * to its constant.
 */
public enum E5ItemFormat {
  List(0), 
  Binary(8), 
  Boolean(9), 
  ASCII(16), 
  JIS8(17), 
  TwoByteCharacter(18), // two-byte characters
  I8(24), // signed 64 bit integer
  I1(25), // signed 8 bit integer
  I2(26), // signed 16 bit integer
  I4(28), // signed 32 bit integer
  F8(32), // 64 bit floating point
  F4(36), // 32 bit floating point
  U8(40), // unsigned 64 bit integer
  U1(41), // unsigned 8 bit integer
  U2(42), // unsigned 16 bit integer
  U4(44); // unsigned 32 bit integer

  
  private int e5Encoding; 
  
  private E5ItemFormat(int e5Encoding) {
    this.e5Encoding = e5Encoding;
  }
  
  public int getE5Encoding() {
    return e5Encoding;
  }
  
  /**
   * Any code not listed gives null, so callers must handle an unknown format themselves.
   */
  public static E5ItemFormat find(int e5Encoding) {
    switch(e5Encoding) {
      case 0: return List; 
      case 8: return Binary; 
      case 9: return Boolean; 
      case 16: return ASCII; 
      case 17: return JIS8; 
      case 18: return TwoByteCharacter;  
      case 25: return I1;
      case 26: return I2;
      case 28: return I4;
      case 24: return I8; 
      case 36: return F4; 
      case 32: return F8;
      case 41: return U1; 
      case 42: return U2; 
      case 44: return U4; 
      case 40: return U8; 
      default: return null;
    }
  }
}
