/*
 * Substrate models one substrate as a context object. It holds plain attribute fields, a list of
 * past locations, and three state machines for transport, processing and ID reading. Fields tagged
 * with ObjectAttribute carry their SECS attribute name and E5 format, and the ones flagged as
 * special have private setE5/getE5 pairs that convert between the field and a DataItem. Each
 * machine starts at NO_STATE and registers the substrate as its listener, so the changes it
 * reports reach onStateChange. The changeSubstrate methods check each transition and then notify
 * the registered ISubstrateListeners, while the set...State methods write the state directly. The
 * location ID is not kept up to date in a field but is looked up in the shared ContextStore on
 * each call.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.AbstractContextObject;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ContextStore;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.AttributeName;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e39.ObjectAttribute;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob.MaterialStatus;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.transitions.E90_SubstrateProcessingStateTransitions;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.transitions.E90_SubstrateReadingTransitions;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.transitions.E90_SubstrateTransportStateTransitions;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateChangeListener;
import de.melletor.eiframe.util.statemachines.simplestatemachine.InvalidTransitionException;
import de.melletor.eiframe.util.statemachines.simplestatemachine.SimpleStateMachine;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implements IStateChangeListener so each of its own three state machines can call back into it.
 */
public class Substrate extends AbstractContextObject implements IStateChangeListener {
	private static final Logger logger = Logger.getLogger(Substrate.class);
	/**
	 * Optional and starts empty; addAttributes never sets it, so only setAcquiredID changes it.
	 */
	@ObjectAttribute(attributeName = AttributeName.AcquiredID, e5Type = E5Ascii.class, e5Format = "ASCII", isMandatory = false)
	private String acquiredID = "";

	/**
	 * The only attribute in this class marked isWriteable.
	 */
	@ObjectAttribute(attributeName = AttributeName.LotID, e5Type = E5Ascii.class, e5Format = "ASCII", isWriteable = true, isMandatory = false)
	private String lotID = "";

	@ObjectAttribute(attributeName = AttributeName.MaterialStatus, e5Type = E5U1.class, e5Format = "U1", isMandatory = false, isE5SpecialAttribute = true)
	private MaterialStatus materialStatus = MaterialStatus.Good;
	/**
	 * Reads a U1 item as a Short and maps it through MaterialStatus.getStatus; the result replaces
	 * the field and is also returned.
	 */
	private MaterialStatus setE5MaterialStatus(DataItem dataItem) {
		materialStatus = MaterialStatus.getStatus((Short) ParameterConverter.getValueFromDataItem(dataItem));
		return materialStatus;
	}
	/**
	 * The reverse of setE5MaterialStatus: the status's numeric value is packed into a U1 item.
	 */
	private DataItem getE5MaterialStatus(){
		return new E5U1(materialStatus.getValue());
	}

	@ObjectAttribute(attributeName = AttributeName.SubstDestination, e5Type = E5Ascii.class, e5Format = "ASCII")
	private String substDestination = "";

	@ObjectAttribute(attributeName = AttributeName.SubstHistory, e5Type = E5List.class, e5Format = "LIST", isE5SpecialAttribute = true)
	private List<SubstrateHistory> substHistory = new ArrayList<SubstrateHistory>();
	/**
	 * Appends one entry per element of the incoming list, each decoded by
	 * SubstrateHistory.setE5Attributes. Entries already held are kept, so decoding the same list
	 * twice doubles the history, and an empty list changes nothing.
	 */
	private List<SubstrateHistory> setE5SubstHistory(DataItem dataItem) {
		List<DataItem> dataItems  = ((E5List) dataItem).getDataItems();
		for (DataItem item : dataItems) {
			SubstrateHistory history = new SubstrateHistory();
			history.setE5Attributes(item);
			substHistory.add(history);
		}
		return substHistory;
	}
	/**
	 * Each history entry contributes its own three-item list, in history order; an empty history
	 * gives an empty outer list.
	 */
	private DataItem getE5SubstHistory() {
		E5List dataItem = new E5List();
		for (SubstrateHistory history : substHistory) {
			dataItem.addDataItem(history.getE5Attributes());
		}
		return dataItem;
	}

