/*
 * Holds an ordered list of child data items and turns them into raw bytes and back. Raw input is
 * parsed child by child through DataItemFactory; built or edited lists write every child's raw
 * data back to back into the body. The header's length field holds the number of children, not the
 * number of body bytes. Adding or removing children, and every call to getItemRawData, rebuild the
 * header and body from the current children. toString renders the list as an indented tree.
 */
package de.melletor.inframe.secs.secs2.data_structures;

import de.melletor.inframe.secs.utils.ByteBase;
import de.melletor.inframe.secs.utils.ByteHelper;

import java.util.ArrayList;
import java.util.List;

/*
 * ************************************************************** E5 LIST
 */
public final class E5List extends DataItem {

  /**
   * Child order here is the order of the children's bytes in the body.
   */
  private List<DataItem> dataItems = new ArrayList<DataItem>();

  /**
   * Main to create E5List item from raw bytes
   * 
   * @param _header
   *          header bytes
   * @param _body
   *          body bytes
   */
  public E5List(final byte[] _header, final byte[] _body) {
    super(_header, _body);
    fromRawData(_header, _body);
  }

  public E5List(final byte[] _header, final byte[] _body, int noBodyBytes) {
    super(_header, _body, noBodyBytes);
    fromRawData(_header, _body);
  }

  /**
   * Main to create E5List item from raw bytes
   * 
   * @param _header
   *          header bytes
   * @param _body
   *          body bytes
   */
  public E5List(ByteBase _header, ByteBase _body) {
    super(_header.getBytes(), _body.getBytes());
    fromRawData(_header.getBytes(), _body.getBytes());
  }
  
  /**
   * Constructs zero length List;
   */
  public E5List() {
    super(0, E5DataType.LIST);
    createHeader(); // from DataItem
    createBody(new byte[0]); // from DataItem
  }

  public E5List(final DataItem item) {
    super(1, E5DataType.LIST);
    dataItems.add(item);
    createHeader(); // from DataItem
    createBody(getBytes());
  }

  /**
   * The length passed to the superclass is the item count, as in every list constructor here.
   */
  public E5List(final DataItem... items) {
    super(items.length, E5DataType.LIST);
    for (final DataItem element : items) {
      dataItems.add(element);
    }
    createHeader(); // from DataItem
    createBody(getBytes());
  }

  /**
   * Creates raw data from contained dataItems items.
   */
  @Override
  public byte[] getItemRawData() {
    // The header and body are rebuilt before returning, so any change made to a child since
    // construction shows up in the output.
    createHeader();
    createBody(getBytes());
    return super.getItemRawData();
  }

  private byte[] getBytes() {
    int numBytes = 0;
    int pos = 0;
    byte[] itemBytes = null;
    final ArrayList<byte[]> bytesList = new ArrayList<byte[]>();

    for (final DataItem dataItem : dataItems) {
      itemBytes = dataItem.getItemRawData();
      numBytes += itemBytes.length;
      bytesList.add(itemBytes);
    }

    final byte[] _bytes = new byte[numBytes];
    for (final byte[] bytes : bytesList) {
      System.arraycopy(bytes, 0, _bytes, pos, bytes.length);
      pos += bytes.length;
    }

    return _bytes;
  }

  @Override
  public String toString() {
    return toTreeString(1);
  }

  /**
   * level sets the indent (two spaces per level) for the children. A nested list adds its own
   * trailing line separator because level > 1, while the outermost one ends at ">". For one U1
   * child at level 1 the result is "<L[1] ", a newline, "  <U1 5>", a newline, then ">".
   */
  private String toTreeString(int level) {
    final StringBuffer buffer = new StringBuffer("<L[");
    buffer.append(dataItems.size());
    buffer.append("] ");
    buffer.append(linesep);

    for (final DataItem it : dataItems) {
      for (int k = 0; k < level; k++) {
        buffer.append("  ");
      }
      if (it instanceof E5List) {
        buffer.append(((E5List) it).toTreeString(level + 1));
      } else {
        buffer.append(it.toString());
        buffer.append(linesep);
      }
    }
    for (int k = 0; k < level - 1; k++) {
      buffer.append("  ");
    }
    buffer.append(">");
    if(level > 1)
      buffer.append(linesep);
    return buffer.toString();
  }

