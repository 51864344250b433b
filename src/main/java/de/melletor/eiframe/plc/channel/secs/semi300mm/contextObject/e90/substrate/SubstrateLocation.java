package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.AbstractContextObject;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ContextStore;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.AttributeName;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.ObjectAttribute;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.transitions.E90_SubstrateLocationTransitions;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateChangeListener;
import de.melletor.eiframe.util.statemachines.simplestatemachine.InvalidTransitionException;
import de.melletor.eiframe.util.statemachines.simplestatemachine.SimpleStateMachine;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Instances of the class SubstrateLocation represent a physical location within the tool where substrates 
 * can be placed in order to create a substrate history for them. A substrate location can be: 
 * 
 * 1. An aligner 
 * 2. A vertical buffer 
 *  
 * 3. A slot in a carrier 
 * 4. A cooling plate 
 * 5. A  process module 
 * 6. A location for processed substrates 
 * 7. A location for rejected substrates etc. 
 * 
 * A substrate location should always feature a location ID unique within the tool in order for the SubstID
 * variable to point to a unique location within the semiconductor processing line for a particular substrate.
 */
public class SubstrateLocation extends AbstractContextObject implements IStateChangeListener
{
    private final static Logger logger = Logger.getLogger(SubstrateLocation.class);
    
    /** A location for the ID of the SubstrateLocation within the SubstrateLocationGroup. */
    private int secsIndex;

    /** A flag which is set to <code>true</code> if the current substrate location has an ID reader attached to it. */
    private boolean isIDReaderAvailable = false;
    
    /** 
     * Contains the information whether the current SubstrateLocation is persistent.
     */
    private boolean persistent;
    
    /** The substrate currently placed at this location. */
    private Substrate substrate = null;
    /**
     * Cached copy of the held substrate's object ID. getsubstrateID rebuilds it on every call, so
     * it is empty whenever no substrate is held.
     */
    @ObjectAttribute(attributeName = AttributeName.SubstID, e5Type = E5Ascii.class, e5Format = "ASCII")
    private String substrateID = "";

    /** The state machine controlling the state of this location. */
    @ObjectAttribute(attributeName = AttributeName.SubstLocState, e5Type = E5U1.class, e5Format = "U1", isE5SpecialAttribute = true)
    private SimpleStateMachine substrateLocationStateMachine;

    private static final String SUBSTRATE_LOCATION_STATE_MACHINE = "SubstrateLocationStateMachine"; 
 
    /**
     * Gets the current state of this SubstrateLocation as a DataItem.
     */
    private DataItem getE5SubstLocState()
    {
        // The state is sent as its one-byte code, e.g. OCCUPIED gives U1 value 1.
        return new E5U1(substrateLocationStateMachine.getState().getValue());
    }
    
    /**
     * Sets the current state of this SubstrateLocation, derived from the corresponding DataItem.
     */
    private SubstrateLocationState setE5SubstLocState(DataItem dataItem)
    {
        // The converted value must be a Short. Any code other than 0 or 1 makes getStatus return
        // null, which is handed to setState unchanged.
        substrateLocationStateMachine.setState(SubstrateLocationState.getStatus((Short) ParameterConverter.getValueFromDataItem(dataItem)));
        return (SubstrateLocationState) substrateLocationStateMachine.getState();
    }

    /**
     * Contains the current substrate ID, associated with this location
     */
  	public String getsubstrateID()
  	{
  	    // Reset first so that a location without a substrate reports "" rather than a stale ID.
  	    substrateID = "";
  	    if (substrate != null)
  	        substrateID = substrate.getObjectID();
  	    return substrateID;
  	}

  	// Context store holding all context objects
	private final static ContextStore contextStore = ContextStore.INSTANCE;
	
    private List<ISubstrateLocationListener> substrateLocationListeners = new ArrayList<ISubstrateLocationListener>();

