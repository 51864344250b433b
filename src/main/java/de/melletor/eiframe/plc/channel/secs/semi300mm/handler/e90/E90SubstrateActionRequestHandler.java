/*
 * Keeps the E90 substrate and substrate-location model in step with the PLCs and the SECS host.
 * DCP messages from a PLC arrive at the annotated handleDCP_ methods, which look up the substrate
 * or location in the context store and ask that object to change state. The listener callbacks
 * below turn each state change into work: they refresh the variable cache, raise the SECS event
 * whose transition enumeration entry matches the (from, to) pair, and for substrates, and for
 * persistent locations, broadcast a DCP notification to all PLCs. For carriers,
 * createSubstratesFromCarrier fills the carrier's slot-indexed substrate map and only then derives
 * substrate locations from it, and createSubstrateLocationsFromCarrier depends on that map being
 * set first.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90;

import de.melletor.eiframe.plc.annotation.DCPPMHandler;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.Carrier;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierLocation;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierLocationType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.Content;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.SlotStatus;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.ISubstrateListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.ISubstrateLocationListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.Substrate;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.SubstrateLocation;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.SubstrateLocationState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.SubstrateProcessingState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.SubstrateReadingState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate.SubstrateTransportState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames.E87_Events_CarrierIDState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.reservedNames.E90_Events_AdditionalEvents;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.reservedNames.E90_Events_SubstrateTransportState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.reservedNames.E90_Variables;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.transitions.E90_SubstrateLocationTransitions;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.transitions.E90_SubstrateProcessingStateTransitions;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.transitions.E90_SubstrateReadingTransitions;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e90.transitions.E90_SubstrateTransportStateTransitions;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;
import de.melletor.eiframe.session.dcp.DCPMessageID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPBoolVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPStringVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * <blockquote>
 * 
 * This is the E90 handler
 * 
 * Substrate transport, processing and reading state changes as well as substrate location state changes are matched
 * against the E90 transition enumerations (e.g. E90_SubstrateTransportStateTransitions) to produce the proper SECS
 * events. The handler also updates the related variables in the variable cache and notifies all PLCs.</br>
 * 
 * </blockquote>
 * 
 */
