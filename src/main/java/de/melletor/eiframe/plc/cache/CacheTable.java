package de.melletor.eiframe.plc.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model showing cached parameters, one row per parameter with its ID, name and value.
 */
public class CacheTable extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "ID", "Name", "Value" };

	/** The cached parameters shown as rows. **/
	private final List<Parameter> rows = new ArrayList<Parameter>();

	/**
	 * Replaces the rows with the given parameters, sorted by ID.
	 */
	public void setParameters(Collection<Parameter> parameters) {
		rows.clear();
		rows.addAll(parameters);
		Collections.sort(rows);
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Parameter parameter = rows.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return parameter.getParameterID();
		case 1:
			return parameter.getParameterName();
		default:
			return parameter.getParameterValue();
		}
	}

}
