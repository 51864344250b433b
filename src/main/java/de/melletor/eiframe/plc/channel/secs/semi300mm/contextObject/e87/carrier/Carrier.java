/*
 * Models one carrier as a context object in the shared ContextStore. It keeps three state machines
 * for ID, slot map and accessing status, along with capacity, slot map, content map, usage and
 * linked substrates. Location and load port are not stored on the carrier; they are found by
 * scanning the store's CarrierLoc and LoadPort objects. The change*State methods go through
 * SimpleStateMachine.changeState, which can reject a transition, and notify ICarrierListeners only
 * on success, while the set*State and E5 setters set the state directly. A non-empty slot map asks
 * ISubstrateListeners to create substrates, and destroy removes substrates before removing the
 * carrier from the store.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.AbstractContextObject;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ContextStore;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.AttributeName;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.ObjectAttribute;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPort;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.ISubstrateListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.Substrate;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.SubstrateLocation;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions.E87_CarrierAccessingStateTransitions;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions.E87_CarrierIDStateTransitions;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions.E87_CarrierSlotMapStateTransitions;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateChangeListener;
import de.melletor.eiframe.util.statemachines.simplestatemachine.InvalidTransitionException;
import de.melletor.eiframe.util.statemachines.simplestatemachine.SimpleStateMachine;
import de.melletor.eiframe.session.dcp.parameter.DCPStructVariable;
import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * The carrier registers itself as state-change listener on each of its three machines, so changes
 * those machines report come back through onStateChange.
 */
public class Carrier extends AbstractContextObject implements IStateChangeListener {
	private static final Logger logger = Logger.getLogger(Carrier.class);

	/**
	 * Each machine below is built in the constructor with NO_STATE as its start state and is null
	 * until then.
	 */
	@ObjectAttribute(attributeName = AttributeName.CarrierIDStatus, e5Type = E5U1.class, e5Format = "U1", isE5SpecialAttribute = true)
	private SimpleStateMachine carrierIDStateMachine;
	@ObjectAttribute(attributeName = AttributeName.SlotMapStatus, e5Type = E5U1.class, e5Format = "U1", isE5SpecialAttribute = true)
	private SimpleStateMachine carrierSlotMapStateMachine;
	@ObjectAttribute(attributeName = AttributeName.CarrierAccessingStatus, e5Type = E5U1.class, e5Format = "U1", isE5SpecialAttribute = true)
	private SimpleStateMachine carrierAccessingStateMachine;

	private static final String CARRIER_ID_STATE_MACHINE = "CarrierIDStateMachine";
	private static final String CARRIER_SLOT_MAP_STATE_MACHINE = "CarrierSlotMapStateMachine";
	private static final String CARRIER_ACCESSING_STATE_MACHINE = "CarrierAccessingStateMachine";

	private DataItem getE5CarrierIDStatus() {
		return new E5U1(carrierIDStateMachine.getState().getValue());
	}

	/**
	 * Reads the item as a Short, maps it to a CarrierIDState and applies it with setState, not
	 * changeState, so no transition check is caught here and no carrier listener is told; the
	 * state read back from the machine is returned.
	 */
	private CarrierIDState setE5CarrierIDStatus(DataItem dataItem) {
		carrierIDStateMachine.setState(CarrierIDState.getStatus((Short) ParameterConverter.getValueFromDataItem(dataItem)));
		return (CarrierIDState) carrierIDStateMachine.getState();
	}

	private DataItem getE5SlotMapStatus() {
		return new E5U1(carrierSlotMapStateMachine.getState().getValue());
	}

	/**
	 * Same pattern as the CarrierIDStatus setter, applied to the slot map machine.
	 */
	private CarrierSlotMapState setE5SlotMapStatus(DataItem dataItem) {
		carrierSlotMapStateMachine.setState(CarrierSlotMapState.getStatus(((Short) ParameterConverter.getValueFromDataItem(dataItem)).shortValue()));
		return (CarrierSlotMapState) carrierSlotMapStateMachine.getState();
	}

	private DataItem getE5CarrierAccessingStatus() {
		return new E5U1(carrierAccessingStateMachine.getState().getValue());
	}

	/**
	 * Same pattern again, applied to the accessing machine.
	 */
	private CarrierAccessingState setE5CarrierAccessingStatus(DataItem dataItem) {
		carrierAccessingStateMachine.setState(CarrierAccessingState.getStatus(((Short) ParameterConverter.getValueFromDataItem(dataItem)).shortValue()));
		return (CarrierAccessingState) carrierAccessingStateMachine.getState();
	}

