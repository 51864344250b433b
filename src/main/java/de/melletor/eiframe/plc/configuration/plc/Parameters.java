/*
 * Binds the parameter elements under the root to a list, one entry per repeated parameter element,
 * created only when first read.
 */
package de.melletor.eiframe.plc.configuration.plc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root wrapper for the parameters of a remote command.
 */
@XmlRootElement
public class Parameters
{
	private List<Parameter> parameters = null;

	/***************************************************************************
	 * Sets parameter
	 * 
	 * @param parameters
	 **************************************************************************/
	public void setParameter(List<Parameter> parameters)
	{
		this.parameters = parameters;
	}

	/***************************************************************************
	 * Returns parameter
	 * 
	 * @return
	 **************************************************************************/
	@XmlElement
	public List<Parameter> getParameter()
	{
		// Because of this check, getParameter never returns null; after setParameter(null), the
		// next read makes a new empty list that callers can add to.
		if (this.parameters == null)
			this.parameters = new ArrayList<>();

		return parameters;
	}
}
