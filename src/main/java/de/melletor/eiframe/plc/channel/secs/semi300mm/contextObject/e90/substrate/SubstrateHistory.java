/*
 * SubstrateHistory holds one entry of a substrate's location history: a location ID plus the times
 * it arrived and left. An entry can be built from Date values, from raw timestamp strings, or from
 * a SECS list through setE5Attributes. getE5Attributes turns an entry back into the same
 * three-item list, in the order location, time in, time out.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate;

import de.melletor.eiframe.plc.configuration.plc.PLCVariableType;
import de.melletor.eiframe.plc.configuration.plc.Variable;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5List;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class SubstrateHistory {
	private static final Logger logger = Logger.getLogger(SubstrateHistory.class);
	private String substLocationID;
	private Date timeIn;
	private Date timeOut;

	/**
	 * Leaves all fields null until they are filled in, as Substrate does through setE5Attributes.
	 */
	public SubstrateHistory() {
	}

	public SubstrateHistory(String locationID, Date timeIn, Date timeOut) {
		this.substLocationID = locationID;
		this.timeIn = timeIn;
		this.timeOut = timeOut;
	}

	/**
	 * Each string goes through createDateFromTimestamp, so it must be at least two characters
	 * long.
	 */
	public SubstrateHistory(String locationID, String timeIn, String timeOut) {
		this.substLocationID = locationID;
		this.timeIn = createDateFromTimestamp(timeIn);
		this.timeOut = createDateFromTimestamp(timeOut);
	}

	/**
	 * Drops the last two characters and parses the rest with a fourteen-digit pattern. A
	 * sixteen-character string keeps fourteen characters; a string shorter than two characters
	 * makes substring throw.
	 */
	private Date createDateFromTimestamp(String time) {
		time = time.substring(0, time.length() - 2);
		DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = null;
		try {
			date = formatter.parse(time);
		} catch (ParseException e) {
			// A parse failure returns null and is logged only at debug level.
			if (logger.isDebugEnabled())
				logger.debug(e.getMessage());
		}
		return date;
	}

	public String getLocationID() {
		return substLocationID;
	}

	public Date getTimeIn() {
		return timeIn;
	}

	public Date getTimeOut() {
		return timeOut;
	}

	public void setLocationID(String locationID) {
		this.substLocationID = locationID;
	}

	public void setTimeIn(Date timeIn) {
		this.timeIn = timeIn;
	}
	

	public void setTimeOut(Date timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * Location ID is encoded as US-ASCII; both times are converted by ParameterConverter as
	 * Timestamp values.
	 */
	protected DataItem getE5Attributes() {
		E5List dataItem = new E5List();
		
		dataItem.addDataItem(new E5Ascii(substLocationID,Charset.forName("US-ASCII")));
		
		// A throwaway Variable carries only the Timestamp type that the converter needs, and it is
		// shared by both time items.
		Variable variable = new Variable();
		variable.setVariableID(0L);
		variable.setVariableName("");
		variable.setVariablePLCType(PLCVariableType.Timestamp);
		
		dataItem.addDataItem(ParameterConverter.getDataItemFromValue(timeIn, variable));
		dataItem.addDataItem(ParameterConverter.getDataItemFromValue(timeOut, variable));

		return dataItem;
	}

	@SuppressWarnings("unchecked")
	protected void setE5Attributes(DataItem dataItem) {
		List<DataItem> dataItems = ((E5List) dataItem).getDataItems();
		
		substLocationID = (String) ParameterConverter.getValueFromDataItem(dataItems.get(0));
		timeIn = (Date) ParameterConverter.getValueFromDataItem(dataItems.get(1));
		timeOut = (Date) ParameterConverter.getValueFromDataItem(dataItems.get(2));

	}

}
