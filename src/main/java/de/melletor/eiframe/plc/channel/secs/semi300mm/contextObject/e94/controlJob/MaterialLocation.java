/*
 * Converts a carrier ID and a list of slot numbers to and from a two-item SECS-II list: an ASCII
 * item followed by a list of U1 items.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob;

import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class MaterialLocation {

	private String carrierID;
	private List<Short> slotIDs = new ArrayList<Short>();

	/**
	 * Item 0 must convert to a String, and item 1 must be an E5List whose values convert to Short.
	 * Slots are appended, so an inner list of U1 1 and U1 3 on a fresh object gives slotIDs [1,
	 * 3].
	 */
	protected void setE5Attributes(DataItem dataItem) {
		List<DataItem> dataItems = ((E5List) dataItem).getDataItems();
		carrierID =  (String)ParameterConverter.getValueFromDataItem(dataItems.get(0));
		List<DataItem> items = ((E5List) dataItems.get(1)).getDataItems();
		for(DataItem item : items) {
			short slotID = (Short)ParameterConverter.getValueFromDataItem(item);
			slotIDs.add(slotID);
		}
    }

	protected DataItem getE5Attributes() {
		E5List dataItem = new E5List();
		dataItem.addDataItem(new E5Ascii(carrierID, Charset.forName("US-ASCII")));
		E5List item = new E5List();
		// Slots are written in stored order, and an empty slot list still yields an empty inner
		// E5List.
		for(short slotID : slotIDs) {
			item.addDataItem(new E5U1(slotID));
		}
		dataItem.addDataItem(item);
		return dataItem;
	}

}