    /**
     * Creates a substrate location and initialises its state machine.
     * 
     * @param substrateLocationID     
     *            The object ID of the substrate location.
     * @param secsIndex 
     *            The SECS index of the substrate location.
     */
    public SubstrateLocation(String substrateLocationID, int secsIndex) 
    {
        // The state machine exists before any listener can be added, and it starts in UNOCCUPIED.
        initStateMachines();
        
        setObjectType(ObjectType.SubstLoc);
        setObjectID(substrateLocationID);

        this.secsIndex = secsIndex;
    }

	/**
	 * Register to receive events
	 * @param listener
	 */
	@ObjectListener
	public void addListener(ISubstrateLocationListener listener)
	{
	    // Duplicates are not checked, so a listener added twice is notified twice.
	    substrateLocationListeners.add(listener);
	    // A new listener is called back at once so it can align with the current state without
	    // waiting for a change.
	    listener.onSubstrateLocationStateInitialized(SubstrateLocation.this);
	}

	private void initStateMachines() 
	{
        initialiseSubstrateLocationStateMachine();
	}

    private void initialiseSubstrateLocationStateMachine() 
    {
        substrateLocationStateMachine = new SimpleStateMachine(
                SubstrateLocationState.values(),
        		E90_SubstrateLocationTransitions.values(),
        		SubstrateLocationState.UNOCCUPIED, SUBSTRATE_LOCATION_STATE_MACHINE);
        
        // Every transition of the machine comes back through onStateChange and raises an
        // attribute-changed notification.
        substrateLocationStateMachine.addListener(this);
    }

    @Override
    public void onStateChange(String stateMachine, IState oldState, IState newState) 
    {
        // The machine name is not checked, so any registered state machine triggers this.
        callOnObjectAttributesChangedListener();
    }

    /**
     * @return the previous substrate location state
     */
    public SubstrateLocationState getPrevSubstLocState() 
    {
        return ((SubstrateLocationState) substrateLocationStateMachine.getPreviousState());
    }

    /**
     * @return the current substrate location state
     */
    public SubstrateLocationState getSubstLocState() 
    {
        substrateLocationStateMachine.getState();
        return (SubstrateLocationState) substrateLocationStateMachine.getState();
    }

    /**
     * @param substrateLocationState the substrate location state to set
     */
    public void setSubstLocState(SubstrateLocationState substrateLocationState) 
    {
        // Unlike changeSubstrateLocationState, this path gives listeners the initialized callback,
        // not a state-changed one.
        substrateLocationStateMachine.setState(substrateLocationState);
        
        for (ISubstrateLocationListener substrateLocationListener : substrateLocationListeners)
        {
            substrateLocationListener.onSubstrateLocationStateInitialized(SubstrateLocation.this);
        }
    }

 	public Substrate getSubstrate()
 	{
 	    return substrate;
 	}

 	/**
 	 * Passing null closes the open history entry of the held substrate. Passing another substrate
 	 * replaces the held one without closing that substrate's entry.
 	 */
 	public void setSubstrate(Substrate substrate)
 	{
        // When the current substrate is taken away from this location, 
        // close its last history entry.
        if (substrate == null && this.substrate != null)
        {
            // Get the last substrate history entity into the history chain for the current substrate
            List<SubstrateHistory> substHistory = this.substrate.getSubstHistory();
            // An empty history has no entry to close.
            if (substHistory.size() > 0)
            {
                SubstrateHistory substrateHistoryEntity = substHistory.get(substHistory.size()-1);
                String historyLocationID = substrateHistoryEntity.getLocationID();
                // An entry is only closed if it was opened here. Otherwise a warning is logged and
                // the entry stays open.
                if (this.getObjectID().equals(historyLocationID))
                {
                    // Set its time out if the entry belongs to this location
                    substrateHistoryEntity.setTimeOut(new Date());
                }
                else
                {
                    logger.warn("The history substrate location " + historyLocationID + " mismatched to the current substate location " + this.getObjectID());
                }
            }
        }
 	    // The old substrate's entry is closed before the field is overwritten, and the new entry
 	    // is opened after.
 	    this.substrate = substrate;

        if (substrate != null)
        {
            // The first location a substrate is placed at becomes its source. This needs
            // getSubstSource to be non-null.
            if (substrate.getSubstSource().equals(""))
                substrate.setSubstSource(this.getObjectID());
            // Create a history entry for the current substrate location entity
            List<SubstrateHistory> substHistory = substrate.getSubstHistory();
            // A null time-out marks the entry as open until the substrate is removed from this
            // location.
            SubstrateHistory substrateHistoryEntity = new SubstrateHistory(this.getObjectID(),new Date(),null);
            substHistory.add(substrateHistoryEntity);
        }
 	}