public class E90SubstrateActionRequestHandler extends AbstractE90Handler implements ISubstrateListener,
        ISubstrateLocationListener {

    private static final Logger logger = Logger.getLogger(E90SubstrateActionRequestHandler.class);

    /**
     * Set only by subscribeListeners from the SubstrateReadingAvailable variable; while it stays
     * false, onSubstrateCreated leaves the reading state of new substrates untouched.
     */
    private boolean isSubstrateReadingAvailable = false;

    @Override
    public void subscribeListeners() {
        Parameter parameter = null;
        // The flag is read once per subscribeListeners call, so later changes to the cached
        // variable are not picked up here; a missing parameter leaves the false default, and the
        // cast requires the cached value to be a non-null Boolean.
        parameter = variableCache.getParameter(E90_Variables.SubstrateReadingAvailable.getName());
        if (parameter != null) {
            isSubstrateReadingAvailable = (boolean) parameter.getParameterValue();
        }
    }

    /**
     * <blockquote>
     * 
     * This method is charge of handling received NotificationSubstrateIDRead message
     * 
     * </blockquote>
     * 
     * Returns a void<br>
     * @param dcpDataMessage
     */
    @DCPPMHandler(packageID = DCPPackageID.E90, messageID = DCPMessageID.NotificationSubstrateIDRead)
    public void handleDCP_NotificationSubstrateIDRead(DCPMessage dcpDataMessage) {
        DCPStringVariable acquiredID = (DCPStringVariable) dcpDataMessage.getVariable(//
                DCPParameterID.SubstrateID.getParameterID());
        DCPStringVariable substLocID = (DCPStringVariable) dcpDataMessage.getVariable(//
                DCPParameterID.SubstrateLocationID.getParameterID());
        // TODO evaluate the read substrate ID
    }

    /**
     * <blockquote>
     * 
     * This method is charge of handling received NotificationSIDReaderEnabled message
     * 
     * </blockquote>
     * 
     * Returns a void<br>
     * @param dcpDataMessage
     */
    @DCPPMHandler(packageID = DCPPackageID.E90, messageID = DCPMessageID.NotificationSIDReaderEnabled)
    public void handleDCP_NotificationSIDReaderEnabled(DCPMessage dcpDataMessage) {

        // The location comes from the inherited lookup helper; an unknown location turns the
        // message into a no-op without any log entry.
        SubstrateLocation substrateLocation = getSubstrateLocationFromDCPMessage(dcpDataMessage);
        if (substrateLocation != null) {
            DCPBoolVariable enableSIDReader = (DCPBoolVariable) dcpDataMessage.getVariable(//
                    DCPParameterID.EnableSIDReader.getParameterID());
            // Stores the runtime reader flag on the location, overriding the default that
            // onSubstrateLocationCreated took from the SIDReaderAvailable equipment constant for
            // persistent locations.
            substrateLocation.setIDReaderAvailable(enableSIDReader.getValue());
        }
    }

    /**
     * <blockquote>
     * 
     * This method is charge of handling received RequestSubstrateProcessingStateChange message
     * 
     * </blockquote>
     * 
     * Returns a void<br>
     * @param dcpDataMessage
     */
    @DCPPMHandler(packageID = DCPPackageID.E90, messageID = DCPMessageID.RequestSubstrateProcessingStateChange)
    public void handleDCP_RequestSubstrateProcessingStateChange(DCPMessage dcpDataMessage) {
        DCPStringVariable substrateID = (DCPStringVariable) dcpDataMessage.getVariable(//
                DCPParameterID.SubstrateID.getParameterID());
        // The lookup returns null for an unknown substrate ID; the requested state is still
        // decoded below but then dropped by the null check.
        Substrate substrate = (Substrate) contextStore.getObjectsByTypeAndID(ObjectType.Substrate, substrateID
                .getValue());

        DCPByteVariable requestprocessingState = (DCPByteVariable) dcpDataMessage.getVariable(//
                DCPParameterID.SubstrateProcessingState.getParameterID());
        // The byte is widened to short before being mapped to the enum; the state change itself is
        // left to the substrate, and no cache update, event or PLC message is produced in this
        // method.
        SubstrateProcessingState substrateProcessingState = SubstrateProcessingState.getStatus(requestprocessingState
                .getValue().shortValue());
        if (substrate != null) {
            substrate.changeSubstrateProcessingState(substrateProcessingState);
        }
    }

    /**
     * <blockquote>
     * 
     * This method is charge of handling received NotificationSubstrateMoveOntoLocation message
     * 
     * </blockquote>
     * 
     * Returns a void<br>
     * @param dcpDataMessage
     */
    @DCPPMHandler(packageID = DCPPackageID.E90, messageID = DCPMessageID.NotificationSubstrateMoveOntoLocation)
    public void handleDCP_NotificationSubstrateMoveOntoLocation(DCPMessage dcpDataMessage) {
        // Both the location from the message and the substrate from the store must be known; if
        // either is missing nothing is changed and nothing is logged.
        SubstrateLocation substrateLocation = getSubstrateLocationFromDCPMessage(dcpDataMessage);
        if (substrateLocation != null) {
            DCPStringVariable dcpSubstrateID = (DCPStringVariable) dcpDataMessage.getVariable(//
                    DCPParameterID.SubstrateID.getParameterID());
            String substrateID = dcpSubstrateID.getValue();

            Substrate substrate = (Substrate) contextStore.getObjectsByTypeAndID(ObjectType.Substrate, substrateID);
            if (substrate != null) {
                // Requesting OCCUPIED with the substrate leads into the OCCUPIED branch of
                // onSubstrateLocationStateChanged, where the substrate is detached from other
                // locations and its transport state is recalculated.
                substrateLocation.changeSubstrateLocationState(SubstrateLocationState.OCCUPIED, substrate);
            }
        }
    }

    /**
     * <blockquote>
     * 
     * This method is charge of handling received NotificationSubstrateMoveOffLocation message
     * 
     * </blockquote>
     * 
     * Returns a void<br>
     * @param dcpDataMessage
     */
    @DCPPMHandler(packageID = DCPPackageID.E90, messageID = DCPMessageID.NotificationSubstrateMoveOffLocation)
    public void handleDCP_NotificationSubstrateMoveOffLocation(DCPMessage dcpDataMessage) {

        // Same lookups as the move-onto handler; an unknown location or substrate makes the
        // message a no-op.
        SubstrateLocation substrateLocation = getSubstrateLocationFromDCPMessage(dcpDataMessage);
        if (substrateLocation != null) {
            DCPStringVariable dcpSubstrateID = (DCPStringVariable) dcpDataMessage.getVariable(//
                    DCPParameterID.SubstrateID.getParameterID());
            String substrateID = dcpSubstrateID.getValue();

            Substrate substrate = (Substrate) contextStore.getObjectsByTypeAndID(ObjectType.Substrate, substrateID);
            if (substrate != null) {
                // UNOCCUPIED only clears the location's substrate in
                // onSubstrateLocationStateChanged; the substrate's transport state is not
                // recalculated on a move-off.
                substrateLocation.changeSubstrateLocationState(SubstrateLocationState.UNOCCUPIED, substrate);
            }
        }
    }

    /**
     * <blockquote>
     * 
     * This method is charge of handling received NotificationSubstrateMoveIntoCarrier
     * 
     * </blockquote>
     * 
     * Returns a void<br>
     * @param dcpDataMessage
     */
    @DCPPMHandler(packageID = DCPPackageID.E90, messageID = DCPMessageID.NotificationSubstrateMoveIntoCarrier)
    public void handleDCP_NotificationSubstrateMoveIntoCarrier(DCPMessage dcpDataMessage) {

        // Carrier slots are not named in the message directly; the location ID is built from the
        // carrier ID and slot number in the same format createSubstrateLocationFromCarrier
        // registers.
        DCPStringVariable dcpCarrierID = (DCPStringVariable) dcpDataMessage.getVariable(//
                DCPParameterID.CarrierID.getParameterID());
        String carrierID = dcpCarrierID.getValue();
        DCPByteVariable dcpSlotID = (DCPByteVariable) dcpDataMessage.getVariable(//
                DCPParameterID.SlotID.getParameterID());
        // The byte slot is widened through shortValue into a long so it can feed the %02d format.
        long slotID = dcpSlotID.getValue().shortValue();

        // Carrier CAR7 with slot 5 gives CAR7.05; slots of 10 and above are written as they are,
        // so slot 12 gives CAR7.12.
        String substLocName = String.format("%s.%02d", carrierID, slotID);
        SubstrateLocation substrateLocation = (SubstrateLocation) contextStore.getObjectsByTypeAndID(ObjectType.SubstLoc,
                substLocName);
        // A missing location means no locations were created for this carrier, for instance
        // because it does not sit on a FIMS carrier location (see createSubstratesFromCarrier);
        // the move is then only logged.
        if (substrateLocation == null) {
            logger.error("SubstrateLocation " + substLocName
                    + " could not be found in contextstore, because it is not temporarily generated!");
        } else {
            DCPStringVariable dcpSubstrateID = (DCPStringVariable) dcpDataMessage.getVariable(//
                    DCPParameterID.SubstrateID.getParameterID());
            String substrateID = dcpSubstrateID.getValue();

            Substrate substrate = (Substrate) contextStore.getObjectsByTypeAndID(ObjectType.Substrate, substrateID);
            // The substrate must already exist in the context store; an unknown substrate ID is
            // ignored silently, unlike an unknown location.
            if (substrate != null) {
                substrateLocation.changeSubstrateLocationState(SubstrateLocationState.OCCUPIED, substrate);
            }
        }
    }

    /**
     * <blockquote>
     * 
     * This method is charge of handling received NotificationSubstrateMoveFromCarrier
     * 
     * </blockquote>
     * 
     * Returns a void<br>
     * @param dcpDataMessage
     */
    @DCPPMHandler(packageID = DCPPackageID.E90, messageID = DCPMessageID.NotificationSubstrateMoveFromCarrier)
    public void handleDCP_NotificationSubstrateMoveFromCarrier(DCPMessage dcpDataMessage) {

        // Mirrors handleDCP_NotificationSubstrateMoveIntoCarrier, but requests UNOCCUPIED for the
        // slot location instead of OCCUPIED.
        DCPStringVariable dcpCarrierID = (DCPStringVariable) dcpDataMessage.getVariable(//
                DCPParameterID.CarrierID.getParameterID());
        String carrierID = dcpCarrierID.getValue();
        DCPByteVariable dcpSlotID = (DCPByteVariable) dcpDataMessage.getVariable(//
                DCPParameterID.SlotID.getParameterID());
        long slotID = dcpSlotID.getValue().shortValue();
        // Same carrier-plus-two-digit-slot name as the move-into handler, so both messages address
        // the same location object.
        String substLocName = String.format("%s.%02d", carrierID, slotID);
        SubstrateLocation substrateLocation = (SubstrateLocation) contextStore.getObjectsByTypeAndID(ObjectType.SubstLoc,
                substLocName);
        // Logged rather than thrown, so a carrier without slot locations does not stop message
        // handling.
        if (substrateLocation == null) {
            logger.error("SubstrateLocation " + substLocName
                    + " could not be found in contextstore, because it is not temporarily generated!");
        } else {
            DCPStringVariable dcpSubstrateID = (DCPStringVariable) dcpDataMessage.getVariable(//
                    DCPParameterID.SubstrateID.getParameterID());
            String substrateID = dcpSubstrateID.getValue();

            Substrate substrate = (Substrate) contextStore.getObjectsByTypeAndID(ObjectType.Substrate, substrateID);
            if (substrate != null) {
                // The substrate is passed along even though the location becomes empty, which lets
                // the listener callback receive which substrate left.
                substrateLocation.changeSubstrateLocationState(SubstrateLocationState.UNOCCUPIED, substrate);
            }
        }
    }

    /**
     * Puts a newly created substrate into its starting states; the boolean results of the change
     * calls are ignored here, unlike in performSubstrateStateInitialize.
     */
    @Override
    public void onSubstrateCreated(Substrate substrate) {
        String substrateID = substrate.getObjectID();
        // Transport first, then processing, then reading; each change is expected to come back
        // through the matching onSubstrate...Changed callback in this class.
        substrate.changeSubstrateTransportState(SubstrateTransportState.AT_SOURCE);
        substrate.changeSubstrateProcessingState(SubstrateProcessingState.NEEDS_PROCESSING);
        if (isSubstrateReadingAvailable) {
            substrate.changeSubstrateReadingState(SubstrateReadingState.NOT_CONFIRMED);
        }
        logger.info("*** onSubstrateCreated *** Created Substrate: " + substrateID + " with default values!");
    }

    /**
     * Publishes the substrate's last data and raises a destroy event chosen by its final transport
     * state.
     */
    @Override
    public void onSubstrateDestroyed(Substrate substrate) {
        String substrateID = substrate.getObjectID();
        // Refreshing the cache before raising the event means any variables read for the event
        // describe this substrate.
        updateVariableCacheSubstrate(substrate);

        // Only a substrate that ends AT_DESTINATION gets the transport-state destroy event; every
        // other transport state falls back to the generic any-state destroy event.
        if (substrate.getTransportState().equals(SubstrateTransportState.AT_DESTINATION)) {
            createAdditonalUpcomingEvent(//
                    E90_Events_SubstrateTransportState.AtDestination2SubstrateDestroyed);
        } else {
            createAdditonalUpcomingEvent(//
                    E90_Events_AdditionalEvents.AnySubstrateState2SubstrateDestroyed);
        }
        logger.info("*** onSubstrateDestroyed *** Destroyed Substrate: " + substrateID + "!");
    }

    /**
     * Each substrate state callback follows the same order: cache update, then the SECS event
     * picked from the transition enumeration by the previous and current state, then the broadcast
     * to all PLCs.
     */
    @Override
    public void onSubstrateTransportStateChanged(Substrate substrate) {
        SubstrateTransportState from = substrate.getPrevTransportState();
        SubstrateTransportState to = substrate.getTransportState();
        updateVariableCacheSubstrate(substrate);
        // The enumeration entry whose endpoints match the pair is used, e.g. AT_SOURCE to AT_WORK
        // selects the transport transition with exactly those two states.
        createUpcomingEventForStateTransition(E90_SubstrateTransportStateTransitions.values(), from, to);
        sendSubstrateTransportStateUpdateToAllPLCs(substrate);
    }

    /**
     * Same sequence as the transport callback, using the processing-state transitions and
     * processing-state notification.
     */
    @Override
    public void onSubstrateProcessingStateChanged(Substrate substrate) {
        SubstrateProcessingState from = substrate.getPrevProcessingState();
        SubstrateProcessingState to = substrate.getProcessingState();
        updateVariableCacheSubstrate(substrate);
        createUpcomingEventForStateTransition(E90_SubstrateProcessingStateTransitions.values(), from, to);
        sendSubstrateProcessingStateUpdateToAllPLCs(substrate);
    }

    /**
     * substIDReadSuccess only matters when the new reading state is WAITING_FOR_HOST; for every
     * other target state it is not consulted.
     */
    @Override
    public void onSubstrateReadingStateChanged(Substrate substrate, boolean substIDReadSuccess) {
        SubstrateReadingState from = substrate.getPrevReadingState();
        SubstrateReadingState to = substrate.getReadingState();
        updateVariableCacheSubstrate(substrate);
        //
        // this boolean is true only when transition 'IDNotRead2WaitingForHost_CIDReaderNotAvailable' is performed.
        // Then the event has been created in this method step (instead of in <code>createUpcomingEventForStateTransition</code>).
        // To avoid the same event to be created twice, the transition event is skipped in that case.
        boolean performTransitionEvent = false;
        // Per target state: NOT_CONFIRMED changes nothing extra, CONFIRMED publishes the acquired
        // ID, WAITING_FOR_HOST publishes it only after a successful read, and CONFIRMATION_FAILED
        // moves processing to SKIPPED.
        if (to == SubstrateReadingState.NOT_CONFIRMED) {
            // nothing to update for NOT_CONFIRMED
        } else if (to == SubstrateReadingState.CONFIRMED) {
            updateParameter(E90_Variables.AcquiredID, substrate.getAcquiredID());
        } else if (to == SubstrateReadingState.WAITING_FOR_HOST) {
            if (substIDReadSuccess) {
                updateParameter(E90_Variables.AcquiredID, substrate.getAcquiredID());

            } else {
                IReservedSECSNames upcomingEvent = //
                        E87_Events_CarrierIDState.IDNotRead2WaitingForHost_CIDReaderNotAvailable;
                secsChannel.createUpcomingEvent(upcomingEvent);
                performTransitionEvent = true;

            }
        } else if (to == SubstrateReadingState.CONFIRMATION_FAILED) {
            // This nested processing-state change is issued inside the reading callback, before
            // the reading transition event and the PLC notification below.
            substrate.changeSubstrateProcessingState(SubstrateProcessingState.SKIPPED);
        }

        if (!performTransitionEvent) {
            createUpcomingEventForStateTransition(E90_SubstrateReadingTransitions.values(), from, to);
        }
        // The PLC notification is sent in every branch, including the one where the regular
        // transition event was skipped.
        sendSubstrateIDStateUpdateToAllPLCs(substrate);
    }

    /**
     * Persistent locations only get their ID-reader default; non-persistent carrier slot locations
     * get three indexed cache parameters of their own, which onSubstrateLocationDestroyed removes
     * again.
     */
    @Override
    public void onSubstrateLocationCreated(SubstrateLocation substrateLocation) {
        String substrateLocationID = substrateLocation.getObjectID();
        int secsIndex = substrateLocation.getSECSIndex();

        if (substrateLocation.isPersistent()) {
            // The variable name is the SIDReaderAvailable name followed by the SECS index, e.g.
            // index 205 appended; the equipment-constant default value, not the current value,
            // sets the flag.
            Parameter parameter = variableCache.getParameter(E90_Variables.SIDReaderAvailable.getName() + secsIndex);
            if (parameter != null) {
                Boolean isIDReaderAvailable = (Boolean) parameter.getEcDefaultValue();
                substrateLocation.setIDReaderAvailable(isIDReaderAvailable);
            }
            logger.info("****** onSubstrateLocationCreated; Created the persistent " + secsIndex
                    + ".SubstrateLocation " + substrateLocationID + " with default values!");
        } else {
            // The three base variables are read without a null check, so SubstLocID, SubstLocState
            // and SubstLocSubstID must exist in the cache before a non-persistent location is
            // created.
            Parameter dvSubstLocID = variableCache.getParameter(E90_Variables.SubstLocID.getName());
            Parameter parameter = new Parameter();
            parameter.setParameterID(dvSubstLocID.getParameterID() + secsIndex);
            parameter.setParameterName(dvSubstLocID.getParameterName() + secsIndex);
            parameter.setParameterValue(substrateLocation.getObjectID());
            // The new parameter copies the base variable's ID and name, each combined with the
            // SECS index, and holds the location's object ID as its value.
            variableCache.initParameter(parameter);

            Parameter dvSubstLocState = variableCache.getParameter(E90_Variables.SubstLocState.getName());
            parameter = new Parameter();
            parameter.setParameterID(dvSubstLocState.getParameterID() + secsIndex);
            parameter.setParameterName(dvSubstLocState.getParameterName() + secsIndex);
            substrateLocation.getSubstLocState();

            // The indexed state parameter starts with the location's current state value as set at
            // construction.
            parameter.setParameterValue(substrateLocation.getSubstLocState().getValue());
            variableCache.initParameter(parameter);

            Parameter dvSubstLocSubstID = variableCache.getParameter(E90_Variables.SubstLocSubstID.getName());
            parameter = new Parameter();
            parameter.setParameterID(dvSubstLocSubstID.getParameterID() + secsIndex);
            parameter.setParameterName(dvSubstLocSubstID.getParameterName() + secsIndex);
            // The substrate ID starts empty; it is filled in only when updateVariableCacheSubstLoc
            // runs for this location.
            parameter.setParameterValue("");
            variableCache.initParameter(parameter);

            logger.info("****** onSubstrateLocationCreated; Created the nonpersistent " + secsIndex
                    + ".SubstrateLocation " + substrateLocationID + " with default values!");
        }
    }

    /**
     * Removes the indexed ID, state and substrate-ID parameters by base name plus SECS index.
     */
    @Override
    public void onSubstrateLocationDestroyed(SubstrateLocation substrateLocation) {
        String substrateLocationID = substrateLocation.getObjectID();
        int secsIndex = substrateLocation.getSECSIndex();
        // Each lookup is null-checked, so a persistent location, for which
        // onSubstrateLocationCreated made no such parameters, passes through without error.
        Parameter parameter = variableCache.getParameter(E90_Variables.SubstLocID.getName() + secsIndex);
        if (parameter != null) {
            variableCache.removeParameter(parameter);
        }

        parameter = variableCache.getParameter(E90_Variables.SubstLocState.getName() + secsIndex);
        if (parameter != null) {
            variableCache.removeParameter(parameter);
        }

        parameter = variableCache.getParameter(E90_Variables.SubstLocSubstID.getName() + secsIndex);
        if (parameter != null) {
            variableCache.removeParameter(parameter);
        }

        logger.info("****** onSubstrateLocationDestroyed " + secsIndex + ". SubstrateLocation " + substrateLocationID
                + "!");
    }

    /**
     * <blockquote>
     * 
     * This method is charge of creating substrates on this carrier
     * 
     * </blockquote>
     * 
     * Returns a void<br>
     * @param carrier
     */
    @Override
    public void createSubstratesFromCarrier(Carrier carrier) {
        // Builds the carrier's substrate map from its slot map and content map, which must both
        // have exactly one entry per slot of the carrier's capacity.
        List<SlotStatus> slotMap = carrier.getSlotMap();
        List<Content> contents = carrier.getContentMap().getContents();
        int capacity = carrier.getCapacity();

        // An empty content map creates no substrates and leaves the carrier's substrate map and
        // locations untouched.
        if (contents.size() == 0) {

            // no content map reported, no substrates are created

        } else if (contents.size() == capacity && slotMap.size() == capacity) {

            // The TreeMap keeps slot indices in ascending order, so
            // createSubstrateLocationsFromCarrier visits slots 1..capacity in order; empty slots
            // are stored with a null substrate so every slot has a key.
            TreeMap<Integer, Substrate> substrateMap = new TreeMap<Integer, Substrate>();
            //
            // Slot indices start at 1.
            //
            for (int i = 0; i < capacity; i++) {
                int slotIndex = i + 1;
                Substrate substrate = null;
                Content content = contents.get(i);
                SlotStatus slotStatus = slotMap.get(i);

                // Both UNDEFINED and EMPTY slot states leave the slot's substrate null; every
                // other slot state is treated as holding a substrate.
                if (slotStatus == SlotStatus.UNDEFINED || slotStatus == SlotStatus.EMPTY) {
                    // no substrate in this slot
                } else {

                    String substID = content.getSubstID();
                    String lotID = content.getLotID();

                    //
                    // If the ContentMap contains no substrate ID, the substrate ID is computed as the
                    // carrier ID followed by the slot id (e.g [Carrier=FIM1.33, slotID=5] -> Substrate: FIM1.33.05.
                    //
                    if (substID == null) {
                        substID = String.format("%s.%02d", carrier.getObjectID(), slotIndex);
                    }

                    // An existing substrate with the same ID is reused as is, keeping its lot ID;
                    // only a new substrate takes the content's lot ID and is added to the context
                    // store.
                    substrate = (Substrate) contextStore.getObjectsByTypeAndID(ObjectType.Substrate, substID);
                    if (substrate == null) {
                        substrate = new Substrate(substID);
                        substrate.setLotID(lotID);
                        contextStore.addObject(substrate);
                    }

                }
                // Runs for every slot, including empty ones, so the map size equals the capacity.
                substrateMap.put(slotIndex, substrate);
            }
            // The map is set before locations are built, since createSubstrateLocationsFromCarrier
            // reads it back from the carrier.
            carrier.setSubstrateMap(substrateMap);

            // The carrier's location ID is looked up as a carrier location; an unknown ID also
            // skips location creation.
            CarrierLocation carrierLocation = (CarrierLocation) contextStore.getObjectsByTypeAndID(ObjectType.CarrierLoc,
                    carrier.getLocationID());
            //
            // Substrate locations are only created for carriers on FIMS locations
            //
            if (carrierLocation != null && carrierLocation.getCarrierLocationType().equals(CarrierLocationType.FIMS)) {
                createSubstrateLocationsFromCarrier(carrier);
            }

        } else {
            logger.error("The Capacity of the carrier (" + capacity + ") mismatched "
                    + "to the size of ContentMap (" + contents.size() + ") or " + "to the size of SlotMap ("
                    + slotMap.size() + ")");
        }

    }

    /**
     * <blockquote>
     * 
     * This method is charge of creating substrateLoc for each substrate on this carrier
     * 
     * </blockquote>
     * 
     * Returns a void<br>
     * @param carrier
     */
    @Override
    public void createSubstrateLocationsFromCarrier(Carrier carrier) {
        // Creates or reuses one location per key of the substrate map, including empty slots, and
        // replaces the carrier's location list with the result.
        List<SubstrateLocation> substrateLocations = new ArrayList<SubstrateLocation>();
        TreeMap<Integer, Substrate> substrateMap = carrier.getSubstrateMap();
        Set<Integer> keySet = substrateMap.keySet();
        for (Integer slotIndex : keySet) {

            Substrate substrate = substrateMap.get(slotIndex);
            SubstrateLocation substrateLocation = createSubstrateLocationFromCarrier(carrier, substrate, slotIndex);

            substrateLocations.add(substrateLocation);
        }

        // The list order follows the ascending slot order of the TreeMap.
        carrier.setSubstrateLocations(substrateLocations);
    }

    @Override
    public void destroySubstrateLocationsFromCarrier(Carrier carrier) {
        // Each location handles its own teardown; the carrier's location list itself is not
        // cleared here.
        List<SubstrateLocation> substrateLocations = carrier.getSubstrateLocations();
        for (SubstrateLocation substrateLocation : substrateLocations) {
            substrateLocation.destroy();
        }
    }

    /**
     * Returns the location for one carrier slot, creating and registering it on first use, and
     * sets its state from whether the slot holds a substrate.
     */
    private SubstrateLocation createSubstrateLocationFromCarrier(Carrier carrier, Substrate substrate, int slotIndex) {
        String carrierID = carrier.getObjectID();
        String locationID = carrier.getLocationID();
        // Same name format as in the move-into and move-from carrier handlers, e.g. carrier CAR7
        // slot 5 gives CAR7.05.
        String substLocID = String.format("%s.%02d", carrierID, slotIndex);
        SubstrateLocation substrateLocation = (SubstrateLocation) contextStore.getObjectsByTypeAndID(ObjectType.SubstLoc,
                substLocID);
        // An existing location is reused and keeps its SECS index, even if the carrier now stands
        // on another FIMS location.
        if (substrateLocation == null) {
            // SECS index is the FIMS number times 100 plus the slot index
            int secsIndex = Integer.valueOf(locationID.substring("FIMS".length(), locationID.length())) * 100
                    + slotIndex;
            // With location FIMS2 and slot 5 the index is 2 * 100 + 5 = 205; the part after the
            // first four characters must parse as an integer, otherwise Integer.valueOf throws
            // NumberFormatException.
            substrateLocation = new SubstrateLocation(substLocID, secsIndex);
            contextStore.addObject(substrateLocation);
        }

        // The plain setters are used here, not changeSubstrateLocationState as in the move
        // handlers.
        if (substrate == null) {
            substrateLocation.setSubstLocState(SubstrateLocationState.UNOCCUPIED);
            substrateLocation.setSubstrate(null);
        } else {
            substrateLocation.setSubstLocState(SubstrateLocationState.OCCUPIED);
            substrateLocation.setSubstrate(substrate);
        }
        return substrateLocation;
    }

    @Override
    public void onSubstrateLocationStateChanged(SubstrateLocation substrateLocation, Substrate substrate) {
        // Both states are handled as IState so they can be matched against the location transition
        // enumeration.
        IState from = substrateLocation.getPrevSubstLocState();
        IState to = substrateLocation.getSubstLocState();

        // Only OCCUPIED carries a substrate; every other target state clears the location's
        // substrate.
        if (to.equals(SubstrateLocationState.OCCUPIED)) {
            //
            // At first substrate for all other locations from this substrate has to set to null.
            //
            List<SubstrateLocation> substLocationsForSubstrate = substrateLocation
                    .getSubstLocationsForSubstrate(substrate);
            // Clears the substrate on every location that still lists it, before attaching it
            // here.
            for (SubstrateLocation oldSubstrateLocation : substLocationsForSubstrate) {
                oldSubstrateLocation.setSubstrate(null);
            }

            //
            // Set the new substrate, when the new state is "Occupied"
            //
            substrateLocation.setSubstrate(substrate);

            //
            // Then change the substrate transport state.
            //
            changeSubstrateTransportState(substrateLocation, substrate);

        } else {
            //
            // Set the new substrate null, when the new state is "Unoccupied"
            //
            substrateLocation.setSubstrate(null);
        }

        // The cache is refreshed for both OCCUPIED and UNOCCUPIED, before the location transition
        // event is raised.
        updateVariableCacheSubstLoc(substrateLocation);

        createUpcomingEventForStateTransition(E90_SubstrateLocationTransitions.values(), from, to);

        // Only persistent locations are reported to the PLCs; carrier slot locations get the cache
        // update and SECS event only.
        if (substrateLocation.isPersistent()) {
            sendSubstrateLocationStateUpdateToAllPLCs(substrateLocation);
        }
    }

    /**
     * Persistent locations mean AT_WORK; for a non-persistent location the substrate is
     * AT_DESTINATION if the location ID equals its destination, otherwise AT_SOURCE.
     */
    private void changeSubstrateTransportState(SubstrateLocation substrateLocation, Substrate substrate) {
        String substLocID = substrateLocation.getObjectID();
        String substSourceID = substrate.getSubstSource();
        String substDestinationID = substrate.getSubstDestination();

        // An empty destination falls back to the source: with source CAR7.05 and no destination,
        // arriving back at CAR7.05 gives AT_DESTINATION, while arriving at CAR7.06 gives
        // AT_SOURCE.
        if (substDestinationID.equals("")) {
            substDestinationID = substSourceID;
        }

        // Persistence alone decides AT_WORK; the source and destination are not compared for
        // persistent locations.
        if (substrateLocation.isPersistent()) {
            substrate.changeSubstrateTransportState(SubstrateTransportState.AT_WORK);
        } else {
            if (substLocID.equals(substDestinationID)) {
                substrate.changeSubstrateTransportState(SubstrateTransportState.AT_DESTINATION);
            } else {
                substrate.changeSubstrateTransportState(SubstrateTransportState.AT_SOURCE);
            }
        }
    }

    /**
     * Initialization only fills the cache; unlike a state change it raises no event and sends
     * nothing to the PLCs.
     */
    @Override
    public void onSubstrateLocationStateInitialized(SubstrateLocation substrateLocation) {
        updateVariableCacheSubstLoc(substrateLocation);
    }

    /**
     * Writes both the location's indexed variables and the unindexed SubstLoc* variables, which
     * therefore hold the data of whichever location was updated last.
     */
    private void updateVariableCacheSubstLoc(SubstrateLocation substrateLocation) {
        String substrateID = substrateLocation.getsubstrateID();

        // For SECS index 205 this writes the SubstLocState name followed by 205.
        String variableName = E90_Variables.SubstLocState.getName() + substrateLocation.getSECSIndex();
        updateParameter(variableName, substrateLocation.getSubstLocState().getValue());

        variableName = E90_Variables.SubstLocSubstID.getName() + substrateLocation.getSECSIndex();
        updateParameter(variableName, substrateID);
        // The unindexed variables are written after the indexed ones and are overwritten by every
        // later location update.
        updateParameter(E90_Variables.SubstLocID, substrateLocation.getObjectID());
        updateParameter(E90_Variables.SubstLocSubstID, substrateID);

        updateParameter(E90_Variables.SubstLocState, substrateLocation.getSubstLocState().getValue());
    }

    /**
     * Publishes the current substrate's attributes and states to the unindexed Subst* variables.
     */
    private void updateVariableCacheSubstrate(Substrate substrate) {
        // A null substrate only clears SubstID; the other Subst* variables keep the previous
        // substrate's values.
        if (substrate == null) {
            updateParameter(E90_Variables.SubstID, "");
        } else {

            updateParameter(E90_Variables.SubstID, substrate.getObjectID());
            updateParameter(E90_Variables.SubstSubstLocID, substrate.getSubstLocID());
            updateParameter(E90_Variables.SubstSource, substrate.getSubstSource());
            updateParameter(E90_Variables.SubstDestination, substrate.getSubstDestination());
            // The history is written in whatever cache form getHistoryForCache returns.
            updateParameter(E90_Variables.SubstHistory, substrate.getHistoryForCache());
            updateParameter(E90_Variables.SubstLotID, substrate.getLotID());

            updateParameter(E90_Variables.SubstMtrlStatus, substrate.getMaterialStatus().getValue());
            updateParameter(E90_Variables.SubstState, substrate.getTransportState().getValue());
            updateParameter(E90_Variables.SubstProcState, substrate.getProcessingState().getValue());
            updateParameter(E90_Variables.SubstIDState, substrate.getReadingState().getValue());
            updateParameter(E90_Variables.SubstType, substrate.getSubstType().getValue());
            updateParameter(E90_Variables.SubstUsage, substrate.getSubstUsage().getValue());
        }
    }

    /**
     * Forces transport, processing and reading states back to their starting values; unlike
     * onSubstrateCreated, the reading state is reset even when substrate reading is not available.
     */
    public boolean performSubstrateStateInitialize(Substrate substrate) {
        boolean changeTSresult = false;
        boolean changePSresult = false;
        boolean changeIDresult = false;
        changeTSresult = substrate.changeSubstrateTransportState(SubstrateTransportState.AT_SOURCE);
        changePSresult = substrate.changeSubstrateProcessingState(SubstrateProcessingState.NEEDS_PROCESSING);
        changeIDresult = substrate.changeSubstrateReadingState(SubstrateReadingState.NOT_CONFIRMED);

        // True only if all three change calls report true; all three are still attempted, since
        // each result is assigned before this test.
        if (changeTSresult && changePSresult && changeIDresult) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each sender builds a two-variable E90 DCP data message, the object's ID as a string and its
     * state as a byte, tagged with this handler's protocol version, and passes it to
     * sendToAllPLCs.
     */
    private void sendSubstrateTransportStateUpdateToAllPLCs(Substrate substrate) {
        logger.info("About to send NotificationSubstrateTransportStateChanged for Substrate "
                + substrate.getObjectID());
        List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
        dcpVariables.add(//
                new DCPStringVariable(DCPParameterID.SubstrateID.getParameterID(), substrate.getObjectID()));
        dcpVariables.add(//
                new DCPByteVariable(DCPParameterID.SubstrateTransportState.getParameterID(),
                        substrate.getTransportState().getValue()));

        // The message ID is passed as its numeric value, together with the E90 package ID.
        DCPDataMessage dcpMessage = new DCPDataMessage(this.protocolAndApplicationVersion, //
                DCPPackageID.E90, DCPMessageID.NotificationSubstrateTransportStateChanged.getValue(), dcpVariables);

        sendToAllPLCs(dcpMessage);
    }

    /**
     * Same layout as the transport notification, carrying the processing-state value instead.
     */
    private void sendSubstrateProcessingStateUpdateToAllPLCs(Substrate substrate) {
        logger.info("About to send NotificationSubstrateProcessingStateChanged for Substrate "
                + substrate.getObjectID());
        List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
        dcpVariables.add(//
                new DCPStringVariable(DCPParameterID.SubstrateID.getParameterID(), substrate.getObjectID()));
        dcpVariables.add(//
                new DCPByteVariable(DCPParameterID.SubstrateProcessingState.getParameterID(), substrate
                        .getProcessingState().getValue()));

        DCPDataMessage dcpMessage = new DCPDataMessage(this.protocolAndApplicationVersion, //
                DCPPackageID.E90, DCPMessageID.NotificationSubstrateProcessingStateChanged.getValue(), dcpVariables);

        sendToAllPLCs(dcpMessage);
    }

    /**
     * The reading state goes out under the SubstrateIDState parameter and the
     * NotificationSubstrateIDStateChanged message.
     */
    private void sendSubstrateIDStateUpdateToAllPLCs(Substrate substrate) {
        logger.info("About to send NotificationSubstrateIDStateChanged for Substrate " + substrate.getObjectID());
        List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
        dcpVariables.add(//
                new DCPStringVariable(DCPParameterID.SubstrateID.getParameterID(), substrate.getObjectID()));
        dcpVariables.add(//
                new DCPByteVariable(DCPParameterID.SubstrateIDState.getParameterID(), substrate
                        .getReadingState().getValue()));

        DCPDataMessage dcpMessage = new DCPDataMessage(this.protocolAndApplicationVersion, //
                DCPPackageID.E90, DCPMessageID.NotificationSubstrateIDStateChanged.getValue(), dcpVariables);

        sendToAllPLCs(dcpMessage);
    }

    /**
     * Called only for persistent locations, from onSubstrateLocationStateChanged; carries the
     * location ID and its state value.
     */
    private void sendSubstrateLocationStateUpdateToAllPLCs(SubstrateLocation substrateLocation) {
        logger.info("About to send NotificationSubstrateLocationStateChanged for SubstrateLocation "
                + substrateLocation.getObjectID());
        List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
        dcpVariables.add(//
                new DCPStringVariable(DCPParameterID.SubstrateLocationID.getParameterID(), substrateLocation
                        .getObjectID()));
        dcpVariables.add(//
                new DCPByteVariable(DCPParameterID.SubstrateLocationState.getParameterID(), substrateLocation
                        .getSubstLocState().getValue()));

        DCPDataMessage dcpMessage = new DCPDataMessage(this.protocolAndApplicationVersion, //
                DCPPackageID.E90, DCPMessageID.NotificationSubstrateLocationStateChanged.getValue(), dcpVariables);

        sendToAllPLCs(dcpMessage);
    }

}
