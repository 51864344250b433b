/*
 * Provides the shared base for E94 handlers. It fixes the setup order: the channel context is
 * handed to the parent first, and then the subclass subscribes its listeners. It also builds the
 * standard reply, a list holding a CAACK code and a list of errors.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e94;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.CAACK;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.AbstractSemi300mmHandler;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import org.apache.log4j.Logger;

public abstract class AbstractE94Handler extends AbstractSemi300mmHandler {

	private final static Logger logger = Logger.getLogger(AbstractE94Handler.class);
	
	/**
	 * The method is final, so no subclass can change this order. subscribeListeners always runs
	 * after super.setContext has finished, and it does not run if that call throws.
	 */
	@Override
	public final void setContext(IChannelContext channelContext)
			throws InvalidConfigurationException {
		super.setContext(channelContext);
		subscribeListeners();
	}
	
	protected abstract void subscribeListeners();
	
	
	@Override
	protected E5List constructReplyMessage(
			boolean atLeastOneRequestFailed, E5List listOfRequestErrors) {
		
		E5List replyMessage = null;
		
		// On failure the reply carries CommandPerformedWithErrors along with the errors collected.
		// On success it carries AcknowledgeCommandHasBeenPerformed with an empty list, so the
		// errors are dropped whenever atLeastOneRequestFailed is false.
		if(atLeastOneRequestFailed){
			E5U1 caack = new E5U1(CAACK.CommandPerformedWithErrors.getId());
			replyMessage = new E5List(caack,listOfRequestErrors);
		}
		else{
			E5U1 caack = new E5U1(CAACK.AcknowledgeCommandHasBeenPerformed.getId());
			replyMessage = new E5List(caack,new E5List());
		}
		
		return replyMessage;
	}
}