	@ObjectAttribute(attributeName = AttributeName.SubstSource, e5Type = E5Ascii.class, e5Format = "ASCII")
	private String substSource = "";

	@ObjectAttribute(attributeName = AttributeName.SubstType, e5Type = E5U1.class, e5Format = "U1", isE5SpecialAttribute = true)
	private SubstrateType substType = SubstrateType.WAFER;
	/**
	 * Same U1-to-enum mapping as setE5MaterialStatus, through SubstrateType.getStatus.
	 */
	private SubstrateType setE5SubstType(DataItem dataItem) {
		substType = SubstrateType.getStatus((Short) ParameterConverter.getValueFromDataItem(dataItem));
		return substType;
	}
	private DataItem getE5SubstType() {
		return new E5U1(substType.getValue());
	}

	@ObjectAttribute(attributeName = AttributeName.SubstUsage, e5Type = E5U1.class, e5Format = "U1", isE5SpecialAttribute = true)
	private SubstrateUsage substUsage = SubstrateUsage.PRODUCT;

	/**
	 * Same U1-to-enum mapping, through SubstrateUsage.getStatus.
	 */
	private SubstrateUsage setE5SubstUsage(DataItem dataItem) {
		substUsage = SubstrateUsage.getStatus((Short) ParameterConverter.getValueFromDataItem(dataItem));
		return substUsage;
	}
	private DataItem getE5SubstUsage(){
		return new E5U1(substUsage.getValue());
	}

	@ObjectAttribute(attributeName = AttributeName.SubstState, e5Type = E5U1.class, e5Format = "U1", isE5SpecialAttribute = true)
	private SimpleStateMachine substrateTransportStateMachine;

	/**
	 * Writes the decoded state into the transport machine with setState, which skips the
	 * transition check that changeState applies, then returns the state read back from the
	 * machine.
	 */
	private SubstrateTransportState setE5SubstState(DataItem dataItem) {
		substrateTransportStateMachine.setState(SubstrateTransportState.getStatus((Short) ParameterConverter.getValueFromDataItem(dataItem)));
		return (SubstrateTransportState) substrateTransportStateMachine.getState();
	}
	private DataItem getE5SubstState() {
		return new E5U1(substrateTransportStateMachine.getState().getValue());
	}

	@ObjectAttribute(attributeName = AttributeName.SubstProcState, e5Type = E5U1.class, e5Format = "U1", isE5SpecialAttribute = true)
	private SimpleStateMachine substrateProcessingStateMachine;

	private SubstrateProcessingState setE5SubstProcState(DataItem dataItem) {
		// Same direct setState pattern as setE5SubstState, for the processing machine.
		substrateProcessingStateMachine.setState(SubstrateProcessingState.getStatus((Short) ParameterConverter.getValueFromDataItem(dataItem)));
		return (SubstrateProcessingState) substrateProcessingStateMachine.getState();
	}
	private DataItem getE5SubstProcState() {
		return new E5U1(substrateProcessingStateMachine.getState().getValue());
	}

	@ObjectAttribute(attributeName = AttributeName.SubstIDStatus, e5Type = E5U1.class, e5Format = "U1", isMandatory = false, isE5SpecialAttribute = true)
	private SimpleStateMachine substrateReadingStateMachine;

	private SubstrateReadingState setE5SubstIDStatus(DataItem dataItem) {
		// Same direct setState pattern, for the reading machine.
		substrateReadingStateMachine.setState(SubstrateReadingState.getStatus((Short) ParameterConverter.getValueFromDataItem(dataItem)));
		return (SubstrateReadingState) substrateReadingStateMachine.getState();
	}
	private DataItem getE5SubstIDStatus() {
		return new E5U1(substrateReadingStateMachine.getState().getValue());
	}

