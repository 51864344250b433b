/*
 * Extends a data definition with a value and an ordered list of child items, forming a tree. The
 * child list is created lazily and changed through synchronized methods. getDataType derives the
 * format from the children or the value and stores it in the inherited field, and toString walks
 * the tree with one extra tab per level.
 */
package de.melletor.eiframe.common.configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlRootElement
public class DataItem<T> extends DataDef<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private T value = null;
	private List<DataItem<?>> childItems = null;

	public DataItem() {
	}

	public DataItem(String name, T value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * A null varargs array leaves the item without children; null elements inside the array are
	 * added as they are.
	 */
	public DataItem(String name, DataItem<?>... childItems) {
		this.name = name;
		if (childItems != null) {
			for (DataItem<?> diSub : childItems) {
				getChildItems().add(diSub);
			}
		}
	}

	/**
	 * Private getter bound as a Children wrapper of dataItem elements; it creates the list on
	 * first use, so even reading the children allocates it.
	 */
	@XmlElementWrapper(name = "Children")
	@XmlElement(name = "dataItem")
	private List<DataItem<?>> getChildItems() {
		if (this.childItems == null) {
			this.childItems = new ArrayList<DataItem<?>>();
		}
		return this.childItems;
	}

	public synchronized void addChild(DataItem<?>... childItem) {
		for (DataItem<?> dataItem : childItem) {
			getChildItems().add(dataItem);
		}
	}

	public synchronized void insertChild(int index,
			DataItem<?> childItem) {
		getChildItems().add(index, childItem);
	}

	public synchronized void removeChild(DataItem<?> childItem) {
		getChildItems().remove(childItem);
	}

	public synchronized void removeChild(int index) {
		getChildItems().remove(index);
	}

	public synchronized boolean hasChildren() {
		return (getChildItems().size() > 0);
	}

	/**
	 * Returns null for any index outside 0..size-1 instead of throwing.
	 */
	public synchronized DataItem<?> getChild(int index) {
		DataItem<?> result = null;
		if (index >= 0) {
			if (index < getChildItems().size()) {
				result = getChildItems().get(index);
			}
		}
		return result;
	}

	/**
	 * Linear, case-sensitive search by name; the first match wins, and null is returned if there
	 * is none.
	 */
	public synchronized DataItem<?> getChild(String childName) {
		DataItem<?> result = null;
		for (DataItem<?> di : getChildItems()) {
			if (di.getName().equals(childName)) {
				result = di;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the backing list itself, so changes made through it bypass the synchronized methods.
	 */
	public List<DataItem<?>> getChildren() {
		return getChildItems();
	}
	
	public void setValue(T value) {
		this.value = value;
	}

	@XmlElement
	public T getValue() {
		return this.value;
	}
	
	/**
	 * Scales numeric values by factor, e.g. value 5 with factor 2.5 gives 12.5; any non-number,
	 * including null, yields NaN.
	 */
	@XmlTransient
	public Float getCorrectedValue(){
		Float result = Float.NaN;
		if(this.value instanceof Number){
			Float x = ((Number) this.value).floatValue();
			result = x*factor;
		}
		return result;
	}

	public Class<?> getValueType() {
		return this.getValue().getClass();
	}

	/**
	 * Children take precedence: any child makes the item LIST whatever its value. Otherwise Float
	 * and Double give FLOAT, other Numbers such as Integer 3 give NUMERIC, and null gives NULL.
	 */
	@Override
	public DataFormat getDataType(){
		DataFormat result = DataFormat.UNDEFINED;
		if(this.getChildItems().size() > 0){
			return DataFormat.LIST;
		}
		
		if (this.getValue() != null) {
			if (this.value instanceof String) {
				result = DataFormat.STRING;
			} else if (this.value instanceof Number) {
				if ((this.value instanceof Float) || (this.value instanceof Double)) {
					result = DataFormat.FLOAT;
				} else {
					result = DataFormat.NUMERIC;
				}
			} else if (this.value instanceof Boolean) {
				result = DataFormat.BOOL;
			} else {
				result = DataFormat.OBJECT;
			}
		} else {
			result = DataFormat.NULL;
		}
		// Caches the derived format in the inherited field, so each call overwrites any value set
		// through setDataType.
		this.dataType = result;
		return result;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		if(this.getDataType() == DataFormat.LIST){
			result.append("VAR: " + this.name + " (" + this.getDataType() + ")[" + this.childItems.size() +"]\n");
			result.append(this.getChildtoString("\t"));
		} else {
			result.append("VAR: " + this.name + " (" + this.getDataType() + ")='" + this.value + "' [" + this.uom + "]");
		}
		return result.toString();
	}

	/**
	 * A child that has its own children gets a header with its child count and recurses with one
	 * more tab; a leaf child prints its value and unit.
	 */
	private String getChildtoString(String base) {
		StringBuffer result = new StringBuffer();
		for (DataItem<?> di : getChildItems()) {
			if (di.hasChildren()) {
				result.append(base + "VAR: " + di.getName() + " (" + di.getDataType() + ")[" + di.getChildItems().size()
						+ "]" + "\n");
				result.append(di.getChildtoString(base + "\t"));
			} else {
				result.append(base + "VAR: " + di.getName() + "(" + di.getDataType() + ")='" + di.getValue() + "' ["
						+ di.getUom() + "]\n");
			}
		}
		return result.toString();
	}
}
