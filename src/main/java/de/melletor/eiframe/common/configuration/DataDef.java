/*
 * Describes one named datum for XML binding: name, alias, unit of measure, default value, scale
 * factor and data format, each exposed as an XML attribute through its getter.
 */
package de.melletor.eiframe.common.configuration;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlRootElement
public class DataDef<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	protected String name = "";
	protected String alias = "";
	protected String uom = "";
	/**
	 * Stays null until set, unlike the other text fields, which start empty.
	 */
	protected String defaultValue = null;
	/**
	 * Multiplier applied by DataItem.getCorrectedValue; 1 leaves numbers unchanged.
	 */
	protected float factor = 1f;
	/**
	 * NULL until set; DataItem overrides the getter and recomputes this field.
	 */
	protected DataFormat dataType = DataFormat.NULL;

	public DataDef() {
	}

	public DataDef(String name) {
		this.name = name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute
	public String getName() {
		return name;
	}
	public void setUom(String uom) {
		this.uom = uom;
	}
	
	@XmlAttribute
	public String getUom(){
		return uom;
	}
	
	public void setDataType(DataFormat dataType) {
		this.dataType = dataType;
	}
	
	@XmlAttribute
	public DataFormat getDataType(){
		return dataType;
	}
	
	public void setAlias(String alias){
		this.alias = alias;
	}
	
	@XmlAttribute
	public String getAlias(){
		return alias;
	}
	
	public void setDefaultValue(String value) {
		this.defaultValue = value;
	}

	@XmlAttribute
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setFactor(float factor){
		this.factor = factor;
	}
	
	@XmlAttribute
	public float getFactor() {
		return factor;
	}
	
	/**
	 * Shows only the name and data format, ending with a newline.
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("DEF: " + name + " (" + dataType + ") \n");
		return result.toString();
	}

}
