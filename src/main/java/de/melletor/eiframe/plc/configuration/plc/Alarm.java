/*
 * Holds one alarm entry that JAXB maps to XML. Its id, text, category, category id and timestamp
 * are written as attributes, and its custom name/value entries as nested custom elements, in the
 * order the propOrder list gives. Callers fill it through the setters or by unmarshalling, then
 * read entries back by name with the string overload of getCustom. Equality, hashing and toString
 * use only the five scalar fields, so two alarms with different custom entries still compare
 * equal.
 */
package de.melletor.eiframe.plc.configuration.plc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = {"alarmID", "alarmText", "alarmCategory", "alarmCategoryID", "custom", "alarmTimeStamp"})
public class Alarm implements Serializable {
	private static final long serialVersionUID = 1L;

	// Long.MIN_VALUE marks an id that was never set, while the other fields start as empty text or
	// null.
	private Long alarmID = Long.MIN_VALUE;

	private String alarmText = "";

	private String alarmCategory = null;

	private Short alarmCategoryID = null;
	
	private Date alarmTimeStamp = null;

	private List<Custom> customs = null;

	public void setAlarmID(Long alarmID) {
		this.alarmID = alarmID;
	}

	@XmlAttribute
	public Long getAlarmID() {
		return alarmID;
	}

	public void setAlarmText(String alarmText) {
		this.alarmText = alarmText;
	}

	@XmlAttribute
	public String getAlarmText() {
		return alarmText;
	}

	public void setAlarmCategory(String alarmCategory) {
		this.alarmCategory = alarmCategory;
	}

	@XmlAttribute
	public String getAlarmCategory() {
		return alarmCategory;
	}

	public void setAlarmCategoryID(Short alarmCategoryID) {
		this.alarmCategoryID = alarmCategoryID;
	}

	@XmlAttribute
	public Short getAlarmCategoryID() {
		return alarmCategoryID;
	}

	public void setCustom(List<Custom> customs) {
		this.customs = customs;
	}
	
	public void setAlarmTimeStamp(Date alarmTimeStamp) {
		this.alarmTimeStamp = alarmTimeStamp;
	}

	@XmlAttribute
	public Date getAlarmTimeStamp() {
		return alarmTimeStamp;
	}

	// Creates the list on first use, so JAXB and callers can append to it directly and never see
	// null, even after setCustom(null).
	@XmlElement
	public List<Custom> getCustom() {
		if (customs == null) {
			customs = new ArrayList<Custom>();
		}
		return customs;
	}

	// Does a linear search and returns the first entry whose name equals customName exactly, or
	// null if none matches. Custom trims names when they are set, so the key must be passed
	// already trimmed.
	public Custom getCustom(String customName) {
		Custom retval = null;
		List<Custom> customs = getCustom();
		for (Custom custom : customs) {
			if (custom.getName().equals(customName)) {
				retval = custom;
				break;
			}
		}
		return retval;
	}
	
	@Override
	public String toString() {
		return "Alarm [alarmCategory=" + alarmCategory + ", alarmCategoryID=" + alarmCategoryID + ", alarmID=" + alarmID
				+ ", alarmText=" + alarmText + ", alarmTimeStamp=" + alarmTimeStamp + "]";
	}

	// Mixes the same five fields that equals compares, so equal alarms get equal hash codes; each
	// null field contributes 0.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((alarmCategory == null) ? 0 : alarmCategory.hashCode());
		result = prime * result + ((alarmCategoryID == null) ? 0 : alarmCategoryID.hashCode());
		result = prime * result + ((alarmID == null) ? 0 : alarmID.hashCode());
		result = prime * result + ((alarmText == null) ? 0 : alarmText.hashCode());
		result = prime * result + ((alarmTimeStamp == null) ? 0 : alarmTimeStamp.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Alarm other = (Alarm) obj;
		if (alarmCategory == null) {
			if (other.alarmCategory != null)
				return false;
		} else if (!alarmCategory.equals(other.alarmCategory))
			return false;
		if (alarmCategoryID == null) {
			if (other.alarmCategoryID != null)
				return false;
		} else if (!alarmCategoryID.equals(other.alarmCategoryID))
			return false;
		if (alarmID == null) {
			if (other.alarmID != null)
				return false;
		} else if (!alarmID.equals(other.alarmID))
			return false;
		if (alarmText == null) {
			if (other.alarmText != null)
				return false;
		} else if (!alarmText.equals(other.alarmText))
			return false;
		if (alarmTimeStamp == null) {
			if (other.alarmTimeStamp != null)
				return false;
		} else if (!alarmTimeStamp.equals(other.alarmTimeStamp))
			return false;
		return true;
	}
	
	
}
