package de.melletor.eiframe.plc.configuration.channel;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Definition of a channel: the channel class to instantiate, its name and the
 * handlers to add to or remove from its default handlers.
 */
@XmlRootElement
public class ChannelConfiguration extends AbstractEIConfiguration {

	private String channelName;

	private Handlers handlers;

	public ChannelConfiguration() {
		super();
	}

	/**
	 * The channel class name is kept in the inherited layerClassName, which
	 * the base class already binds to the XML attribute className.
	 */
	@XmlTransient
	public String getClassName() {
		return layerClassName;
	}

	public void setClassName(String className) {
		this.layerClassName = className;
	}

	@XmlAttribute
	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	/**
	 * Stays null if the element is absent, i.e. the default handlers are installed unchanged.
	 */
	@XmlElement
	public Handlers getHandlers() {
		return handlers;
	}

	public void setHandlers(Handlers handlers) {
		this.handlers = handlers;
	}

}
