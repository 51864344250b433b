/*
 * Describes one configured PLC variable as an XML-bound bean with attributes for ID, name, PLC and
 * SECS types, unit, value limits, description and string size, and a child list of custom entries.
 * Every field except the struct references, stack name and custom list starts with a non-null
 * default. PLCConfigurationHelper reads the ID, name, type, stringSize,
 * structureToVariableReferences and sourcePlcStackName to build its lookup maps and struct
 * layouts. Names are trimmed when set.
 */
package de.melletor.eiframe.plc.configuration.plc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The custom entry in propOrder refers to the getCustom/setCustom property, not to the customs
 * field name.
 */
@XmlType(propOrder =
{ "variableID", "variableName", "variablePLCType", "unitOfMeasure", "defaultValue", "minValue", "maxValue",
		"description", "stringSize", "structureToVariableReferences", "sourcePlcStackName", "custom" })
public class Variable
{
	// The ID is a wrapper Long; PLCConfigurationHelper and Variables compare it with == against a
	// primitive long, which unboxes it.
	private Long						variableID							= new Long(0);
	private String						variableName						= "";
	private String						unitOfMeasure						= "";
	// A variable without a type attribute is treated as a String variable, and without a data item
	// type as DVVAL.
	private PLCVariableType				variablePLCType						= PLCVariableType.String;
	private SECSDataItemType			dataItemType						= SECSDataItemType.DVVAL;
	private String						defaultValue						= "";
	private String						minValue							= "";
	private String						maxValue							= "";
	private String						description							= "";
	/* String Size for Type String */
	private String						stringSize							= "";
	/* Comma separated variable IDs or ID ranges (start-end) of the structure variable */
	private String						structureToVariableReferences		= null;
	/* Source PLC Stack variable reference */
	private String						sourcePlcStackName					= null;
	// Stays null until getCustom() creates it.
	private java.util.List<Custom>		customs								= null;

	/***************************************************************************
	 * Sets variableID
	 * 
	 * @param variableID
	 **************************************************************************/
	public void setVariableID(Long variableID)
	{
		this.variableID = variableID;
	}

	/***************************************************************************
	 * Returns variableID
	 * 
	 * @return
	 **************************************************************************/
	@XmlAttribute
	public Long getVariableID()
	{
		return variableID;
	}

	/***************************************************************************
	 * Sets variableName
	 * 
	 * @param variableName
	 **************************************************************************/
	public void setVariableName(String variableName)
	{
		// Trimming stores " Temp " as "Temp", so name lookups in Variables and
		// PLCConfigurationHelper see no stray whitespace; a null name throws NullPointerException
		// here.
		this.variableName = variableName.trim();
	}

	/***************************************************************************
	 * Returns variableName
	 * 
	 * @return
	 **************************************************************************/
	@XmlAttribute
	public String getVariableName()
	{
		return variableName;
	}

	/***************************************************************************
	 * Sets variablePLCType
	 * 
	 * @param variablePLCType
	 **************************************************************************/
	public void setVariablePLCType(PLCVariableType variablePLCType)
	{
		this.variablePLCType = variablePLCType;
	}

	/***************************************************************************
	 * Returns variablePLCType
	 * 
	 * @return
	 **************************************************************************/
	@XmlAttribute
	public PLCVariableType getVariablePLCType()
	{
		// PLCConfigurationHelper reads this value both for its Struct check and for its DCP type
		// mapping.
		return variablePLCType;
	}

	/***************************************************************************
	 * Sets defaultValue
	 * 
	 * @param defaultValue
	 **************************************************************************/
	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	/***************************************************************************
	 * Returns defaultValue
	 * 
	 * @return
	 **************************************************************************/
	@XmlAttribute
	public String getDefaultValue()
	{
		return defaultValue;
	}

	/***************************************************************************
	 * Sets minValue
	 * 
	 * @param minValue
	 **************************************************************************/
	public void setMinValue(String minValue)
	{
		this.minValue = minValue;
	}

	/***************************************************************************
	 * Returns minValue
	 * 
	 * @return
	 **************************************************************************/
	@XmlAttribute
	public String getMinValue()
	{
		return minValue;
	}

	/***************************************************************************
	 * Sets maxValue
	 * 
	 * @param maxValue
	 **************************************************************************/
	public void setMaxValue(String maxValue)
	{
		this.maxValue = maxValue;
	}

	/***************************************************************************
	 * Returns maxValue
	 * 
	 * @return
	 **************************************************************************/
	@XmlAttribute
	public String getMaxValue()
	{
		return maxValue;
	}

