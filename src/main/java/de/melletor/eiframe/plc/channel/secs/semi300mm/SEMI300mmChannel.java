/*
 * Specialises the SECS channel for 300 mm equipment. Construction registers the channel with the
 * shared ContextStore singleton. Handler installation then appends the object-handling and
 * action-request handlers after those supplied by SECSChannel. The CM-stick whitelist check always
 * refuses.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.channel.handler.IHandler;
import de.melletor.eiframe.plc.channel.secs.e30.SECSChannel;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ContextStore;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e39.E39ObjectManagementHandler;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e40.E40PRJobActionRequestHandler;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.E87CarrierActionRequestHandler;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.E87PortActionRequestHandler;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.E90SubstrateActionRequestHandler;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e94.E94ControlJobActionRequestHandler;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.objectHandling.ObjectHandler;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;

import java.util.List;

public class SEMI300mmChannel extends SECSChannel {
	/**
	 * Registration happens during construction, so the ContextStore already refers to this channel
	 * before setContext or handler installation runs.
	 */
	public SEMI300mmChannel() {
		ContextStore.getInstance().setChannel(this);
	}

	/**
	 * Adds no behaviour and only passes the context on to SECSChannel.
	 */
	@Override
	public void setContext(IChannelContext channelContext)
			throws InvalidConfigurationException {
		super.setContext(channelContext);
	}

	@Override
	protected List<IHandler> getHandlersToInstall()
			throws InvalidConfigurationException {
		// The list returned by the superclass must accept additions, because the seven handlers
		// below are appended to it directly, after the superclass handlers and in this order.
		List<IHandler> handlersToInstall = super.getHandlersToInstall();
		handlersToInstall.add(new ObjectHandler());
		handlersToInstall.add(new E87CarrierActionRequestHandler());
		handlersToInstall.add(new E87PortActionRequestHandler());
		handlersToInstall.add(new E90SubstrateActionRequestHandler());
		handlersToInstall.add(new E40PRJobActionRequestHandler());
		handlersToInstall.add(new E94ControlJobActionRequestHandler());
		handlersToInstall.add(new E39ObjectManagementHandler());
		return handlersToInstall;
	}

	/**
	 * The argument is ignored, and false is returned for every list, including an empty one.
	 */
	@Override
	public boolean isCmStickWhiteListed(List<String> serialsConnectCMSticks) {
		return false;
	}
}