    public int getSECSIndex() 
    {
        return secsIndex;
    }
    
    public boolean isIDReaderAvailable() 
    {
        return isIDReaderAvailable;
    }

    public void setIDReaderAvailable(boolean isIDReaderAvailable) 
    {
        this.isIDReaderAvailable = isIDReaderAvailable;
    }

    /**
     * @return the persistent
     */
    public boolean isPersistent() 
    {
        return persistent;
    }

    /**
     * @param persistent the persistent to set
     */
    public void setPersistent(boolean persistent) 
    {
        this.persistent = persistent;
    }

    @Override
    public void onContextObjectCreated() 
    {
        for (ISubstrateLocationListener substrateLocationListener : substrateLocationListeners)
        {
            substrateLocationListener.onSubstrateLocationCreated(SubstrateLocation.this);
        }
        // Listeners hear of creation before the base class handles it.
        super.onContextObjectCreated();
    }

    @Override
    public void onContextObjectDestroyed() 
    {
        for (ISubstrateLocationListener substrateLocationListener : substrateLocationListeners)
        {
            substrateLocationListener.onSubstrateLocationDestroyed(SubstrateLocation.this);
        }
        // Listeners hear of destruction before the base class handles it.
        super.onContextObjectDestroyed();
    }

    public void destroy()
    {
        contextStore.removeObject(this);
    }

    /**
     * Changes the current state of the SubstrateLocation state machine and notifies all listeners.
     * 
     * @param newState
     * @param substrate
     */

	public boolean changeSubstrateLocationState ( SubstrateLocationState newState,
	                                              Substrate              substrate )
    {
        logger.info("About to change SubstrateLocation state for SubstrateLocation " + getObjectID() + 
                    " from " + substrateLocationStateMachine.getState() + " to " + newState);
        
        // Change the SubstrateLocation state machine to the new state
        
        try
        {
        	// A rejected transition returns false without notifying any listener.
        	substrateLocationStateMachine.changeState (newState);
        }
        catch (InvalidTransitionException e)
        {
            logger.warn("Cannot perform for SubstrateLocation " + getObjectID() + 
                        " the SubstrateLocation Transition to " + newState, e);
            return false;
        }
        // notify the listeners
        
        for (ISubstrateLocationListener substrateLocationListener : substrateLocationListeners)
        {
        	// The substrate is only passed on to listeners; it is not stored at this location.
        	substrateLocationListener.onSubstrateLocationStateChanged(SubstrateLocation.this,
        								                              substrate);
        }

        return true;
    }

    /**
     * Returns all substrate locations in the context store that hold the given substrate.
     */
    public List<SubstrateLocation> getSubstLocationsForSubstrate ( Substrate substrate )
    {
    	List<SubstrateLocation> result = new ArrayList<SubstrateLocation>();
    	// This scans every SubstLoc in the store and does not depend on this instance.
    	Map<String, AbstractContextObject> objectsByType = contextStore.getObjectsByType(ObjectType.SubstLoc);
 		Collection<AbstractContextObject> collection = objectsByType.values();
 		for (AbstractContextObject abstractContextObject : collection)
 		{
 			SubstrateLocation substrateLocation = (SubstrateLocation)abstractContextObject;
 			// The argument must be non-null. Empty locations compare against null and are never
 			// matched.
 			if (substrate.equals(substrateLocation.getSubstrate()))
 			{
 				result.add(substrateLocation);
 			}
 		}
        return result;
    }
}