	/**
	 * Shared store through which locations, load ports and the carrier's own removal are handled.
	 */
	private static final ContextStore contextStore = ContextStore.INSTANCE;
	/**
	 * Listeners are appended without a duplicate check and are called in the order they were
	 * added.
	 */
	private List<ICarrierListener> carrierListeners = new ArrayList<>();
	private List<ISubstrateListener> substrateListeners = new ArrayList<>();
	/**
	 * Capacity and substrateCount are stored as given; nothing here derives them from the slot map
	 * or the substrate map.
	 */
	@ObjectAttribute(attributeName = AttributeName.Capacity, e5Type = E5U1.class, e5Format = "U1")
	private short capacity;
	@ObjectAttribute(attributeName = AttributeName.ContentMap, e5Type = E5List.class, e5Format = "LIST", isE5SpecialAttribute = true)
	private ContentMap contentMap = new ContentMap();
	@ObjectAttribute(attributeName = AttributeName.LocationID, e5Type = E5Ascii.class, e5Format = "ASCII", isE5SpecialAttribute = true)
	private String locationID;

	public DataItem getE5ContentMap() {
		return contentMap.getE5Attributes();
	}

	public ContentMap setE5ContentMap(DataItem dataItem) {
		contentMap.setE5Attributes(dataItem);
		return contentMap;
	}

	private DataItem getE5LocationID() {
		return new E5Ascii(getLocationID(), Charset.forName("US-ASCII"));
	}

	/**
	 * Links the carrier to an existing location only: an unknown ID is logged, nothing changes and
	 * null is returned. On success the ID is read back through getLocationID, so the result
	 * reflects what the store now holds.
	 */
	private String setE5LocationID(DataItem dataItem) {
		String locationID = (String) ParameterConverter.getValueFromDataItem(dataItem);
		AbstractContextObject objectsByTypeAndID = contextStore.getObjectsByTypeAndID(ObjectType.CarrierLoc, locationID);
		if (objectsByTypeAndID == null) {
			logger.error("CarrierLocation <" + locationID + "> did not exists; Please inform the MES of mismatching Location for Carrier!");
			return null;
		} else {
			CarrierLocation carrierLocation = (CarrierLocation) objectsByTypeAndID;
			carrierLocation.setCarrier(this);
		}
		return getLocationID();
	}

	/**
	 * Scans every CarrierLoc in the store and returns the ID of the first one whose carrier equals
	 * this one, or "" if none does. For example, with LP1 holding this carrier and LP2 empty, the
	 * result is "LP1".
	 */
	public String getLocationID() {
		String result = "";
		Map<String, AbstractContextObject> carrierLocationMap = contextStore.getObjectsByType(ObjectType.CarrierLoc);
		Collection<AbstractContextObject> carrierLocations = carrierLocationMap.values();
		for (AbstractContextObject contextObject : carrierLocations) {
			CarrierLocation carrierLocation = (CarrierLocation) contextObject;
			if (this.equals(carrierLocation.getCarrier())) {
				result = carrierLocation.getObjectID();
				break;
			}
		}
		return result;
	}

	@ObjectAttribute(attributeName = AttributeName.SlotMap, e5Type = E5List.class, e5Format = "LIST", isE5SpecialAttribute = true)
	private List<SlotStatus> slotMap = new ArrayList<>();
	private Reason reason;
	@ObjectAttribute(attributeName = AttributeName.SubstrateCount, e5Type = E5U1.class, e5Format = "U1")
	private short substrateCount;

	/**
	 * Replaces the current slotMap with a new list, and does not notify substrate
	 * listeners as setSlotMap does. The item must be an E5List whose children convert to Short.
	 */
	private List<SlotStatus> setE5SlotMap(DataItem dataItem) {
		List<DataItem> dataItems = ((E5List) dataItem).getDataItems();
		// A fresh list is built, so a list returned earlier by getSlotMap keeps its old contents.
		slotMap = new ArrayList<>();
		for (DataItem item : dataItems) {
			// Each child must convert to a Short, which SlotStatus.getStatus then maps to a slot
			// state.
			short slotStatus = (Short) ParameterConverter.getValueFromDataItem(item);
			slotMap.add(SlotStatus.getStatus(slotStatus));
		}
		return slotMap;
	}

