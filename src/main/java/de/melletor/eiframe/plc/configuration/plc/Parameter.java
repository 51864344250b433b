/*
 * Holds one command parameter as an XML-bound bean with an ID, a name and a mandatory flag, each
 * read from and written to an XML attribute through its getter and setter pair.
 */
package de.melletor.eiframe.plc.configuration.plc;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the order in which JAXB handles the three properties of this type.
 */
@XmlType(propOrder =
{ "parameterID", "parameterName", "mandatory" })
public class Parameter
{

	// Defaults apply when the XML omits an attribute: ID 0, an empty name, and mandatory true, so
	// a parameter counts as required unless the XML says otherwise.
	private Long	parameterID		= new Long(0);
	private String	parameterName	= "";
	private Boolean	mandatory		= new Boolean(true);

	/***************************************************************************
	 * Sets parameterID
	 * 
	 * @param parameterID
	 **************************************************************************/
	public void setParameterID(Long parameterID)
	{
		this.parameterID = parameterID;
	}

	/***************************************************************************
	 * Returns parameterID
	 * 
	 * @return
	 **************************************************************************/
	@XmlAttribute
	public Long getParameterID()
	{
		return parameterID;
	}

	/***************************************************************************
	 * Sets parameterName
	 * 
	 * @param parameterName
	 **************************************************************************/
	public void setParameterName(String parameterName)
	{
		this.parameterName = parameterName;
	}

	/***************************************************************************
	 * Returns parameterName
	 * 
	 * @return
	 **************************************************************************/
	@XmlAttribute
	public String getParameterName()
	{
		return parameterName;
	}

	/***************************************************************************
	 * Sets mandatory
	 * 
	 * @param mandatory
	 **************************************************************************/
	public void setMandatory(Boolean mandatory)
	{
		this.mandatory = mandatory;
	}

	/***************************************************************************
	 * Returns mandatory
	 * 
	 * @return
	 **************************************************************************/
	@XmlAttribute
	public Boolean isMandatory()
	{
		// Returns the wrapper type, so a null passed to setMandatory comes back as null rather
		// than false.
		return mandatory;
	}
}
