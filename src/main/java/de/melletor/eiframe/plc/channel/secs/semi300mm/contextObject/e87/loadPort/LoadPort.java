/*
 * Models an E87 load port as a context object. Its transfer state, access mode, reservation state
 * and carrier association are each held by a SimpleStateMachine built at construction, with this
 * object registered as that machine's listener, so reported state changes raise the inherited
 * attributes-changed notification. The change… methods request a validated transition, log and
 * return false when it is rejected, and on success notify ILoadPortListener observers. The set…
 * methods call setState instead and send Initialized callbacks. The object also keeps port
 * settings, two carrier locations and the associated carrier's ID, and flattens itself into a DCP
 * struct.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.AbstractContextObject;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ContextStore;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.AttributeName;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.ObjectAttribute;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.Carrier;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierLocation;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions.E87_AccessModeTransitions;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions.E87_LoadPortCarrierAssociationStateTransitions;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions.E87_LoadPortReservationStateTransitions;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions.E87_LoadPortTransferStateTransitions;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateChangeListener;
import de.melletor.eiframe.util.statemachines.simplestatemachine.InvalidTransitionException;
import de.melletor.eiframe.util.statemachines.simplestatemachine.SimpleStateMachine;
import de.melletor.eiframe.session.dcp.parameter.DCPStructVariable;
import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class LoadPort extends AbstractContextObject implements IStateChangeListener {

	private static final Logger logger = Logger.getLogger(LoadPort.class);

	/**
	 * Names handed to the four SimpleStateMachine instances when the init methods build them.
	 */
	private static final String LOAD_PORT_TRANSFER_STATE_MACHINE = "LoadPortTransferStateMachine";
	private static final String LOAD_PORT_ACCESS_MODE_STATE_MACHINE = "LoadPortAccessModeStateMachine";
	private static final String LOAD_PORT_RESERVATION_STATE_MACHINE = "LoadPortReservationStateMachine";
	private static final String LOAD_PORT_CARRIER_ASSOCIATION_STATE_MACHINE = "LoadPortCarrierAssociationStateMachine";

	// getter
	public LoadPortCarrierAssociationState getPortAssociationState() {
		// Gives the same value as getLoadPortCarrierAssociationState: the association machine's
		// current state, cast to its enum.
		return (LoadPortCarrierAssociationState) this.loadPortCarrierAssociationStateMachine.getState();
	}

	/**
	 * The LoadPortTransferState E87 object attribute
	 */
	@ObjectAttribute(attributeName = AttributeName.LoadPortTransferState,
			e5Type = E5U1.class, e5Format = "U1", isE5SpecialAttribute = true)
	@SuppressWarnings("unused")
	private SimpleStateMachine loadPortTransferStateMachine = null;

	/**
	 * Wraps the current transfer state's numeric code in a U1 item, the type the attribute
	 * annotation above declares.
	 */
	private DataItem getE5LoadPortTransferState() {
		E5U1 result = new E5U1(loadPortTransferStateMachine.getState().getValue());
		return result;
	}

	/**
	 * Reads the number from the data item, narrows it to short, maps it to the matching
	 * LoadPortTransferState and stores it, then returns whatever the machine now holds.
	 */
	@SuppressWarnings("unchecked")
	private LoadPortTransferState setE5LoadPortTransferState(DataItem dataItem) {
		this.loadPortTransferStateMachine.setState(
				LoadPortTransferState.getLoadPortTransferState((short)ParameterConverter.getValueFromDataItem(dataItem)));
		return (LoadPortTransferState) this.loadPortTransferStateMachine.getState();
	}

	/**
	 * The AccessMode E87 object attribute
	 */
	@ObjectAttribute(attributeName = AttributeName.AccessMode, e5Type = E5U1.class,
		e5Format = "U1", isE5SpecialAttribute = true)
	@SuppressWarnings("unused")
	private SimpleStateMachine accessModeStateMachine = null;

	/**
	 * Same conversion as the transfer-state getter, applied to the access-mode machine.
	 */
	private DataItem getE5AccessMode() {
		E5U1 result = new E5U1(accessModeStateMachine.getState().getValue());
		return result;
	}

	/**
	 * Same path as setE5LoadPortTransferState: item value to short, short to AccessMode, stored,
	 * then read back.
	 */
	@SuppressWarnings("unchecked")
	private AccessMode setE5AccessMode(DataItem dataItem) {
		this.accessModeStateMachine.setState(AccessMode.getAccessMode(
				(short) ParameterConverter.getValueFromDataItem(dataItem)));
		return (AccessMode) this.accessModeStateMachine.getState();
	}

	/**
	 * The LoadPortReservationState E87 object attribute
	 */
	@ObjectAttribute(attributeName = AttributeName.LoadPortReservationState,
		e5Type = E5U1.class, e5Format = "U1", isE5SpecialAttribute = true)
	@SuppressWarnings("unused")
	private SimpleStateMachine loadPortReservationStateMachine = null;

	/**
	 * U1 form of the reservation machine's current state code.
	 */
	private DataItem getE5LoadPortReservationState() {
		E5U1 result = new E5U1(loadPortReservationStateMachine.getState().getValue());
		return result;
	}

	/**
	 * Converts the item value to a LoadPortReservationState, stores it and returns the machine's
	 * resulting state.
	 */
	@SuppressWarnings("unchecked")
	private LoadPortReservationState setE5LoadPortReservationState(DataItem dataItem) {
		this.loadPortReservationStateMachine.setState(LoadPortReservationState.getLoadPortReservationState(
				(short)ParameterConverter.getValueFromDataItem(dataItem)));
		return (LoadPortReservationState) this.loadPortReservationStateMachine.getState();
	}

	/**
	 * The PortAssociationState E87 object attribute
	 */
	@ObjectAttribute(attributeName = AttributeName.PortAssociationState,
		e5Type = E5U1.class, e5Format = "U1", isE5SpecialAttribute = true)
	@SuppressWarnings("unused")
	private SimpleStateMachine loadPortCarrierAssociationStateMachine = null;

	/**
	 * U1 form of the carrier association machine's current state code.
	 */
	private DataItem getE5PortAssociationState() {
		E5U1 result = new E5U1(loadPortCarrierAssociationStateMachine.getState().getValue());
		return result;
	}

	/**
	 * Converts the item value to a LoadPortCarrierAssociationState, stores it and returns the
	 * machine's resulting state.
	 */
	@SuppressWarnings("unchecked")
	private LoadPortCarrierAssociationState setE5PortAssociationState(DataItem dataItem) {
		this.loadPortCarrierAssociationStateMachine.setState(
				LoadPortCarrierAssociationState.getLoadPortCarrierAssociationState(
						(short)ParameterConverter.getValueFromDataItem(dataItem)));
		return (LoadPortCarrierAssociationState) this.loadPortCarrierAssociationStateMachine.getState();
	}

	/**
	 * Additional attributes
	 */
	private List<ILoadPortListener> loadPortListeners = new ArrayList<ILoadPortListener>();
	/**
	 * Only the full constructor or the setter changes these two flags; both are written as the
	 * last two BOOL entries of the DCP struct.
	 */
	private boolean bypassCIDVerification = false;
	private boolean isIDReaderAvailable = true;
	/**
	 * Stays false unless setMultiLocationPort is called; neither constructor sets it.
	 */
	private boolean multiLocationPort = false;

	/**
	 * Remains UNDEFINED when the short constructor is used, and is serialised through getValue in
	 * the DCP struct.
	 */
	private LoadPortType loadPortType = LoadPortType.UNDEFINED;
	/**
	 * Copied from loadPortID in both constructors, widened to int, and never changed afterwards.
	 */
	private int secsIndex;
	private boolean restoreFromPLC = false;
	/**
	 * Both locations stay null until a setter runs; the …_ID getters then return an empty string
	 * instead of failing.
	 */
	private CarrierLocation carrierLocLP = null;
	private CarrierLocation carrierLocFIMS = null;
	
	private Short portID;
	/**
	 * Key used by getAssociatedCarrier for the ContextStore lookup; no method here changes it
	 * except its setter.
	 */
	private String associatedCarrierID = "";

	/**
	 * Starts all four machines in NO_STATE and stores the port number as the object ID in decimal,
	 * so port 3 becomes "3", which getObjectAsDCPStructVariable parses back.
	 */
	public LoadPort(short loadPortID) {
		initLoadPortTransferStateMachine(LoadPortTransferState.NO_STATE);
		initAccessModeStateMachine(AccessMode.NO_STATE);
		initLoadPortReservationStateMachine(LoadPortReservationState.NO_STATE);
		initLoadPortCarrierAssociationStateMachine(LoadPortCarrierAssociationState.NO_STATE);

		setObjectType(ObjectType.LoadPort);
		setObjectID(String.valueOf(loadPortID));

		secsIndex = loadPortID;
		portID = loadPortID;
	}

	/**
	 * Takes the initial states and port settings from the caller; multiLocationPort,
	 * restoreFromPLC and both carrier locations keep their field defaults.
	 */
	public LoadPort(short loadPortID, LoadPortType loadPortType, LoadPortTransferState loadPortTransferState,
			AccessMode accessMode, LoadPortReservationState loadPortReservationState,
			LoadPortCarrierAssociationState loadPortCarrierAssociationState,
			boolean isIDReaderAvailable, boolean bypassCIDVerification) {
		
		initLoadPortTransferStateMachine(loadPortTransferState);
		initAccessModeStateMachine(accessMode);
		initLoadPortReservationStateMachine(loadPortReservationState);
		initLoadPortCarrierAssociationStateMachine(loadPortCarrierAssociationState);

		this.loadPortType = loadPortType;
		this.isIDReaderAvailable = isIDReaderAvailable;
		this.bypassCIDVerification = bypassCIDVerification;

		setObjectType(ObjectType.LoadPort);
		setObjectID(String.valueOf(loadPortID));

		secsIndex = loadPortID;
		portID = loadPortID;
	}

	/**
	 * Builds the machine from every AccessMode and every access-mode transition, starting at
	 * initState, and registers this object so the machine's reported changes reach onStateChange.
	 */
	private void initAccessModeStateMachine(AccessMode initState) {
		this.accessModeStateMachine = new SimpleStateMachine(AccessMode.values(),
				E87_AccessModeTransitions.values(), initState, LOAD_PORT_ACCESS_MODE_STATE_MACHINE);
		this.accessModeStateMachine.addListener(this);
	}

	/**
	 * Same construction pattern as the access-mode machine, using the transfer states and transfer
	 * transitions.
	 */
	private void initLoadPortTransferStateMachine(LoadPortTransferState initState) {
		this.loadPortTransferStateMachine = new SimpleStateMachine(LoadPortTransferState.values(),
				E87_LoadPortTransferStateTransitions.values(), initState, LOAD_PORT_TRANSFER_STATE_MACHINE);
		this.loadPortTransferStateMachine.addListener(this);
	}

	/**
	 * Same construction pattern, using the reservation states and transitions.
	 */
	private void initLoadPortReservationStateMachine(LoadPortReservationState initState) {
		this.loadPortReservationStateMachine = new SimpleStateMachine(LoadPortReservationState.values(),
				E87_LoadPortReservationStateTransitions.values(), initState, LOAD_PORT_RESERVATION_STATE_MACHINE);
		this.loadPortReservationStateMachine.addListener(this);
	}

	/**
	 * Same construction pattern, using the carrier association states and transitions.
	 */
	private void initLoadPortCarrierAssociationStateMachine(LoadPortCarrierAssociationState initState) {
		this.loadPortCarrierAssociationStateMachine = new SimpleStateMachine(
				LoadPortCarrierAssociationState.values(), E87_LoadPortCarrierAssociationStateTransitions.values(),
				initState, LOAD_PORT_CARRIER_ASSOCIATION_STATE_MACHINE);
		this.loadPortCarrierAssociationStateMachine.addListener(this);
	}
	
	/**
	 * Tells load-port listeners first, then runs the inherited creation handling.
	 */
	@Override
	public void onContextObjectCreated() {
		for (ILoadPortListener loadPortListener : this.loadPortListeners) {
			loadPortListener.onLoadPortCreated(this);
		}
		super.onContextObjectCreated();
	}

	/**
	 * Appends without a duplicate check, so a listener added twice gets every callback twice. It
	 * immediately receives all four Initialized calls so it can read the current states at once.
	 */
	@ObjectListener
	public void addListener(ILoadPortListener listener) {
		this.loadPortListeners.add(listener);
		listener.onLoadPortTransferStateInitialized(this);
		listener.onAccessModeInitialized(this);
		listener.onLoadPortReservationStateInitialized(this);
		listener.onLoadPortCarrierAssociationStateInitialized(this);
	}

	/**
	 * Builds a U1 item from the access mode's code, for example AUTO gives 1.
	 */
	public E5U1 getAccessModeAsE5Value() {
		AccessMode accessMode = this.getAccessMode();
		E5U1 result = new E5U1(accessMode.getValue());
		return result;
	}

	public AccessMode getAccessMode() {
		return (AccessMode) this.accessModeStateMachine.getState();
	}
	
	/**
	 * Uses setState and reports onAccessModeInitialized, not onAccessModeChanged, to listeners.
	 */
	public void setAccessMode(AccessMode accessMode) {
		this.accessModeStateMachine.setState(accessMode);
		for (ILoadPortListener loadPortListener : this.loadPortListeners) {
			loadPortListener.onAccessModeInitialized(this);
		}
	}

	/**
	 * Returns the state the access-mode machine records as previous.
	 */
	public AccessMode getPrevAccessMode() {
		return (AccessMode) this.accessModeStateMachine.getPreviousState();
	}

	public String getAssociatedCarrierID() {
		return associatedCarrierID;
	}

	public void setAssociatedCarrierID(String associatedCarrierID) {
		this.associatedCarrierID = associatedCarrierID;
	}

	/**
	 * Looks the carrier up in the ContextStore singleton by the stored ID and returns the store's
	 * answer, which is null when the store returns null.
	 */
	public Carrier getAssociatedCarrier() {
		Carrier result = null;
		Carrier carrier = (Carrier) ContextStore.getInstance()
				.getObjectsByTypeAndID(ObjectType.Carrier, this.associatedCarrierID);
		
		if (carrier != null) {
			result = carrier;
		}
		
		return result;
	}

	/**
	 * Ignores the machine name and both states; any change reported by any of the four machines
	 * raises the same attributes-changed notification.
	 */
	@Override
	public void onStateChange(String stateMachine, IState oldState, IState newState) {
		this.callOnObjectAttributesChangedListener();
	}

	public SimpleStateMachine getAccessModeStateMachine() {
		return accessModeStateMachine;
	}

	/**
	 * The replacement machine is stored as given; this method does not register this object as its
	 * listener.
	 */
	public void setAccessModeStateMachine(SimpleStateMachine accessModeStateMachine) {
		this.accessModeStateMachine = accessModeStateMachine;
	}

	/**
	 * some getters & setters
	 */
	public boolean isBypassCIDVerification() {
		return this.bypassCIDVerification;
	}

	public void setBypassCIDVerification(boolean bypassCIDVerification) {
		this.bypassCIDVerification = bypassCIDVerification;
	}

	public boolean isIDReaderAvailable() {
		return this.isIDReaderAvailable;
	}

	public void setIDReaderAvailable(boolean isIDReaderAvailable) {
		this.isIDReaderAvailable = isIDReaderAvailable;
	}

	public boolean isMultiLocationPort() {
		return this.multiLocationPort;
	}

	public void setMultiLocationPort(boolean multiLocationPort) {
		this.multiLocationPort = multiLocationPort;
	}

	public int getSECSIndex() {
		return this.secsIndex;
	}

	public CarrierLocation getCarrierLocLP() {
		return this.carrierLocLP;
	}

	public boolean isRestoreFromPLC() {
		return this.restoreFromPLC;
	}

	public void setRestoreFromPLC(boolean restoreFromPLC) {
		this.restoreFromPLC = restoreFromPLC;
	}

	public void setCarrierLocLP(CarrierLocation carrierLocation) {
		this.carrierLocLP = carrierLocation;
	}

	/**
	 * Returns an empty string while no load location is set, which keeps toString from failing.
	 */
	public String getCarrierLocLP_ID() {
		String result = "";
		if (carrierLocLP != null) {
			result = carrierLocLP.getObjectID();
		}
		return result;
	}

	public CarrierLocation getCarrierLocFIMS() {
		return this.carrierLocFIMS;
	}

	public void setCarrierLocFIMS(CarrierLocation carrierLocation) {
		this.carrierLocFIMS = carrierLocation;
	}

	/**
	 * Returns an empty string while no FIMS location is set.
	 */
	public String getCarrierLocFIMS_ID() {
		String result = "";
		if (carrierLocFIMS != null) {
			result = carrierLocFIMS.getObjectID();
		}

		return result;
	}

	public LoadPortType getLoadPortType() {
		return loadPortType;
	}

	public void setLoadPortType(LoadPortType loadPortType) {
		this.loadPortType = loadPortType;
	}

	public Short getPortID() {
		return portID;
	}
	
	/**
	 * Hands the transition to the current state's own changeState, along with the machine, this
	 * port and the three condition flags. It returns true when no InvalidTransitionException comes
	 * back. It sends no listener callbacks itself, so callers follow it with
	 * verifyLoadPortTransferStateChanged.
	 */
	public boolean changeLoadPortTransferState(
			LoadPortTransferState newState,
			boolean availableForTransfer,
			boolean isCarrierPresent,
			boolean isTransferUnsuccessful) 
	{
		logger.info("About to change LoadPortTransferState for LoadPort " + this.getObjectID() + " from "
				+ this.loadPortTransferStateMachine.getState() + " to " + newState);
		
		// Read before the attempt, because this state constant carries out the transition.
		LoadPortTransferState actualState = (LoadPortTransferState)this.loadPortTransferStateMachine.getState();
		
		try {
			actualState.changeState(loadPortTransferStateMachine, newState, this,
					availableForTransfer, isCarrierPresent, isTransferUnsuccessful);
			return true;
		} catch (InvalidTransitionException e) {
			logger.warn("Cannot perform for LoadPort " + this.getObjectID()
					+ " the LoadPortTransferState Transition to " + newState, e);
		}
		return false;
	}
	
	/**
	 * Compares previous and current state by identity, which is the same as equality for enum
	 * constants, and sends onLoadPortTransferStateChanged only when they differ, so a transition
	 * that kept the state produces no notice.
	 */
	public void verifyLoadPortTransferStateChanged() {
		if (this.loadPortTransferStateMachine.getPreviousState() != this.loadPortTransferStateMachine.getState()) {
			for (ILoadPortListener loadPortListener : this.loadPortListeners) {
				loadPortListener.onLoadPortTransferStateChanged(this);
			}
		}
	}
	
	/**
	 * Asks the machine for the transition directly; on rejection it logs and returns false without
	 * notifying, and on success it notifies every listener and returns true.
	 */
	public boolean changeLoadPortTransferState(LoadPortTransferState newState) {
		logger.info("About to change LoadPortTransferState for LoadPort " + this.getObjectID() + " from "
				+ this.loadPortTransferStateMachine.getState() + " into " + newState);

		try {
			this.loadPortTransferStateMachine.changeState(newState);
		} catch (InvalidTransitionException e) {
			logger.warn("Cannot perform for LoadPort " + this.getObjectID()
					+ " the LoadPortTransferState Transition to " + newState, e);
			return false;
		}

		for (ILoadPortListener loadPortListener : this.loadPortListeners) {
			loadPortListener.onLoadPortTransferStateChanged(this);
		}
		return true;
	}

	/**
	 * Requesting the mode already held returns true with no transition and no callback; for
	 * example AUTO to AUTO never reaches changeState.
	 */
	public boolean changeAccessModeState(AccessMode newAccessMode) {
		logger.info("About to change AccessMode for LoadPort " + this.getObjectID()
				+ " from " + this.accessModeStateMachine.getState() + " to " + newAccessMode);

		if(this.accessModeStateMachine.getState() != newAccessMode) {
			try {
				this.accessModeStateMachine.changeState(newAccessMode);
			} catch (InvalidTransitionException e) {
				logger.warn("Cannot perform for LoadPort " + this.getObjectID()
						+ " the AccessMode Transition to " + newAccessMode, e);
				return false;
			}

			for (ILoadPortListener loadPortListener : this.loadPortListeners) {
				loadPortListener.onAccessModeChanged(this);
			}
		}
		return true;
	}

	/**
	 * Has no same-state shortcut: every request goes to the machine, which decides whether it is
	 * valid.
	 */
	public boolean changeLoadPortReservationState(LoadPortReservationState newState){
		logger.info("About to change LoadPortReservationState for LoadPort " + this.getObjectID()
			+ " from " + this.loadPortReservationStateMachine.getState() + " into " + newState);

		try {
			this.loadPortReservationStateMachine.changeState(newState);
		} catch (InvalidTransitionException e) {
			logger.warn("Cannot perform for LoadPort " + this.getObjectID()
					+ " the LoadPortReservationState Transition to " + newState, e);
			return false;
		}

		for (ILoadPortListener loadPortListener : this.loadPortListeners) {
			loadPortListener.onLoadPortReservationStateChanged(this);
		}
		return true;
	}

	/**
	 * The carrier goes only to listeners; neither it nor its ID is stored on this port.
	 */
	public boolean changeLoadPortCarrierAssociationState(LoadPortCarrierAssociationState newState, Carrier carrier) {
		logger.info("About to change LoadPortCarrierAssociationState for LoadPort " + this.getObjectID()
			+ " from " + this.loadPortCarrierAssociationStateMachine.getState() + " into " + newState);
		
		LoadPortCarrierAssociationState fromState = (LoadPortCarrierAssociationState)this.loadPortCarrierAssociationStateMachine.getState();
		
		// Only NOT_ASSOCIATED to NOT_ASSOCIATED is stopped here and returns false; ASSOCIATED to
		// ASSOCIATED still goes to the machine.
		if(fromState.equals(LoadPortCarrierAssociationState.NOT_ASSOCIATED) &&
				fromState.equals(newState)) {
			logger.info("No error. No transition available!");
			return false;
		}

		try {
			this.loadPortCarrierAssociationStateMachine.changeState(newState);
		} catch (InvalidTransitionException e) {
			logger.warn("Cannot perform for LoadPort " + this.getObjectID()
					+ " the LoadPortCarrierAssociationState Transition to " + newState, e);
			return false;
		}

		for (ILoadPortListener loadPortListener : this.loadPortListeners) {
			loadPortListener.onLoadPortCarrierAssociationStateChanged(this, carrier);
		}
		return true;
	}

	public LoadPortTransferState getLoadPortTransferState() {
		return (LoadPortTransferState) this.loadPortTransferStateMachine.getState();
	}

	/**
	 * Stores the state with setState and reports it as initialized rather than changed.
	 */
	public void setLoadPortTransferState(LoadPortTransferState loadPortTransferState) {
		this.loadPortTransferStateMachine.setState(loadPortTransferState);
		for (ILoadPortListener loadPortListener : this.loadPortListeners) {
			loadPortListener.onLoadPortTransferStateInitialized(this);
		}
	}

	public LoadPortTransferState getPreviousLoadPortTransferState() {
		return (LoadPortTransferState) this.loadPortTransferStateMachine.getPreviousState();
	}

	public LoadPortReservationState getLoadPortReservationState() {
		return (LoadPortReservationState) this.loadPortReservationStateMachine.getState();
	}

	/**
	 * Stores the reservation state with setState and sends onLoadPortReservationStateInitialized
	 * to each listener.
	 */
	public void setLoadPortReservationState(LoadPortReservationState loadPortReservationState) {
		this.loadPortReservationStateMachine.setState(loadPortReservationState);
		for (ILoadPortListener loadPortListener : this.loadPortListeners) {
			loadPortListener.onLoadPortReservationStateInitialized(this);
		}
	}

	public LoadPortReservationState getPreviousLoadPortReservationState() {
		return (LoadPortReservationState) this.loadPortReservationStateMachine.getPreviousState();
	}

	public LoadPortCarrierAssociationState getLoadPortCarrierAssociationState() {
		return (LoadPortCarrierAssociationState) this.loadPortCarrierAssociationStateMachine.getState();
	}

	/**
	 * Stores the association state with setState and sends
	 * onLoadPortCarrierAssociationStateInitialized to each listener.
	 */
	public void setLoadPortCarrierAssociationState(LoadPortCarrierAssociationState loadPortCarrierAssociationState) {
		this.loadPortCarrierAssociationStateMachine.setState(loadPortCarrierAssociationState);
		for (ILoadPortListener loadPortListener : this.loadPortListeners) {
			loadPortListener.onLoadPortCarrierAssociationStateInitialized(this);
		}
	}

	public LoadPortCarrierAssociationState getPreviousLoadPortCarrierAssociationState() {
		return (LoadPortCarrierAssociationState) this.loadPortCarrierAssociationStateMachine.getPreviousState();
	}

	public void onLoadPortUpatedFromPLC() {
	}

	/**
	 * Builds a positional struct in this order: port ID as BYTE, then port type and the four state
	 * codes as INT, then ID reader availability and CID bypass as BOOL. Changing the order changes
	 * the struct layout.
	 */
	@Override
	public DCPStructVariable getObjectAsDCPStructVariable() {
		DCPStructVariable result = new DCPStructVariable(DCPParameterID.LoadPortStruct.getParameterID());
		
		// Parses the object ID back to a number; Short.valueOf throws NumberFormatException if
		// that ID is not a decimal short.
		short loadPortID = Short.valueOf(this.getObjectID());
		result.addVariable(DCPVariableType.BYTE, loadPortID);
		result.addVariable(DCPVariableType.INT, this.loadPortType.getValue());
		result.addVariable(DCPVariableType.INT, this.loadPortTransferStateMachine.getState().getValue());
		result.addVariable(DCPVariableType.INT, this.accessModeStateMachine.getState().getValue());
		result.addVariable(DCPVariableType.INT, this.loadPortReservationStateMachine.getState().getValue());
		result.addVariable(DCPVariableType.INT, this.loadPortCarrierAssociationStateMachine.getState().getValue());
        result.addVariable(DCPVariableType.BOOL, this.isIDReaderAvailable);
        result.addVariable(DCPVariableType.BOOL, this.bypassCIDVerification);
		
		return result;
	}

	/**
	 * Unset carrier locations appear as empty strings, for example "PortID = 2; LOAD-Location = ;
	 * FIMS-Location = ".
	 */
	@Override
	public String toString() {
		return String.format("PortID = %s; LOAD-Location = %s; FIMS-Location = %s",
				this.getObjectID(), this.getCarrierLocLP_ID(), this.getCarrierLocFIMS_ID());
	}
}