	@ObjectAttribute(attributeName = AttributeName.SubstLocID, e5Type = E5Ascii.class, e5Format = "ASCII")
	private String substLocID = "";
	/**
	 * Clears the field first, so a substrate found in no location returns an empty string rather
	 * than an older ID. Every SubstLoc-type object in the store is cast to SubstrateLocation and
	 * checked.
	 */
	public String getSubstLocID() {
		substLocID = "";
		Map<String, AbstractContextObject> substrateLocationMap = contextStore.getObjectsByType(ObjectType.SubstLoc);
		Collection<AbstractContextObject> substrateLocations = substrateLocationMap.values();

		for (AbstractContextObject contextObject : substrateLocations) {
			SubstrateLocation substrateLocation = (SubstrateLocation) contextObject;
			// Compares with equals against the substrate each location holds; the first match
			// supplies the ID and ends the scan.
			if (this.equals(substrateLocation.getSubstrate())) {
				substLocID = substrateLocation.getObjectID();
				break;
			}
		}
		return substLocID;
	}

	private static final String SUBSTRATE_TRANSPORT_STATE_MACHINE = "SubstrateTransportStateMachine";

	private static final String SUBSTRATE_PROCESSING_STATE_MACHINE = "SubstrateProcessingStateMachine";

	private static final String SUBSTRATE_READING_STATUS_STATE_MACHINE = "SubstrateReadingStatusStateMachine";

	/**
	 * Shared store singleton, used for the location lookup and by destroy.
	 */
	private static final ContextStore contextStore = ContextStore.INSTANCE;

	/**
	 * Notified on creation, on destruction and after each successful changeSubstrate call.
	 * Duplicates are not filtered, so a listener added twice is called twice.
	 */
	private List<ISubstrateListener> substrateListeners = new ArrayList<ISubstrateListener>();

	@Override
	public void onStateChange(String stateMachine, IState oldState, IState newState) {
		callOnObjectAttributesChangedListener();
	}

	public Substrate(String substrateID) {
		// Builds all three machines before the object type and ID are set.
		this.initStateMachines();
		setObjectType(ObjectType.Substrate);
		setObjectID(substrateID);
	}

	@Override
	public void onContextObjectCreated() {
		// Substrate listeners hear of the creation before the base class handles it.
		for (ISubstrateListener substrateListener : substrateListeners) {
			substrateListener.onSubstrateCreated(this);
		}
		super.onContextObjectCreated();
	}

	@Override
	public void onContextObjectDestroyed() {
		// As in onContextObjectCreated, substrate listeners are called before the base class.
		for (ISubstrateListener substrateListener : substrateListeners) {
			substrateListener.onSubstrateDestroyed(this);
		}
		super.onContextObjectDestroyed();
	}

	public void destroy() {
		// Only removes the substrate from the shared store; no listener is called here directly.
		contextStore.removeObject(this);
	}

	private void initStateMachines() {
		initialiseSubstrateTransportStateMachine();
		initialiseSubstrateProcessingStateMachine();
		initialiseSubstrateReadingStateMachine();
	}

	private void initialiseSubstrateTransportStateMachine() {
		// Built from the transport state values and the E90 transport transitions, starting at
		// NO_STATE.
		substrateTransportStateMachine = new SimpleStateMachine(SubstrateTransportState.values(),
				E90_SubstrateTransportStateTransitions.values(), SubstrateTransportState.NO_STATE,
				SUBSTRATE_TRANSPORT_STATE_MACHINE);
		substrateTransportStateMachine.addListener(this);
	}

	private void initialiseSubstrateProcessingStateMachine() {
		substrateProcessingStateMachine = new SimpleStateMachine(SubstrateProcessingState.values(),
				E90_SubstrateProcessingStateTransitions.values(), SubstrateProcessingState.NO_STATE,
				SUBSTRATE_PROCESSING_STATE_MACHINE);
		substrateProcessingStateMachine.addListener(this);
	}

	private void initialiseSubstrateReadingStateMachine() {
		substrateReadingStateMachine = new SimpleStateMachine(SubstrateReadingState.values(),
				E90_SubstrateReadingTransitions.values(), SubstrateReadingState.NO_STATE,
				SUBSTRATE_READING_STATUS_STATE_MACHINE);
		substrateReadingStateMachine.addListener(this);
	}