	/***************************************************************************
	 * Sets unitOfMeasure
	 * 
	 * @param unitOfMeasure
	 **************************************************************************/
	public void setUnitOfMeasure(String unitOfMeasure)
	{
		this.unitOfMeasure = unitOfMeasure;
	}

	/***************************************************************************
	 * Returns unitOfMeasure
	 * 
	 * @return
	 **************************************************************************/
	@XmlAttribute(name = "UOM")
	public String getUnitOfMeasure()
	{
		// Serialized under the attribute name UOM instead of the property name.
		return unitOfMeasure;
	}

	/***************************************************************************
	 * Returns SECS Datatastet Type
	 * 
	 * @return
	 **************************************************************************/
	@XmlAttribute
	public SECSDataItemType getDataItemType()
	{
		return dataItemType;
	}

	/***************************************************************************
	 * Sets SECS Datatastet Type
	 * 
	 * @param dataItemType
	 **************************************************************************/
	public void setDataItemType(SECSDataItemType dataItemType)
	{
		this.dataItemType = dataItemType;
	}

	/***************************************************************************
	 * Sets description
	 * 
	 * @param description
	 **************************************************************************/
	public void setDescription(String description)
	{
		this.description = description;
	}

	/***************************************************************************
	 * Returns description
	 * 
	 * @return
	 **************************************************************************/
	@XmlAttribute
	public String getDescription()
	{
		return description;
	}

	/***************************************************************************
	 * Returns string size
	 * 
	 * @return
	 **************************************************************************/
	@XmlAttribute
	public String getStringSize()
	{
		// Kept as text; PLCConfigurationHelper parses it with Integer.parseInt only for String and
		// Blob members of a struct, so the empty default fails there and empties that struct's
		// layout.
		return stringSize;
	}

	/***************************************************************************
	 * Sets string size
	 * 
	 * @param stringSize
	 **************************************************************************/
	public void setStringSize(String stringSize)
	{
		this.stringSize = stringSize;
	}
	
	/***************************************************************************
	 * Sets structure variable references
	 * 
	 * @param structureToVariableReferences
	 **************************************************************************/
	public void setStructureToVariableReferences(String structureToVariableReferences) {
		this.structureToVariableReferences = structureToVariableReferences;
	}
	
	/***************************************************************************
	 * Returns structure variable references
	 * 
	 * @return
	 **************************************************************************/
	@XmlAttribute
	public String getStructureToVariableReferences() {
		// Null by default; a struct variable whose references were never set cannot be expanded
		// and yields an empty layout in PLCConfigurationHelper.
		return structureToVariableReferences;
	}
	
	/**
	 * Sets sourcePlcStackName
	 * @param sourcePlcStackName
	 */
	public void setSourcePlcStackName(String sourcePlcStackName) {
		this.sourcePlcStackName = sourcePlcStackName;
	}
	
	/**
	 * Returns sourcePlcStackName
	 * @return
	 */
	@XmlAttribute
	public String getSourcePlcStackName() {
		// PLCConfigurationHelper matches this ignoring case when it looks for a struct variable
		// and uses it in the struct cache key; a null value never matches.
		return sourcePlcStackName;
	}

	/***************************************************************************
	 * Sets custom
	 * 
	 * @param customs
	 **************************************************************************/
	public void setCustom(List<Custom> customs)
	{
		this.customs = customs;
	}

	/***************************************************************************
	 * Returns custom
	 * 
	 * @return
	 **************************************************************************/
	@XmlElement
	public List<Custom> getCustom()
	{
		// Creating the list lazily lets callers add entries to the returned list directly.
		if (this.customs == null)
			this.customs = new ArrayList<>();

		return customs;
	}

	/***************************************************************************
	 * Returns Custom by Name
	 * 
	 * @param customName
	 * @return
	 **************************************************************************/
	public Custom getCustom(String customName)
	{
		Custom result = null;

		List<Custom> customs = getCustom();
		for (Custom custom : customs)
		{
			// Exact, case-sensitive comparison; returns the first match or null.
			if (custom.getName().equals(customName))
			{
				result = custom;
				break;
			}
		}
		return result;
	}

	
	@Override
	public String toString() {
		// Lists every field except the custom entries.
		return "Variable [dataItemType=" + dataItemType + ", defaultValue=" + defaultValue + ", description="
				+ description + ", maxValue=" + maxValue + ", minValue=" + minValue + ", sourcePlcStackName="
				+ sourcePlcStackName + ", stringSize=" + stringSize + ", structureToVariableReferences="
				+ structureToVariableReferences + ", unitOfMeasure=" + unitOfMeasure + ", variableID=" + variableID
				+ ", variableName=" + variableName + ", variablePLCType=" + variablePLCType + "]";
	}

}
