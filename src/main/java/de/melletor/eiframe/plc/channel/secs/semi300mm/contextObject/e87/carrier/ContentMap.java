/*
 * Keeps an ordered list of Content entries and converts the whole list to and from a SECS-II list
 * whose elements are each Content's two-item list.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier;

import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5List;

import java.util.ArrayList;
import java.util.List;

public class ContentMap {

  private List<Content> contents = new ArrayList<Content>();

  protected DataItem getE5Attributes() {

    E5List dataItem = new E5List();
    for (Content content : contents) {
      dataItem.addDataItem(content.getE5Attributes());
    }
    return dataItem;
  }

  /**
   * Appends the decoded entries to any already held, without clearing first, so decoding twice
   * duplicates every entry.
   */
  protected void setE5Attributes(DataItem dataItem) {

    List<DataItem> dataItems = ((E5List) dataItem).getDataItems();
    for (DataItem item : dataItems) {
      Content content = new Content();
      content.setE5Attributes(item);

      // Entries keep the order of the incoming list, so index i here matches element i of the
      // message.
      this.add(content);
    }
  }

  public void add(String lotID, String substID) {
    Content content = new Content(lotID, substID);
    contents.add(content);
  }

  public void add(Content content) {
    contents.add(content);
  }

  public Content get(int i) {
    // Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
    return contents.get(i);
  }

  public List<Content> getContents() {
    // Returns the internal list itself, so changes made by callers change this map.
    return contents;
  }

  @Override
  public String toString() {
    // Example: one entry with lot L1 and substrate S1 gives "LotID =L1\nSubstID =S1\n", and an
    // empty map gives "".
    StringBuffer stringBuffer = new StringBuffer();
    for (Content content : contents) {
      stringBuffer.append("LotID =" + content.getLotID() + "\n");
      stringBuffer.append("SubstID =" + content.getSubstID() + "\n");
    }
    return stringBuffer.toString();
  }
}
