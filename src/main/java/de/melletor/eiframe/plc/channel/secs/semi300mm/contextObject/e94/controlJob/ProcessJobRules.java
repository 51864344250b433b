/*
 * Converts a process job ID and its control and output rules to and from a three-item SECS-II
 * list: the ASCII ID, a nested list of control rules and a nested list of output rules. Each rule
 * encodes and decodes its own item through its getE5Attributes and setE5Attributes, and this class
 * only handles the outer layout.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob;

import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5List;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Process Job Rules for a ProcessJob
 */
public class ProcessJobRules
{
	private String prJobID = "";
	private List<ControlRule> controlRules = new ArrayList<ControlRule>();
	private List<OutputRule> outputRules = new ArrayList<OutputRule>();

	protected DataItem getE5Attributes()
	{
		E5List dataItem = new E5List();

		dataItem.addDataItem(new E5Ascii(prJobID, Charset.forName("US-ASCII")));
		
		// An empty rule list still adds an empty nested list, so the reader always finds the rules
		// at positions 1 and 2.
		E5List temp = new E5List();
		for (ControlRule controlRule : controlRules)
		{
			temp.addDataItem(controlRule.getE5Attributes());
		}
		dataItem.addDataItem(temp);
		
		temp = new E5List();
		for (OutputRule outputRule : outputRules)
		{
			temp.addDataItem(outputRule.getE5Attributes());
		}
		dataItem.addDataItem(temp);

		return dataItem;
	}

	/**
	 * Decoded rules are appended to the current lists without clearing them first, so decoding
	 * twice into one object holds each rule twice.
	 */
	protected void setE5Attributes(DataItem dataItem)
	{
		List<DataItem> dataItems = ((E5List)dataItem).getDataItems();
		this.prJobID = (String)ParameterConverter.getValueFromDataItem(dataItems.get(0));
		
		List<DataItem> items = ((E5List)dataItems.get(1)).getDataItems();
		for (DataItem item : items)
		{
			ControlRule controlRule = new ControlRule();
			controlRule.setE5Attributes(item);
			this.controlRules.add(controlRule);
		}
		
		items = ((E5List)dataItems.get(2)).getDataItems();
		for (DataItem item : items)
		{
			OutputRule outputRule = new OutputRule();
			outputRule.setE5Attributes(item);
			this.outputRules.add(outputRule);
		}

	}

}