	/**
	 * Emits one U1 per slot in list order; an empty slot map gives an empty list item.
	 */
	private DataItem getE5SlotMap() {
		E5List dataItem = new E5List();
		for (SlotStatus slotState : slotMap) {
			dataItem.addDataItem(new E5U1(slotState.getValue()));
		}
		return dataItem;
	}

	@ObjectAttribute(attributeName = AttributeName.Usage, e5Type = E5Ascii.class, e5Format = "ASCII")
	private String usage = "";
	private boolean equipmentBasedCarrierIDVerification;
	private boolean equipmentBasedSlotMapVerification;
	/**
	 * Substrates are kept in a TreeMap, so they are iterated in ascending key order.
	 */
	private TreeMap<Integer, Substrate> substrateMap = new TreeMap<>();
	private List<SubstrateLocation> substrateLocations = new ArrayList<>();

	/**
	 * An empty locationID creates a carrier with no location. A non-empty ID that is not in the
	 * store is logged, and the carrier is created with no location.
	 */
	public Carrier(String carrierID, String locationID) {
		AbstractContextObject object = contextStore.getObjectsByTypeAndID(ObjectType.CarrierLoc, locationID);
		// When no location matches, locationID is dereferenced, so it must not be null. An empty
		// ID is the accepted way to create a carrier with no location.
		if (object == null && !locationID.equals("")) {
			logger.error("A CarrierLocation " + locationID + " did not exists in ContextStore. Please check configuration!");
		}
		// The machines are created before the carrier is handed to setCarrier, so the linked
		// location never sees a carrier whose machines are null.
		initStateMachines();

		setObjectType(ObjectType.Carrier);
		setObjectID(carrierID);

		if (object != null) {
			CarrierLocation carrierLocation = (CarrierLocation) object;
			carrierLocation.setCarrier(this);
		}
	}

	private void initStateMachines() {
		initialiseCarrierIDStateMachine();
		initialiseCarrierSlotMapStateMachine();
		initialiseCarrierAccessingStatus();
	}

	@ObjectListener
	public void addListener(ICarrierListener listener) {
		carrierListeners.add(listener);
	}

	@ObjectListener
	public void addListener(ISubstrateListener listener) {
		substrateListeners.add(listener);
	}

	/**
	 * Returns false and notifies no one if the machine throws InvalidTransitionException.
	 * Otherwise it calls onCarrierIDStateChanged on each carrier listener and returns true.
	 */
	public boolean changeCarrierIDState(CarrierIDState newState) {
		logger.info("About to change CarrierIDState for carrier " + getObjectID() + " from " + carrierIDStateMachine.getState() + " into " + newState);
		try {
			carrierIDStateMachine.changeState(newState);
		} catch (InvalidTransitionException e) {
			logger.warn("Cannot perform for Carrier " + getObjectID() + " the CarrierIDState Transition to " + newState, e);
			return false;
		}
		for (ICarrierListener carrierListener : carrierListeners) {
			carrierListener.onCarrierIDStateChanged(this);
		}
		return true;
	}

	/**
	 * Same flow as changeCarrierIDState, ending in onSlotMapStateChanged.
	 */
	public boolean changeCarrierSlotMapState(CarrierSlotMapState newState) {
		logger.info("About to change carrier slotMap state for carrier " + getObjectID() + " from " + carrierSlotMapStateMachine.getState() + " into " + newState);
		try {
			carrierSlotMapStateMachine.changeState(newState);
		} catch (InvalidTransitionException e) {
			logger.warn("Cannot perform for Carrier " + getObjectID() + " the CarrierSlotMapState Transition to " + newState, e);
			return false;
		}
		for (ICarrierListener carrierListener : carrierListeners) {
			carrierListener.onSlotMapStateChanged(this);
		}
		return true;
	}

	/**
	 * Same flow again, ending in onCarrierAccessingStateChanged.
	 */
	public boolean changeCarrierAccessingState(CarrierAccessingState newState) {
		logger.info("About to change carrier accessing state for carrier " + getObjectID() + " from " + carrierAccessingStateMachine.getState() + " into " + newState);
		try {
			carrierAccessingStateMachine.changeState(newState);
		} catch (InvalidTransitionException e) {
			logger.warn("Cannot perform for Carrier " + getObjectID() + " the CarrierAccessingState Transition to " + newState, e);
			return false;
		}
		for (ICarrierListener carrierListener : carrierListeners) {
			carrierListener.onCarrierAccessingStateChanged(this);
		}
		return true;
	}

