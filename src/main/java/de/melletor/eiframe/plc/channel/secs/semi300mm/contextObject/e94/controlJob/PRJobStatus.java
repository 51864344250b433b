/*
 * Holds a process job ID and its state, and converts both to and from a two-item SECS-II list: the
 * ASCII ID first, then the U1 state code; setE5Attributes reads the order that getE5Attributes
 * writes.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob.PRJobState;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.nio.charset.Charset;
import java.util.List;

/**
 * ProcessJob Status of a ProcessJob
 */
public class PRJobStatus
{
	/**
	 * Stays empty until setE5Attributes runs, so a new object encodes an empty ASCII item.
	 */
	private String prJobID = "";
	private PRJobState prJobState = PRJobState.NO_STATE;

	protected DataItem getE5Attributes()
	{
		E5List dataItem = new E5List();
		dataItem.addDataItem(new E5Ascii(prJobID, Charset.forName("US-ASCII")));

		dataItem.addDataItem(new E5U1(prJobState.getValue()));
		
		return dataItem;
	}

	protected void setE5Attributes(DataItem dataItem)
	{
		List<DataItem> dataItems = ((E5List)dataItem).getDataItems();
		this.prJobID = (String)ParameterConverter.getValueFromDataItem(dataItems.get(0));
		
		// The converter must yield a Short for the second item, as the cast requires.
		this.prJobState = PRJobState.getStatus((Short)ParameterConverter.getValueFromDataItem(dataItems.get(1)));
	}

}
