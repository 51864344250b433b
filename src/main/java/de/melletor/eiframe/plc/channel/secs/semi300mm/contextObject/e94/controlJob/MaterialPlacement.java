/*
 * Couples a MaterialStatus with a destination MaterialLocation and converts them as a two-item
 * list, with the status as a U1 item first.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob;

import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.util.List;

public class MaterialPlacement {

	/**
	 * This field has no default, so it must be set through setE5Attributes before getE5Attributes
	 * reads its value.
	 */
	private MaterialStatus materialStatus;
	private MaterialLocation destinationMap = new MaterialLocation();

	protected DataItem getE5Attributes() {
		E5List dataItem = new E5List();
		dataItem.addDataItem(new E5U1(materialStatus.getValue()));
		dataItem.addDataItem(destinationMap.getE5Attributes());
		return dataItem;
	}


	protected void setE5Attributes(DataItem dataItem) {
		 List<DataItem> dataItems = ((E5List) dataItem).getDataItems();
		 // A status code outside 0 to 3 makes getStatus return null, which is stored as
		 // materialStatus.
		 materialStatus = MaterialStatus.getStatus((Short)ParameterConverter.getValueFromDataItem(dataItems.get(0)));
		 destinationMap.setE5Attributes(dataItems.get(1));
    }

}
