/*
 * Material name of a carrier: its ID and a list of slot numbers, converted to and from the SECS-II
 * form L[ASCII carrierID, L[U1 slot, ...]] by setE5Attributes and getE5Attributes.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob;

import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Carrier material name: a carrier ID with its slot IDs
 * 
 */
public class CarrierMtl extends PRMtlName {

	private String carrierID;
	private List<Short> slotIDs = new ArrayList<Short>();

	protected CarrierMtl() {

	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes by the caller show up here.
	 */
	public CarrierMtl(String carrierID, List<Short> slotNums) {
		super();
		this.carrierID = carrierID;
		this.slotIDs = slotNums;
	}

	public String getCarrierID() {
		return carrierID;
	}

	public void setCarrierID(String carrierID) {
		this.carrierID = carrierID;
	}

	public List<Short> getSlotIDs() {
		return slotIDs;
	}

	public void setSlotIDs(List<Short> slotIDs) {
		this.slotIDs = slotIDs;
	}

	/**
	 * Expects an E5List whose first item decodes to a String and whose second is an E5List of
	 * items decoding to Short. Slots are appended to slotIDs, so entries already there are kept.
	 */
	@Override
	protected void setE5Attributes(DataItem dataItem) {
		List<DataItem> dataItems = ((E5List) dataItem).getDataItems();

		this.carrierID = (String) ParameterConverter.getValueFromDataItem(dataItems.get(0));

		List<DataItem> items = ((E5List) dataItems.get(1)).getDataItems();
		for (DataItem item : items) {
			short slotID = (Short) ParameterConverter.getValueFromDataItem(item);
			this.slotIDs.add(slotID);
		}
	}

	/**
	 * Slots are written as U1 items in list order, and the ID as US-ASCII.
	 */
	@Override
	protected DataItem getE5Attributes() {
		E5List dataItem = new E5List();
		dataItem.addDataItem(new E5Ascii(this.carrierID, Charset.forName("US-ASCII")));

		E5List items = new E5List();
		for (short slot : this.slotIDs) {
			items.addDataItem(new E5U1(slot));
		}
		dataItem.addDataItem(items);

		return dataItem;
	}

}
