/*
 * Wraps the list of remote commands as an XML root element, creating the list on first read so the
 * getter never returns null.
 */
package de.melletor.eiframe.plc.configuration.plc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RemoteCommands
{
	private List<RemoteCommand> remoteCommands = null;

	/***************************************************************************
	 * Sets remoteCommands
	 * 
	 * @param commands
	 **************************************************************************/
	public void setRemoteCommands(List<RemoteCommand> commands)
	{
		this.remoteCommands = commands;
	}

	/***************************************************************************
	 * Returns remoteCommands
	 * 
	 * @return
	 **************************************************************************/
	@XmlElement
	public List<RemoteCommand> getRemoteCommands()
	{
		// Also covers a list set to null through setRemoteCommands, which is replaced by an empty
		// one here.
		if (this.remoteCommands == null)
			this.remoteCommands = new ArrayList<>();

		return remoteCommands;
	}
}
