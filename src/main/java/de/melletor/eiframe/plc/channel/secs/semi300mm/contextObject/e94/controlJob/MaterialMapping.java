/*
 * Pairs a source and a destination MaterialLocation and converts them as a two-item list, source
 * first.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob;

import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5List;

import java.util.List;

public class MaterialMapping {

	/**
	 * Both locations exist from construction, so setE5Attributes fills them in place.
	 */
	private MaterialLocation sourceMap = new MaterialLocation();
	private MaterialLocation destinationMap = new MaterialLocation();

	protected DataItem getE5Attributes() {
		E5List dataItem = new E5List();
		dataItem.addDataItem(sourceMap.getE5Attributes());
		dataItem.addDataItem(destinationMap.getE5Attributes());
		return dataItem;
	}


	protected void setE5Attributes(DataItem dataItem) {
		List<DataItem> dataItems =  ((E5List) dataItem).getDataItems();
		// Items after the second are ignored, and fewer than two make List.get throw.
		sourceMap.setE5Attributes(dataItems.get(0));
		destinationMap.setE5Attributes(dataItems.get(1));
    }

}
