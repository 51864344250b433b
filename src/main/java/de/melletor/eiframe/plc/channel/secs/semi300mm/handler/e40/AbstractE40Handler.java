/*
 * Base handler whose setContext runs the inherited context setup and then has each subclass
 * subscribe its listeners; it also builds a two-element reply of an acknowledge code followed by
 * an error list.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e40;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.CAACK;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.AbstractSemi300mmHandler;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import org.apache.log4j.Logger;

public abstract class AbstractE40Handler extends AbstractSemi300mmHandler {

	private static final Logger logger = Logger.getLogger(AbstractE40Handler.class);

	/**
	 * Final, so no subclass can skip the listener step, which runs only after the inherited setup
	 * has stored the context.
	 */
	public final void  setContext(IChannelContext channelContext) throws InvalidConfigurationException {
		super.setContext(channelContext);
		subscribeListeners();
	}
	
	protected abstract void subscribeListeners();

	/**
	 * The reply always holds two items; on success the passed error list is ignored and an empty
	 * list is sent instead.
	 */
	protected E5List constructReplyMessage(boolean atLeastOneRequestFailed,	E5List listOfRequestErrors) {
		E5List replyMessage = null;
		if (atLeastOneRequestFailed) {
			E5U1 caack = new E5U1(CAACK.CommandPerformedWithErrors.getId());
			replyMessage = new E5List(caack, listOfRequestErrors);
		} else {
			E5U1 caack = new E5U1(CAACK.AcknowledgeCommandHasBeenPerformed.getId());
			replyMessage = new E5List(caack, new E5List());
		}
		return replyMessage;
	}

}
