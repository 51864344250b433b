/*
 * Describes one CSV column: its column index, the name its values take, their format and a context
 * type, each bound to an XML attribute through JAXB. When the first line is not a header,
 * CSVTranslator puts each parameter's columnIndex and name into its column name map.
 */
package de.melletor.eiframe.layer.session.csv;

import de.melletor.eiframe.common.type.ContextType;
import de.melletor.eiframe.common.type.VariableFormatType;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * CSV Parameter is a container class which holds an environmental information for a data caption unit
 */
@XmlType
public class CSVParameter {

	/**
	 * Key in CSVTranslator's column name map; with a header line that map numbers columns from 1,
	 * so the first column there has index 1.
	 */
	private Integer columnIndex = 0;
	private String name = "";
	/**
	 * STRING and NONE stay in place when an XML element leaves out the format or contextType
	 * attribute.
	 */
	private VariableFormatType format = VariableFormatType.STRING;
	private ContextType contextType = ContextType.NONE;
	
	/**
	 * JAXB needs this no-argument constructor when it builds instances from XML; fields keep their
	 * defaults until the setters run.
	 */
	public CSVParameter(){
		
	}

	public CSVParameter(Integer columnIndex, String name,
			VariableFormatType format, ContextType contextType) {
		super();
		this.columnIndex = columnIndex;
		this.name = name;
		this.format = format;
		this.contextType = contextType;
	}

	@XmlAttribute
	public Integer getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(Integer columnIndex) {
		this.columnIndex = columnIndex;
	}

	@XmlAttribute
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute
	public VariableFormatType getFormat() {
		return format;
	}

	public void setFormat(VariableFormatType format) {
		this.format = format;
	}

	@XmlAttribute
	public ContextType getContextType() {
		return contextType;
	}

	public void setContextType(ContextType contextType) {
		this.contextType = contextType;
	}

	/**
	 * Lists the four fields in declaration order, as used when a configuration is printed.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CSVParameter [columnIndex=");
		builder.append(columnIndex);
		builder.append(", name=");
		builder.append(name);
		builder.append(", format=");
		builder.append(format);
		builder.append(", contextType=");
		builder.append(contextType);
		builder.append("]");
		return builder.toString();
	}
	
	
	
}