	@Override
	public void onContextObjectCreated() {
		// Each listener call has its own try block, so one listener that throws does not keep the
		// rest from being told.
		for (ICarrierListener carrierListener : carrierListeners) {
			try {
				carrierListener.onCarrierCreated(this);
			} catch (Exception e) {
				logger.error("Unhandled exception", e);
			}
		}
		// The superclass hook runs only after all carrier listeners have been called.
		super.onContextObjectCreated();
	}

	@Override
	public void onContextObjectDestroyed() {
		// Same isolation per listener as in onContextObjectCreated, followed by the superclass
		// hook.
		for (ICarrierListener carrierListener : carrierListeners) {
			try {
				carrierListener.onCarrierDestroyed(this);
			} catch (Exception e) {
				logger.error("Unhandled exception", e);
			}
		}
		super.onContextObjectDestroyed();
	}

	private void initialiseCarrierIDStateMachine() {
		carrierIDStateMachine = new SimpleStateMachine(CarrierIDState.values(), E87_CarrierIDStateTransitions.values(), CarrierIDState.NO_STATE, CARRIER_ID_STATE_MACHINE);
		carrierIDStateMachine.addListener(this);
	}

	private void initialiseCarrierSlotMapStateMachine() {
		carrierSlotMapStateMachine = new SimpleStateMachine(CarrierSlotMapState.values(), E87_CarrierSlotMapStateTransitions.values(), CarrierSlotMapState.NO_STATE,
				CARRIER_SLOT_MAP_STATE_MACHINE);
		carrierSlotMapStateMachine.addListener(this);
	}

	private void initialiseCarrierAccessingStatus() {
		carrierAccessingStateMachine = new SimpleStateMachine(CarrierAccessingState.values(), E87_CarrierAccessingStateTransitions.values(), CarrierAccessingState.NO_STATE,
				CARRIER_ACCESSING_STATE_MACHINE);
		carrierAccessingStateMachine.addListener(this);
	}

	@Override
	public void onStateChange(String stateMachine, IState oldState, IState newState) {
		callOnObjectAttributesChangedListener();
	}

	public CarrierIDState getPrevIDState() {
		return (CarrierIDState) carrierIDStateMachine.getPreviousState();
	}

	public CarrierIDState getIDState() {
		return (CarrierIDState) carrierIDStateMachine.getState();
	}

	/**
	 * Direct set through the machine, without the listener loop of changeCarrierIDState; the same
	 * holds for the other two setters.
	 */
	public void setIDState(CarrierIDState carrierIDState) {
		carrierIDStateMachine.setState(carrierIDState);
	}

	public CarrierSlotMapState getPrevSlotMapState() {
		return (CarrierSlotMapState) carrierSlotMapStateMachine.getPreviousState();
	}

	public CarrierSlotMapState getSlotMapState() {
		return (CarrierSlotMapState) carrierSlotMapStateMachine.getState();
	}

	public void setSlotMapState(CarrierSlotMapState carrierSlotMapState) {
		carrierSlotMapStateMachine.setState(carrierSlotMapState);
	}

	public CarrierAccessingState getPrevAccessingState() {
		return (CarrierAccessingState) carrierAccessingStateMachine.getPreviousState();
	}

	public CarrierAccessingState getAccessingState() {
		return (CarrierAccessingState) carrierAccessingStateMachine.getState();
	}

	public void setAccessingState(CarrierAccessingState carrierAccessingState) {
		carrierAccessingStateMachine.setState(carrierAccessingState);
	}

	public boolean isEquipmentBasedCarrierIDVerification() {
		return equipmentBasedCarrierIDVerification;
	}

	public void setEquipmentBasedCarrierIDVerification(boolean equipmentBasedCarrierIDVerification) {
		this.equipmentBasedCarrierIDVerification = equipmentBasedCarrierIDVerification;
	}

	public boolean isEquipmentBasedSlotMapVerification() {
		return equipmentBasedSlotMapVerification;
	}

	public void setEquipmentBasedSlotMapVerification(boolean equipmentBasedSlotMapVerification) {
		this.equipmentBasedSlotMapVerification = equipmentBasedSlotMapVerification;
	}

	public short getCapacity() {
		return capacity;
	}

	public void setCapacity(short capacity) {
		this.capacity = capacity;
	}

	public List<SlotStatus> getSlotMap() {
		return slotMap;
	}

