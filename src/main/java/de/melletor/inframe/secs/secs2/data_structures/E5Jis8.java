package de.melletor.inframe.secs.secs2.data_structures;

import de.melletor.inframe.secs.utils.ByteBase;

/**
 * jis8 character array implementation
 * 
 */
public final class E5Jis8 extends DataItem {

  private String text;
  
  /**
   * Custom data builder.
   * 
   * @param text
   *          text to place into data item
   */
  public E5Jis8(String text) {
    // The header length and the body both come from text.getBytes() in the platform
    // default charset.
    super(text.getBytes().length, E5DataType.JIS8);
    this.text = text;
    createHeader(); // from DataItem
    byte[] bytes = text.getBytes();
    createBody(bytes); // from DataItem
  }

  /**
   * Main to create E5Jis8 item from raw bytes
   * 
   * @param _header
   *          header bytes
   * @param _body
   *          body bytes
   */
  public E5Jis8(final byte[] _header, final byte[] _body) {
    super(_header, _body);
    fromRawData(_header, _body);
  }

  /**
   * Main to create E5Jis8 item from raw bytes
   * 
   * @param _header
   *          header bytes
   * @param _body
   *          body bytes
   */
  public E5Jis8(ByteBase _header, ByteBase _body) {
    super(_header.getBytes(), _body.getBytes());
    fromRawData(_header.getBytes(), _body.getBytes());
  }

  /**
   * @return true if the texts of both E5Jis8 items are equal
   */
  @Override
  public boolean equals(final Object object) {
    if (this == object) {
      return true;
    }
    if (null == object) {
      return false;
    }
    if (false == (object instanceof E5Jis8)) {
      return false;
    }

    final E5Jis8 e5Jis8 = (E5Jis8) object;
    // Only the decoded text is compared; header bytes play no part.
    return text.equals(e5Jis8.getRawString());
  }

  /**
   * @return contents of the item in SML-like form
   */
  @Override
  public String toString() {
    // The bracketed count is characters of the text, not body bytes.
    return "<J[" + text.length() + "] \"" + text + "\">";
  }

  /**
   * This method re-assigns (assigns) data fields from raw data given in params.
   * 
   * @param header
   *          - raw header bytes
   * @param body
   *          - raw body bytes
   */
  private void fromRawData(final byte[] header, final byte[] body) {
    // Decoded with the platform default charset; the header bytes are not read.
    text = new String(body);
  }

  /**
   * @return data which forms character array
   */
  public String getRawString() {
    return text;
  }
}
