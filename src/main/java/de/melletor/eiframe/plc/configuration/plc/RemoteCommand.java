/*
 * Describes one remote command as an XML root element: name, ID and optional target PLC as
 * attributes, plus a parameter container and a list of custom entries as child elements. A new
 * instance already holds an empty Parameters object, and the custom list is created on first read,
 * so callers reading a freshly made command get containers instead of null. getCustom(String)
 * searches that list by name.
 */
package de.melletor.eiframe.plc.configuration.plc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RemoteCommand
{
	/**
	 * Defaults are an empty name and target and ID 0; the constructor replaces the null
	 * parameters, while customs stays null until first read.
	 */
	private String				commandName	= "";
	private Long				commandID	= new Long(0);
	private String				targetPLC	= "";
	private Parameters			parameters	= null;
	private java.util.List<Custom>	customs		= null;

	/***************************************************************************
	 * Creates RemoteCommand with empty parameters
	 **************************************************************************/
	public RemoteCommand()
	{
		// Ensures getParameters returns a container even when no parameters were ever set.
		setParameters(new Parameters());
	}

	/***************************************************************************
	 * Sets commandName
	 * 
	 * @param commandName
	 **************************************************************************/
	public void setCommandName(String commandName)
	{
		this.commandName = commandName;
	}

	/***************************************************************************
	 * Returns commandName
	 * 
	 * @return
	 **************************************************************************/
	@XmlAttribute
	public String getCommandName()
	{
		return commandName;
	}

	/***************************************************************************
	 * Sets commandID
	 * 
	 * @param commandID
	 **************************************************************************/
	public void setCommandID(Long commandID)
	{
		this.commandID = commandID;

	}

	/***************************************************************************
	 * Returns commandID
	 * 
	 * @return
	 **************************************************************************/
	@XmlAttribute
	public Long getCommandID()
	{
		return commandID;
	}

	/***************************************************************************
	 * Sets targetPLC
	 * 
	 * @param targetPLC
	 **************************************************************************/
	public void setTargetPLC(String targetPLC)
	{
		this.targetPLC = targetPLC;
	}

	/***************************************************************************
	 * Returns targetPLC
	 * 
	 * @return
	 **************************************************************************/
	@XmlAttribute(required = false)
	public String getTargetPLC()
	{
		// The attribute may be absent from the XML; the empty-string default then remains.
		return targetPLC;
	}

	/***************************************************************************
	 * Sets parameters
	 * 
	 * @param parameters
	 **************************************************************************/
	public void setParameters(Parameters parameters)
	{
		this.parameters = parameters;
	}

	/***************************************************************************
	 * Returns parameters
	 * 
	 * @return
	 **************************************************************************/
	@XmlElement
	public Parameters getParameters()
	{
		return parameters;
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

		// Goes through getCustom() so a never-filled list is created rather than iterated as null.
		List<Custom> customs = getCustom();
		for (Custom custom : customs)
		{
			// Exact, case-sensitive name match; the first matching entry wins and null means none
			// matched.
			if (custom.getName().equals(customName))
			{
				result = custom;
				break;
			}
		}
		return result;
	}
}
