package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.AbstractContextObject;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.CAACK;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.SubstrateLocation;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.AbstractSemi300mmHandler;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPStringVariable;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Base for E90 handlers. It wires listener subscription into context setup and builds CAACK
 * replies.
 */
public abstract class AbstractE90Handler extends AbstractSemi300mmHandler
{
	@SuppressWarnings("hiding")
	private static final Logger logger = Logger.getLogger(AbstractE90Handler.class);

	/**
	 * This is final so no subclass can skip subscribeListeners. The context is set before
	 * subscribing, and if super.setContext throws, no listener is subscribed.
	 */
	@Override
	public final void setContext(IChannelContext channelContext) throws InvalidConfigurationException
	{
		super.setContext(channelContext);
		subscribeListeners();
	}
	
	/**
	 * Subscribes the listeners of this handler; called right after the context has been set.
	 */
	protected abstract void subscribeListeners();
	
	/**
	 * The reply always has two items: a U1 CAACK and a list. On success the list is empty; on
	 * failure it carries the collected request errors.
	 */
	@Override
	protected E5List constructReplyMessage(boolean atLeastOneRequestFailed, E5List listOfRequestErrors) 
	{
		E5List replyMessage = null;
		if (atLeastOneRequestFailed) {
			E5U1 caack = new E5U1(CAACK.CommandPerformedWithErrors.getId());
			replyMessage = new E5List(caack, listOfRequestErrors);
		}else {
			E5U1 caack = new E5U1(CAACK.AcknowledgeCommandHasBeenPerformed.getId());
			replyMessage = new E5List(caack, new E5List());
		}
		return replyMessage; 
	}
	
	/**
	 * Looks up a substrateLocation from a DCP message by
	 * <ol>
	 * <li>reading the DCP parameter SubstrateLocationID</li>
	 * <li>searching the contextStore for an object with that objectID</li>
	 * </ol>
	 * If no such SubstrateLocation exists, an error is logged and <code>null</code> is returned.
	 * @param dcpDataMessage The DCP message to get id from
	 * @return A reference to SubstrateLocation or null if no substLoc could be found.
	 */
	protected SubstrateLocation getSubstrateLocationFromDCPMessage(DCPMessage dcpDataMessage) 
	{
		// The cast assumes the parameter is a DCPStringVariable; any other variable type raises
		// ClassCastException.
		DCPStringVariable dcpSubstrateLocation = (DCPStringVariable) dcpDataMessage.getVariable(DCPParameterID.SubstrateLocationID.getParameterID());
		String substLocID = dcpSubstrateLocation.getValue();
		SubstrateLocation substrateLocation = getSubstrateLocationObject(substLocID);
		// A missing location is only logged, so callers must check for null.
		if(substrateLocation==null)
			logger.error("SubstrateLocation "+substLocID+" could not be found in contextstore, because it is not defined in configuration!");
		return substrateLocation;
	}

	/**
	 * Searches inside the contextStore for a requested substrate location object of the given substrateLocationID
	 * and returns a reference to this object if found.
	 * If no such object could be found in contextStore, than null gets to be returned.
	 * @param substrateLocationID the ID represented by an object from objecttype substrateLocation
	 * @return A reference to substrate location object or null if not found
	 */
	protected SubstrateLocation getSubstrateLocationObject(String substrateLocationID) 
	{
		SubstrateLocation result = null;
		// Linear scan over all SubstLoc objects; the first one with an equal objectID wins.
		Collection<AbstractContextObject> values = contextStore.getObjectsByType(ObjectType.SubstLoc).values();
		for (AbstractContextObject abstractContextObject : values) 
		{
			// Objects stored under SubstLoc must be SubstrateLocation instances, or this cast
			// throws.
			SubstrateLocation substrateLocation = (SubstrateLocation) abstractContextObject;
			if(substrateLocation.getObjectID().equals(substrateLocationID))
			{
				result = substrateLocation;
				break;
			}
		}
		return result;
	}
}