	public void removeListener(ISubstrateListener listener) {
		substrateListeners.remove(listener);
	}

	@ObjectListener
	public void addListener(ISubstrateListener listener) {
		substrateListeners.add(listener);
	}

	public String getAcquiredID() {
		return acquiredID;
	}

	public void setAcquiredID(String acquiredID) {
		this.acquiredID = acquiredID;
	}

	public String getLotID() {
		return lotID;
	}

	public void setLotID(String lotID) {
		this.lotID = lotID;
	}

	public MaterialStatus getMaterialStatus() {
		return materialStatus;
	}

	public void setMaterialStates(MaterialStatus materialStatus) {
		this.materialStatus = materialStatus;
	}

	/**
	 * Looks up the constant by its exact name. A null or unmatched string stores null rather than
	 * keeping the old status.
	 */
	public void setMaterialStates(String materialStatusString) {
		MaterialStatus materialStatus = getEnumFromString(MaterialStatus.class, materialStatusString);
		this.materialStatus = materialStatus;
	}

	public String getSubstDestination() {
		return substDestination;
	}

	public void setSubstDestination(String substDestination) {
		this.substDestination = substDestination;
	}

	/**
	 * Flattens each entry into [locationID, timeIn, timeOut], replacing a null time with an empty
	 * string; a null location ID is passed through unchanged.
	 */
	public List<List<Object>> getHistoryForCache() {
		List<List<Object>> result = new ArrayList<List<Object>>();
		for (SubstrateHistory substHistoryEntity : substHistory) {
			ArrayList<Object> historyObject = new ArrayList<Object>();
			historyObject.add(substHistoryEntity.getLocationID());
			historyObject.add(substHistoryEntity.getTimeIn() == null ? "" : substHistoryEntity.getTimeIn());
			historyObject.add(substHistoryEntity.getTimeOut() == null ? "" : substHistoryEntity.getTimeOut());
			result.add(historyObject);
		}

		return result;
	}

	public List<SubstrateHistory> getSubstHistory() {
		return substHistory;
	}

	/**
	 * Keeps the given list itself, so later updateHistory calls add to the caller's list.
	 */
	public void setSubstHistory(List<SubstrateHistory> substHistory) {
		this.substHistory = substHistory;
	}

	/**
	 * Appends the entries in their given order without checking for duplicates.
	 */
	public void updateHistory(List<SubstrateHistory> substHistory) {
		for (SubstrateHistory substrateHistory : substHistory) {
			this.substHistory.add(substrateHistory);
		}
	}
	
	public void updateHistory(SubstrateHistory substrateHistory) {
		substHistory.add(substrateHistory);
	}

	public String getSubstSource() {
		return substSource;
	}

	public void setSubstSource(String substSource) {
		this.substSource = substSource;
	}

	public SubstrateType getSubstType() {
		return substType;
	}

	public void setSubstType(SubstrateType substType) {
		this.substType = substType;
	}

	/**
	 * Same exact-name lookup as setMaterialStates(String); an unmatched name stores null.
	 */
	public void setSubstType(String substTypeString) {
		SubstrateType substType = getEnumFromString(SubstrateType.class, substTypeString);
		this.substType = substType;
	}

	public SubstrateUsage getSubstUsage() {
		return substUsage;
	}

	public void setSubstUsage(SubstrateUsage substUsage) {
		this.substUsage = substUsage;
	}

	/**
	 * Same exact-name lookup; an unmatched name stores null.
	 */
	public void setSubstUsage(String substUsageString) {
		SubstrateUsage substUsage = getEnumFromString(SubstrateUsage.class, substUsageString);
		this.substUsage = substUsage;
	}

