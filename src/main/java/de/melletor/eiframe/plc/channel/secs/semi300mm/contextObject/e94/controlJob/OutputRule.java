/*
 * Converts a material status and an ASCII rule value to and from a two-item list, with the status
 * as a U1 item first. Unlike the other mapping classes here, its conversion methods are public.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob;

import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.nio.charset.Charset;
import java.util.List;

public class OutputRule {

	/**
	 * Holds Good, code 0, until setE5Attributes replaces it.
	 */
	private MaterialStatus materialStatus = MaterialStatus.Good;
	private String outputRuleValue;

	public DataItem getE5Attributes() {
		E5List dataItem = new E5List();
		dataItem.addDataItem(new E5U1(materialStatus.getValue()));
		dataItem.addDataItem(new E5Ascii(outputRuleValue, Charset.forName("US-ASCII")));
		return dataItem;
	}

	public void setE5Attributes(DataItem dataItem) {
		 List<DataItem> dataItems = ((E5List) dataItem).getDataItems();
		 // A code outside 0 to 3 makes getStatus return null, which overwrites the Good default.
		 materialStatus = MaterialStatus.getStatus((Short)ParameterConverter.getValueFromDataItem(dataItems.get(0)));
		 outputRuleValue = (String)ParameterConverter.getValueFromDataItem(dataItems.get(1));
    }

}
