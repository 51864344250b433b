/*
 * Binds the handler elements of a channel to a list, one entry per repeated handler element.
 */
package de.melletor.eiframe.plc.configuration.channel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The handler modifications of a channel.
 */
@XmlType
public class Handlers {

	private List<Handler> handlers = null;

	@XmlElement
	public List<Handler> getHandler() {
		// The list is created on first read, so getHandler never returns null and callers can add
		// to it.
		if (handlers == null) {
			handlers = new ArrayList<Handler>();
		}
		return handlers;
	}

	public void setHandler(List<Handler> handlers) {
		this.handlers = handlers;
	}

}