	/**
	 * Logs the intended move, then lets the machine check it against its transition table. An
	 * invalid transition is logged and returns false with no listener calls, and a valid one
	 * notifies each listener before returning true.
	 */
	public boolean changeSubstrateTransportState(SubstrateTransportState newState) {
		logger.info("About to change SubstrateTransport state for substrate " + this.getObjectID() + " from " + substrateTransportStateMachine.getState() + " to " + newState);
		try {
			substrateTransportStateMachine.changeState(newState);
		} catch (InvalidTransitionException e) {
			logger.warn("Cannot perform for Substrate " + this.getObjectID() + " the SubstrateTransport Transition to " + newState, e);
			return false;
		}
		for (ISubstrateListener substrateListener : substrateListeners) {
			substrateListener.onSubstrateTransportStateChanged(this);
		}
		return true;
	}

	/**
	 * Same check-then-notify sequence as changeSubstrateTransportState, for the processing
	 * machine.
	 */
	public boolean changeSubstrateProcessingState(SubstrateProcessingState newState) {
		logger.info("About to change SubstrateProcessing state for substrate " + this.getObjectID() + " from "  + substrateProcessingStateMachine.getState() + " to " + newState);
		try {
			substrateProcessingStateMachine.changeState(newState);
		} catch (InvalidTransitionException e) {
			logger.warn("Cannot perform for Substrate " + this.getObjectID() + " the SubstrateProcessing Transition to " + newState, e);
			return false;
		}
		for (ISubstrateListener substrateListener : substrateListeners) {
			substrateListener.onSubstrateProcessingStateChanged(this);
		}
		return true;
	}

	public boolean changeSubstrateReadingState(SubstrateReadingState newState) {
		logger.info("About to change SubstrateReadingStatus for substrate " + this.getObjectID() + " from " + substrateReadingStateMachine.getState() + " to " + newState);
		try {
			// A refused transition returns false before any listener is reached.
			substrateReadingStateMachine.changeState(newState);
		} catch (InvalidTransitionException e) {
			logger.warn("Cannot perform for Substrate " + this.getObjectID() + " the SubstrateReading Transition to " + newState, e);
			return false;
		}
		for (ISubstrateListener substrateListener : substrateListeners) {
			// Listeners receive false as the second argument on every successful reading change
			// made here.
			substrateListener.onSubstrateReadingStateChanged(this, false);
		}
		return true;
	}

	/**
	 * Applies an attribute map keyed by SubstrateAttributes names. Each scalar value is read as an
	 * E5Ascii string and applied only when that string is non-null. Enum attributes go through the
	 * exact-name String setters.
	 */
	private void addAttributes(Map<String, DataItem> attributes) {
		DataItem attributeValueAsDataItem;
		E5Ascii attributeValueAsAscii;
		String attributeValue;

		attributeValueAsDataItem = attributes.get(SubstrateAttributes.MaterialStatus.toString());
		attributeValueAsAscii = (E5Ascii) attributeValueAsDataItem;
		attributeValue = attributeValueAsAscii.getRawString();
		if (attributeValue != null) {
			setMaterialStates(attributeValue);
		}

		attributeValueAsDataItem = attributes.get(SubstrateAttributes.SubstDestination.toString());
		attributeValueAsAscii = (E5Ascii) attributeValueAsDataItem;
		attributeValue = attributeValueAsAscii.getRawString();
		if (attributeValue != null) {
			setSubstDestination(attributeValue);
		}

		// The history entry is optional; when present, each element is decoded and appended to the
		// existing history.
		DataItem attributeValueAsData = attributes.get(SubstrateAttributes.SubstHistory.toString());
		if (attributeValueAsData != null) {

			E5List substHistoryList = (E5List) attributeValueAsData;
			List<DataItem> dataItems = substHistoryList.getDataItems();

			for (int i = 0; i < dataItems.size(); i++) {
				// Each element is a list whose first three items are the ASCII location ID, time
				// in and time out.
				E5List historyElements = (E5List) dataItems.get(i);
				List<DataItem> historyElemsAsList = historyElements.getDataItems();

				E5Ascii substLocIDAsAscii = (E5Ascii) historyElemsAsList.get(0);
				E5Ascii timeInAsAscii = (E5Ascii) historyElemsAsList.get(1);
				E5Ascii timeOutAsAscii = (E5Ascii) historyElemsAsList.get(2);

				String substLocId = substLocIDAsAscii.getRawString();
				String timeIn = timeInAsAscii.getRawString();
				String timeOut = timeOutAsAscii.getRawString();

				// The String constructor parses both times; a time that does not parse becomes
				// null.
				SubstrateHistory substrateHistory = new SubstrateHistory(substLocId, timeIn, timeOut);
				updateHistory(substrateHistory);

			}
		}

		attributeValueAsDataItem = attributes.get(SubstrateAttributes.SubstLocID.toString());
		attributeValueAsAscii = (E5Ascii) attributeValueAsDataItem;
		attributeValue = attributeValueAsAscii.getRawString();

		attributeValueAsDataItem = attributes.get(SubstrateAttributes.SubstSource.toString());
		attributeValueAsAscii = (E5Ascii) attributeValueAsDataItem;
		attributeValue = attributeValueAsAscii.getRawString();
		if (attributeValue != null) {
			setSubstSource(attributeValue);
		}

		attributeValueAsDataItem = attributes.get(SubstrateAttributes.SubstType.toString());
		attributeValueAsAscii = (E5Ascii) attributeValueAsDataItem;
		attributeValue = attributeValueAsAscii.getRawString();
		if (attributeValue != null) {
			setSubstType(attributeValue);
		}

		attributeValueAsDataItem = attributes.get(SubstrateAttributes.SubstUsage.toString());
		attributeValueAsAscii = (E5Ascii) attributeValueAsDataItem;
		attributeValue = attributeValueAsAscii.getRawString();
		if (attributeValue != null) {
			setSubstUsage(attributeValue);
		}
	}

