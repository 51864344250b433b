package de.melletor.eiframe.layer.session.csv;

import de.melletor.eiframe.layer.AbstractMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The payload type is a list of string arrays.
 */
public class CSVMessage extends AbstractMessage<List<String[]>> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Keyed by row number; each value is the vector handed to addLine.
	 */
	private Map<Integer, Vector<Object>> columnDataMap = null; // bulk data
	private Map<Integer, Map<String, Object>> rowDataMap = null; // row ordered data
	
	private Map<Integer, String> columnNameMap = null;
	
	public CSVMessage() {
		columnDataMap = new HashMap<Integer, Vector<Object>>();
		rowDataMap = new HashMap<Integer, Map<String,Object>>();
		
		columnNameMap = new HashMap<Integer, String>();
	}
	
	/**
	 * Sets the column names, keyed by column index
	 * @param columnNameMap
	 */
	public void setNameMap(Map<Integer, String> columnNameMap){
		this.columnNameMap = columnNameMap;
	}
	
	/**
	 * @return the column names, keyed by column index
	 */
	public Map<Integer, String> getNameMap(){
		return columnNameMap;
	}
	
	/**
	 * Adds the column data of a line for the given row
	 * @param row
	 * @param dataVector
	 */
	public void addLine(int row, Vector<Object> dataVector){
		// A second call with the same row replaces the earlier vector.
		this.columnDataMap.put(row, dataVector);
		
		int idx = 0;
		for(Object o : dataVector){
			
		}
	}


}