  private void fromRawData(final byte[] header, final byte[] body) {
    final byte[] bytes = new byte[header.length + body.length];

    System.arraycopy(header, 0, bytes, 0, header.length);
    System.arraycopy(body, 0, bytes, header.length, body.length);

    // The child count is read from the length field, which starts at byte 1. Its width comes from
    // the two lowest bits of this list's first byte.
    int numItemsInList = ByteHelper.bytesToUnsignedInt(bytes, 1, getNumLengthBytes(bytes));

    byte[] data = null;
    int numLengthBytes = getNumLengthBytes(bytes);
    int start = 1 + numLengthBytes;
    int len = 0;

    for (int i = 0; i < numItemsInList; i++) {
      if (start < 0 || start >= bytes.length) {
        throw new IllegalArgumentException("List declares " + numItemsInList + " items but only " + i
            + " are contained in the raw data");
      }
      numLengthBytes = bytes[start] & 0x03; // two lowest bits indicate number of bytes defining length of value
      // A first byte shifted right by two equal to zero means format code 0, a list. Its length
      // field counts items rather than bytes, so its size cannot be known here. It gets all
      // remaining bytes and reports its real size afterwards.
      if (0 == bytes[start] >> 2) { // nested list: hand over all remaining bytes
        data = new byte[bytes.length - start];
        System.arraycopy(bytes, start, data, 0, bytes.length - start);
      } else {
        // The length-byte count and the declared length are both checked against the bytes left,
        // so a header that claims too much throws before anything is copied.
        if (numLengthBytes > bytes.length - start - 1) {
          throw new IllegalArgumentException("Item header at position " + start + " exceeds raw data length");
        }
        len = ByteHelper.bytesToUnsignedInt(bytes, start + 1, numLengthBytes);
        if (len < 0 || len > bytes.length - start - 1 - numLengthBytes) {
          throw new IllegalArgumentException("Item length " + len + " at position " + start
              + " exceeds raw data length");
        }
        data = new byte[(len + 1 + numLengthBytes)];
        System.arraycopy(bytes, start, data, 0, len + 1 + numLengthBytes);
      }
      DataItem item = DataItemFactory.createDataItem(data);
      dataItems.add(item);
      // The next child starts right after this one's header and body. This also works for a nested
      // list that was handed extra bytes.
      start += item.dataLengthRawBytes();
    }
    updateItem();
  }

  /**
   * Trims the body to the total raw length of the children. A nested list that got all its
   * parent's remaining bytes drops its siblings' bytes here. For example, a body of 10 bytes
   * holding one 3-byte U1 child shrinks to 3.
   */
  private void updateItem() {
    int bodySize = 0;
    for (final DataItem dataItem : dataItems) {
      bodySize += dataItem.dataLengthRawBytes();
    }
    byte[] newBody = new byte[bodySize];
    System.arraycopy(getItemBody().getBytes(), 0, newBody, 0, bodySize);
    setBody(new ByteBase(newBody));
  }

  public int dataLength() {
    return dataItems.size();
  }

  public List<DataItem> getDataItems() {
    return dataItems;
  }

  public void removeDataItem(final DataItem... items) {
    for (final DataItem element : items) {
      dataItems.remove(element);
    }
    // The count of remaining children becomes the header length before the header and body are
    // rebuilt.
    setNoBodyBytes(dataItems.size());
    createHeader();
    createBody(getBytes());
  }

  public void addDataItem(final DataItem... items) {
    for (final DataItem element : items) {
      dataItems.add(element);
    }
    setNoBodyBytes(dataItems.size());
    createHeader();
    createBody(getBytes());
  }

  /**
   * @param _bytes
   *          input array
   * @return number of length bytes per item
   */
  public int getNumLengthBytes(final byte[] _bytes) {
    // Only _bytes[0] is read, so callers must pass an array that starts at this list's own header
    // byte.
    return (_bytes[0] & 0x03); // Byte and with: 0000 0011 --> two LSB bits are extracted
  }

}