	/**
	 * Get the previous state of the substrate
	 */
	public SubstrateTransportState getPrevTransportState() {
		// The cast holds because this machine was built only from SubstrateTransportState values.
		return (SubstrateTransportState) substrateTransportStateMachine.getPreviousState();
	}

	/**
	 * Get the previous state of the substrate
	 */
	public SubstrateProcessingState getPrevProcessingState() {
		return (SubstrateProcessingState) substrateProcessingStateMachine.getPreviousState();
	}

	/**
	 * Get the previous state of the substrate
	 */
	public SubstrateReadingState getPrevReadingState() {
		return (SubstrateReadingState) substrateReadingStateMachine.getPreviousState();
	}

	/**
	 * Get the current state of the substrate
	 */
	public SubstrateTransportState getTransportState() {
		return (SubstrateTransportState) substrateTransportStateMachine.getState();
	}

	/**
	 * Sets the state of the substrate. This should only be used if the client can ensure that the state change is consistent with the model that Substrate has for its states.
	 */
	public void setTransportState(SubstrateTransportState substrateTransportState) {
		// Unlike changeSubstrateTransportState, no ISubstrateListener is called here.
		this.substrateTransportStateMachine.setState(substrateTransportState);
	}

	/**
	 * Get the current state of the substrate
	 */
	public SubstrateProcessingState getProcessingState() {
		return (SubstrateProcessingState) substrateProcessingStateMachine.getState();
	}

	/**
	 * Sets the state of the substrate. This should only be used if the client can ensure that the state change is consistent with the model that Substrate has for its states.
	 */
	public void setProcessingState(SubstrateProcessingState substrateProcessingState) {
		this.substrateProcessingStateMachine.setState(substrateProcessingState);
	}

	/**
	 * Get the current state of the substrate
	 */
	public SubstrateReadingState getReadingState() {
		return (SubstrateReadingState) substrateReadingStateMachine.getState();
	}

	/**
	 * Sets the state of the substrate. This should only be used if the client can ensure that the state change is consistent with the model that Substrate has for its states.
	 */
	public void setReadingState(SubstrateReadingState substrateReadingState) {
		this.substrateReadingStateMachine.setState(substrateReadingState);
	}

	/**
	 * Returns null for a null class or string, and also when Enum.valueOf throws. The lookup is
	 * case-sensitive, so a name in the wrong case yields null.
	 */
	public <T extends Enum<T>> T getEnumFromString(Class<T> c, String string) {
		if (c != null && string != null) {
			try {
				return Enum.valueOf(c, string);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}
