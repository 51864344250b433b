/*
 * Holds a lot ID and a substrate ID and converts them to and from a two-element SECS-II list of
 * ASCII items, lot ID first.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier;

import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5List;

import java.nio.charset.Charset;

public class Content {

  /**
   * Element order must match setE5Attributes, which reads index 0 as the lot ID and index 1 as the
   * substrate ID.
   */
  protected DataItem getE5Attributes() {
    E5List dataItem = new E5List();
    dataItem.addDataItem(new E5Ascii(this.lotID, Charset.forName("US-ASCII")));
    dataItem.addDataItem(new E5Ascii(this.substID, Charset.forName("US-ASCII")));
    return dataItem;
  }

  protected void setE5Attributes(DataItem dataItem) {
    // Expects an E5List with at least two items; another item type throws ClassCastException, and
    // a shorter list throws IndexOutOfBoundsException.
    this.lotID = (String) ParameterConverter.getValueFromDataItem(((E5List) dataItem).getDataItems().get(0));
    this.substID = (String) ParameterConverter.getValueFromDataItem(((E5List) dataItem).getDataItems().get(1));
  }
  private String lotID = null;
  private String substID = null;

  public Content() {
  }

  public Content(String lotID, String substID) {
    this.lotID = lotID;
    this.substID = substID;

  }

  public String getLotID() {
    return lotID;
  }

  public void setLotID(String lotID) {
    this.lotID = lotID;
  }

  public String getSubstID() {
    return substID;
  }

  public void setSubstID(String substID) {
    this.substID = substID;
  }
}