	/**
	 * The new list is kept as passed, not copied. Substrate listeners are asked to create
	 * substrates only when it has at least one entry, so setting an empty list triggers nothing.
	 */
	public void setSlotMap(List<SlotStatus> slotMap) {
		this.slotMap = slotMap;
		if (slotMap.size() > 0) {
			for (ISubstrateListener substrateListener : substrateListeners) {
				substrateListener.createSubstratesFromCarrier(this);
			}
		}
	}

	public Reason getReason() {
		return reason;
	}

	public void setReason(Reason reason) {
		this.reason = reason;
	}

	public short getSubstrateCount() {
		return substrateCount;
	}

	public void setSubstrateCount(short substrateCount) {
		this.substrateCount = substrateCount;
	}

	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

	/**
	 * Returns the first load port in the store whose associated carrier ID equals this carrier's
	 * object ID, or null if there is none. The object ID must be set.
	 */
	public LoadPort getAssociatedLoadPort() {

		LoadPort result = null;
		Map<String, AbstractContextObject> loadPortMap = contextStore.getObjectsByType(ObjectType.LoadPort);
		Collection<AbstractContextObject> loadPorts = loadPortMap.values();
		for (AbstractContextObject contextObject : loadPorts) {
			LoadPort loadPort = (LoadPort) contextObject;
			if (this.getObjectID().equals(loadPort.getAssociatedCarrierID())) {
				result = loadPort;
				break;
			}
		}
		return result;
	}

	public void setContentMap(ContentMap contentMap) {
		this.contentMap = contentMap;
	}

	public ContentMap getContentMap() {
		return contentMap;
	}

	public void destroyAllLinkedSubstrated() {
		// Works on the live values view of substrateMap and skips null entries; the map itself is
		// not cleared here.
		Collection<Substrate> substrates = substrateMap.values();
		for (Substrate substrate : substrates) {
			if (substrate != null) {
				substrate.destroy();
			}
		}
	}

	public TreeMap<Integer, Substrate> getSubstrateMap() {
		return substrateMap;
	}

	public void setSubstrateMap(TreeMap<Integer, Substrate> substrateMap) {
		this.substrateMap = substrateMap;
	}

	public List<SubstrateLocation> getSubstrateLocations() {
		return substrateLocations;
	}

	public void setSubstrateLocations(List<SubstrateLocation> substrateLocations) {
		this.substrateLocations = substrateLocations;
	}

	/**
	 * Substrates are destroyed first, then the carrier is taken out of the shared store.
	 */
	public void destroy() {
		destroyAllLinkedSubstrated();
		contextStore.removeObject(this);
	}

	@Override
	public DCPStructVariable getObjectAsDCPStructVariable() {
		DCPStructVariable dcpStructVariable = new DCPStructVariable(DCPParameterID.CarrierStruct.getParameterID());
		dcpStructVariable.addVariable(DCPVariableType.STRING, getObjectID(), OBJECT_ID_SIZE);
		dcpStructVariable.addVariable(DCPVariableType.INT, (short) 2);

		dcpStructVariable.addVariable(DCPVariableType.BYTE, (short) 32);
		dcpStructVariable.addVariable(DCPVariableType.INT, carrierAccessingStateMachine.getState().getValue());

		dcpStructVariable.addVariable(DCPVariableType.BYTE, (short) 2);
		for (int j = 0; j < 26; j++) {
			dcpStructVariable.addVariable(DCPVariableType.STRING, "123"+j, 80);
			dcpStructVariable.addVariable(DCPVariableType.STRING, "456"+j, 80);
		}
		// The counter cycles 0 to 5 and resets after writing 5. Across 26 entries this gives four
		// full cycles and then 0 and 1.
		short i=0;
		for (int j = 0; j < 26; j++) {
			dcpStructVariable.addVariable(DCPVariableType.INT, i++);
			if(i==6){
				i=0;
			}
		}
		dcpStructVariable.addVariable(DCPVariableType.INT, carrierSlotMapStateMachine.getState().getValue());
		dcpStructVariable.addVariable(DCPVariableType.BYTE, (short) 22);
		dcpStructVariable.addVariable(DCPVariableType.STRING, "Tester ist ", 80);

		System.out.println(dcpStructVariable);	
		return dcpStructVariable;
	}

	@Override
	public String toString() {
		// Prints only the object ID, for example "Carrier = C001".
		return String.format("Carrier = %s", getObjectID());
	}
}
