package de.melletor.eiframe.plc.configuration.channel;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One handler modification: the handler class and whether it is added or removed.
 */
@XmlType
public class Handler {

	private String className;

	private HandlerAction action;

	@XmlAttribute
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@XmlAttribute
	public HandlerAction getAction() {
		return action;
	}

	public void setAction(HandlerAction action) {
		this.action = action;
	}

}
