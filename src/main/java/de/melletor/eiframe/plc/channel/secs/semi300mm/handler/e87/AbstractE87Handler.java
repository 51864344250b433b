package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.AbstractContextObject;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.CAACK;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierLocation;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPort;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.AbstractSemi300mmHandler;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPStringVariable;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Abstract class for all E87 handler. Here you will find some common methods to reduce the
 * amount of duplicated code.
 * 
 */
public abstract class AbstractE87Handler extends AbstractSemi300mmHandler
{
	/** Logger for the class AbstractE87Handler */
	private static final Logger logger = Logger.getLogger(AbstractE87Handler.class);
	
    /*
     * (non-Javadoc)
     * @see de.melletor.eiframe.plc.channel.secs.semi300mm.handler.AbstractSemi300mmHandler#setContext
     * (de.melletor.eiframe.plc.configuration.channel.IChannelContext)
     */
    @Override
    public final void setContext(IChannelContext channelContext) throws InvalidConfigurationException
    {
		// The superclass takes the context before any listener is subscribed. If it throws
		// InvalidConfigurationException, no listeners are subscribed.
		super.setContext(channelContext);
		
		// The method is final, so a subclass cannot skip this step. A subclass supplies its
		// subscriptions through subscribeListeners instead.
		subscribeListeners();
    }
    
    /**
     * Subscribe the listeners to the required dcp event messages.
     */
    protected abstract void subscribeListeners();
    
    /**
     * Get all objects by type
     * @param objectType - the type of the objects you want to get
     * @return a map which contains all objects by type
     */
    protected Map<String, AbstractContextObject> getObjectsByType(ObjectType objectType)
    {
		// A null result is replaced by an empty map, so callers can iterate over the result
		// without checking for null.
		Map<String, AbstractContextObject> objectsByType = contextStore.getObjectsByType(objectType);
		if(objectsByType == null)
		{
		    objectsByType = new HashMap<String, AbstractContextObject>();
		    logger.error("No LoadPort object is available.");
		}
		
		return objectsByType;
    }
    
	@Override
	protected E5List constructReplyMessage(boolean atLeastOneRequestFailed, E5List listOfRequestErrors)
	{
		E5List replyMessage = null;

		// The reply is always a two-item list: a CAACK U1 code, then the error list. On success
		// the error list is an empty E5List.
		if(atLeastOneRequestFailed)
		{
			E5U1 caack = new E5U1(CAACK.CommandPerformedWithErrors.getId());
			replyMessage = new E5List(caack, listOfRequestErrors);
		}
		else
		{
			E5U1 caack = new E5U1(CAACK.AcknowledgeCommandHasBeenPerformed.getId());
			replyMessage = new E5List(caack, new E5List());
		}

		return replyMessage;
	}
    
    /**
     * <b>Description:</b> <br>
     * This method extracts from DCPDataMessage DCPParameterID.PortID.getParameterID() name.
     * After that finds it in the configuration.
     * @param dcpDataMessage - of an dcp event message
     */
    protected LoadPort getLoadPortFromDCPMessage(DCPMessage dcpDataMessage)
    {
		LoadPort loadPort = null;

		// This returns null without logging when the message has no PortID. The cast fails if the
		// variable is not a DCPByteVariable.
		DCPByteVariable port = (DCPByteVariable) dcpDataMessage.getVariable(DCPParameterID.PortID.getParameterID());
		if (port != null)
		{
		    // The value is narrowed to short and looked up by its decimal string; port 1 is looked
		    // up as "1".
		    short portID = port.getValue().shortValue();
		    loadPort = (LoadPort) contextStore.getObjectsByTypeAndID(ObjectType.LoadPort, String.valueOf(portID));
	
		    if (loadPort == null)
		    {
				logger.error("LoadPort with secsIndex " + portID +
						" could not be found in contextstore. Please check the configuration!");
		    }
		}

		return loadPort;
    }

	/**
     * Get carrier id from message.
     * @param dcpDataMessage - the DCPEvent
     * @return - the carrier id, or null if the message has none
     */
    protected String getCarrierIDFromDCPMessage(DCPMessage dcpDataMessage)
    {
		String carrierID = null;
		DCPStringVariable dcpCarrierID = (DCPStringVariable) dcpDataMessage.getVariable(DCPParameterID.CarrierID.getParameterID());
		if(dcpCarrierID != null)
		{
		    carrierID = dcpCarrierID.getValue();
		}
		
		return carrierID;
    }
    
	/**
     * <b>Description:</b> <br>
     * This method extracts from DCPDataMessage DCPParameterID.CarrierLocationID.getParameterID() name.
     * After that finds it in the configuration. Checks CarrierLocation <br>
     * <br>
     * 
     * @param dcpDataMessage - of an dcp event message
     */
    protected CarrierLocation getCarrierLocationFromDCPMessage(DCPMessage dcpDataMessage)
    {
        CarrierLocation carrierLocation = null;
        // Unlike the LoadPort lookup, a missing CarrierLocationID variable is also logged below as
        // not found.
        DCPByteVariable dcpCarrierLocation = (DCPByteVariable) dcpDataMessage.getVariable(DCPParameterID.CarrierLocationID.getParameterID());
		if(dcpCarrierLocation != null)
		{
		    // The value is narrowed to short, then widened to int for the comparison with
		    // getSECSIndex.
		    int secsIndex = dcpCarrierLocation.getValue().shortValue();
		    carrierLocation = getCarrierLocationObject(secsIndex);
		}
        
		if(carrierLocation == null)
		{
	        logger.error("Could not found CarrierLocation in contextstore, because it is not defined in configuration!" + "\n"
	                + "The DCPMessage is: " + dcpDataMessage.toString()
	                + "\n**********************************************************************************");			
		}
		
        return carrierLocation;
    }
    
	/**
     * Finds the CarrierLocation from the contextStore
     * @param secsIndex - the secsIndex of the carrier location
     * @return the carrier location object for the index
     */
    protected CarrierLocation getCarrierLocationObject(int secsIndex)
    {
        CarrierLocation result = null;
        
        // This is a linear scan, and the first match wins. If two locations share a secsIndex,
        // which one is returned depends on the map's iteration order. Returns null when nothing
        // matches.
        Collection<AbstractContextObject> values = getObjectsByType(ObjectType.CarrierLoc).values();
        for (AbstractContextObject abstractContextObject : values)
        {
            CarrierLocation carrierLocation = (CarrierLocation) abstractContextObject;
            if(carrierLocation.getSECSIndex() == secsIndex)
            {
                result = carrierLocation;
                break;
            }
        }
        
        return result;
    }
}
