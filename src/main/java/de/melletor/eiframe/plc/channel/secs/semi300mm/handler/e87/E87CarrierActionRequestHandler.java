/*
 * Coordinates carriers at load ports between the host, which sends S3F17 carrier action requests,
 * and the PLCs, which send DCP notifications about physical carrier events and receive DCP
 * requests in return. dispatch routes a host request by its action string. The chosen method
 * checks it against the carrier and load port objects held in contextStore, creates, changes or
 * destroys carriers, and answers through sendReply. PLC notifications change load port states,
 * move carriers between carrier locations and send the next request. Clamping, ID read, dock and
 * open, slot map read, processing, close and undock, unclamp and removal thus follow one another
 * across the handlers. The carrier state listeners write event variables with updateParameter
 * before raising events, and the ID and slot map listeners also send the follow-up request for
 * verification results.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87;

import de.melletor.eiframe.plc.annotation.DCPPMHandler;
import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;
import de.melletor.eiframe.plc.channel.secs.semi300mm.SECSErrorCode;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.ScanQuality;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.Carrier;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierAccessingState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierAction;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierAttributes;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierIDState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierLocation;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierLocationType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierSlotMapState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.Content;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.ContentMap;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.ICarrierListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.ICarrierLocationListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.Reason;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.SlotStatus;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPort;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPortCarrierAssociationState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPortReservationState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPortTransferState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames.E87_Events_Additional_Carrier;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames.E87_Events_CarrierIDState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames.E87_Variables;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions.E87_CarrierAccessingStateTransitions;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions.E87_CarrierIDStateTransitions;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions.E87_CarrierSlotMapStateTransitions;
import de.melletor.eiframe.plc.channel.utils.CaseInsensitiveHashMap;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.eiframe.session.dcp.DCPMessageID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPBLOBVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPStringVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Serves both as the message handler and as the carrier and carrier location listener. Apart from
 * its static logger it keeps no fields of its own and works only through the inherited
 * contextStore, variableCache, secsChannel and send helpers.
 */
public class E87CarrierActionRequestHandler extends AbstractE87Handler implements ICarrierListener,
		ICarrierLocationListener {
	private static final Logger logger = Logger.getLogger(E87CarrierActionRequestHandler.class);

	/**
	 * The body is empty, so no listeners are subscribed from here.
	 */
	@Override
	public void subscribeListeners() {
	}

	@SECSSFHandler(stream = 3, function = 17)
	public void handleS3F17_CarrierActionRequest(SECS2Message secs2message) {
		// The message body must be a list holding at least two items with the action string at
		// index 1. Any other shape ends in a ClassCastException or IndexOutOfBoundsException
		// before dispatch is reached.
		E5List e5List = (E5List) secs2message.getDataItem();

		List<DataItem> dataItems = e5List.getDataItems();

		// second list item is the carrier action
		// e5List contains first DataID (UNS). We won't compare it
		E5Ascii e5CarrierAction = (E5Ascii) dataItems.get(1);
		String carrierAction = e5CarrierAction.getRawString();
		// The whole message, not just the action, is passed on, because each action method reads
		// its carrier ID, port and attributes from fixed positions in the same list and needs the
		// message to reply to.
		dispatch(carrierAction, secs2message);
	}

	/**
	 * A placed carrier blocks transfers at the port and ends any reservation. Its load port
	 * location is then written into the location matrix with the literal carrier ID "UNKNOWN",
	 * because the real ID is learned only later by an ID read or host command.
	 */
	@DCPPMHandler(packageID = DCPPackageID.E87, messageID = DCPMessageID.NotificationCarrierPlaced)
	public void handleDCP_NotificationCarrierPlaced(DCPMessage receivedDCPMessage) {

		// getLoadPortFromDCPMessage yields null when the port is not known, and in that case the
		// notification is ignored without any reply.
		LoadPort loadPort = getLoadPortFromDCPMessage(receivedDCPMessage);

		if (loadPort != null) {
			loadPort.changeLoadPortTransferState(LoadPortTransferState.TRANSFER_BLOCKED);
			// The reservation state is changed only when it differs, so a port that is already not
			// reserved sees no transition call.
			if (loadPort.getLoadPortReservationState() != LoadPortReservationState.NOT_RESERVED) {
				loadPort.changeLoadPortReservationState(LoadPortReservationState.NOT_RESERVED);
			}

			CarrierLocation carrierLocation = loadPort.getCarrierLocLP();
			updateCarrierLocationMatrix(carrierLocation, "UNKNOWN");
		}
	}

	/**
	 * Handles removal in a fixed order: the carrier is taken off the load port location, the port
	 * is disassociated and set ready to load, and the carrier object is destroyed last.
	 */
	@DCPPMHandler(packageID = DCPPackageID.E87, messageID = DCPMessageID.NotificationCarrierRemoved)
	public void handleDCP_NotificationCarrierRemoved(DCPMessage receivedDCPMessage) {

		LoadPort loadPort = getLoadPortFromDCPMessage(receivedDCPMessage);

		if (loadPort != null) {
			CarrierLocation carrierLocation = loadPort.getCarrierLocLP();

			// The carrier is read before the location is cleared; after setCarrier(null) it could
			// no longer be reached from the location to be destroyed.
			Carrier carrier = carrierLocation.getCarrier();

			carrierLocation.setCarrier(null);
			loadPort.changeLoadPortCarrierAssociationState(LoadPortCarrierAssociationState.NOT_ASSOCIATED, null);
			loadPort.changeLoadPortTransferState(LoadPortTransferState.READY_TO_LOAD);

			// The location may hold no carrier, for example when the ID was never read, and then
			// there is nothing to destroy.
			if (carrier != null) {
				carrier.destroy();
			}
		}
	}

	/**
	 * Decides how the carrier ID is learned once the carrier is clamped. With an ID reader, a read
	 * is requested whether or not the port is bound. Without a reader, a bound port takes its
	 * associated carrier directly, and an unbound port only raises UnknownCarrierID.
	 */
	@DCPPMHandler(packageID = DCPPackageID.E87, messageID = DCPMessageID.NotificationCarrierClamped)
	public void handleDCP_NotificationCarrierClamped(DCPMessage receivedDCPMessage) {

		LoadPort loadPort = getLoadPortFromDCPMessage(receivedDCPMessage);

		if (loadPort != null) {
			CarrierLocation carrierLocation = loadPort.getCarrierLocLP();

			// update context store variables, for listening Events: CarrierClamped
			updateParameter(E87_Variables.PortID, loadPort.getPortID());
			// The three variables are written before any event is created so that the
			// CarrierClamped and UnknownCarrierID events report this port, carrier and location.
			updateParameter(E87_Variables.CarrierID, carrierLocation.getCarrierID());
			updateParameter(E87_Variables.LocationID, loadPort.getCarrierLocLP_ID());

			if (loadPort.getLoadPortCarrierAssociationState() == LoadPortCarrierAssociationState.ASSOCIATED) {
				if (loadPort.isIDReaderAvailable()) {
					sendRequestCarrierIDRead(loadPort.getPortID());
				} else {
					// Without a reader, the carrier bound by Bind or ProceedWithCarrier is placed
					// on the load port location as is, since no read can confirm its ID.
					Carrier carrier = loadPort.getAssociatedCarrier();
					carrierLocation.setCarrier(carrier);
					// With ID verification bypassed, the carrier goes straight to
					// ID_VERIFICATION_OK; otherwise the host has to confirm it from
					// WAITING_FOR_HOST. If the carrier reports these changes to
					// onCarrierIDStateChanged, the OK path there leads on to a dock and open
					// request.
					if (loadPort.isBypassCIDVerification()) {
						carrier.changeCarrierIDState(CarrierIDState.ID_VERIFICATION_OK);
					} else {
						carrier.changeCarrierIDState(CarrierIDState.WAITING_FOR_HOST);
					}
				}
			} else {
				if (loadPort.isIDReaderAvailable()) {
					sendRequestCarrierIDRead(loadPort.getPortID());
				} else {
					// An unbound port without a reader cannot identify the carrier, so only the
					// event is raised and no carrier object is created.
					createAdditonalUpcomingEvent(E87_Events_Additional_Carrier.UnknownCarrierID);
				}
			}

			// generate event for CarrierClamped after CarrierIDState transition
			createAdditonalUpcomingEvent(E87_Events_Additional_Carrier.CarrierClamped);
		}
	}

	/**
	 * Reports the unclamp and then prepares removal: the event is raised first with the current
	 * port, carrier and location variables, transfers are blocked, and the PLCs are asked to
	 * remove the carrier.
	 */
	@DCPPMHandler(packageID = DCPPackageID.E87, messageID = DCPMessageID.NotificationCarrierUnclamped)
	public void handleDCP_NotificationCarrierUnclamped(DCPMessage receivedDCPMessage) {

		LoadPort loadPort = getLoadPortFromDCPMessage(receivedDCPMessage);

		if (loadPort != null) {
			CarrierLocation carrierLocation = loadPort.getCarrierLocLP();

			// update context store variables, for listening Events: CarrierUnclamped
			updateParameter(E87_Variables.PortID, loadPort.getPortID());
			updateParameter(E87_Variables.CarrierID, carrierLocation.getCarrierID());
			updateParameter(E87_Variables.LocationID, loadPort.getCarrierLocLP_ID());

			// generate event for CarrierUnclamped
			createAdditonalUpcomingEvent(E87_Events_Additional_Carrier.CarrierUnclamped);

			loadPort.changeLoadPortTransferState(LoadPortTransferState.TRANSFER_BLOCKED);

			sendRequestCarrierRemove(loadPort.getPortID());
		}
	}

	/**
	 * performCarrierLocationChangeFromDCPMessage resolves the location and first moves the carrier
	 * there. The slot map read request then names the port, the location's SECS index as carrier
	 * location ID, and the carrier ID read from that location.
	 */
	@DCPPMHandler(packageID = DCPPackageID.E87, messageID = DCPMessageID.NotificationCarrierDockedAndOpened)
	public void handleDCP_NotificationCarrierDockedAndOpened(DCPMessage receivedDCPMessage) {
		CarrierLocation carrierLocation = performCarrierLocationChangeFromDCPMessage(
				DCPMessageID.NotificationCarrierDockedAndOpened, receivedDCPMessage);
		if (carrierLocation != null) {
			sendRequestSlotMapRead(carrierLocation.getLoadPortID(), (short) carrierLocation.getSECSIndex(),
					carrierLocation.getCarrierID());
		}
	}

	/**
	 * Once the carrier is closed and undocked, the port of its resolved location is readied for
	 * unloading and an unclamp is requested.
	 */
	@DCPPMHandler(packageID = DCPPackageID.E87, messageID = DCPMessageID.NotificationCarrierClosedAndUndocked)
	public void handleDCP_NotificationCarrierClosedAndUndocked(DCPMessage receivedDCPMessage) {
		CarrierLocation carrierLocation = performCarrierLocationChangeFromDCPMessage(
				DCPMessageID.NotificationCarrierClosedAndUndocked, receivedDCPMessage);
		if (carrierLocation != null) {

			short loadPortID = carrierLocation.getLoadPortID();

			// Load ports are stored under the decimal text of their port number, for example port
			// 2 under "2".
			LoadPort loadPort = (LoadPort) contextStore.getObjectsByTypeAndID(ObjectType.LoadPort, loadPortID + "");

			performPreCarrierUnclamp(loadPort);
		}
	}

	/**
	 * Shared by the close and undock notification and by a failed ID verification. The port is set
	 * READY_TO_UNLOAD before the unclamp request goes out; a null port is only logged, and nothing
	 * is sent.
	 */
	private void performPreCarrierUnclamp(LoadPort loadPort) {
		if (loadPort == null) {
			logger.error("Cannot handle Unclamp, because the LoadPort is Null");
			return;
		}
		loadPort.changeLoadPortTransferState(LoadPortTransferState.READY_TO_UNLOAD);
		sendRequestCarrierUnclamp(loadPort.getPortID());
	}

	/**
	 * The port is boxed as a Short from the location, not read from a LoadPort, so this works even
	 * where no load port object is looked up.
	 */
	@DCPPMHandler(packageID = DCPPackageID.E87, messageID = DCPMessageID.NotificationCarrierOpened)
	public void handleDCP_NotificationCarrierOpened(DCPMessage receivedDCPMessage) {
		CarrierLocation carrierLocation = performCarrierLocationChangeFromDCPMessage(
				DCPMessageID.NotificationCarrierOpened, receivedDCPMessage);
		if (carrierLocation != null) {
			// update variables for Events
			updateParameter(E87_Variables.PortID, Short.valueOf(carrierLocation.getLoadPortID()));
			updateParameter(E87_Variables.CarrierID, carrierLocation.getCarrierID());
			updateParameter(E87_Variables.LocationID, carrierLocation.getObjectID());

			// generate event for CarrierOpened
			createAdditonalUpcomingEvent(E87_Events_Additional_Carrier.CarrierOpened);
		}
	}

	/**
	 * Mirrors the opened handler: the location's port, carrier and location IDs are published
	 * before the CarrierClosed event is created.
	 */
	@DCPPMHandler(packageID = DCPPackageID.E87, messageID = DCPMessageID.NotificationCarrierClosed)
	public void handleDCP_NotificationCarrierClosed(DCPMessage receivedDCPMessage) {
		CarrierLocation carrierLocation = performCarrierLocationChangeFromDCPMessage(
				DCPMessageID.NotificationCarrierClosed, receivedDCPMessage);
		if (carrierLocation != null) {
			// update variables for Events
			updateParameter(E87_Variables.PortID, Short.valueOf(carrierLocation.getLoadPortID()));
			updateParameter(E87_Variables.CarrierID, carrierLocation.getCarrierID());
			updateParameter(E87_Variables.LocationID, carrierLocation.getObjectID());

			// generate event for CarrierClosed
			createAdditonalUpcomingEvent(E87_Events_Additional_Carrier.CarrierClosed);
		}
	}

	/**
	 * Reads the carrier ID string and the one-byte CID scan quality from the notification, maps
	 * the byte to a ScanQuality and leaves the decision to performCarrierIDReadFromEQ.
	 */
	@DCPPMHandler(packageID = DCPPackageID.E87, messageID = DCPMessageID.NotificationCarrierIDRead)
	public void handleDCP_NotificationCarrierIDRead(DCPMessage receivedDCPMessage) {
		LoadPort loadPort = getLoadPortFromDCPMessage(receivedDCPMessage);

		if (loadPort != null) {

			String carrierID = ((DCPStringVariable) receivedDCPMessage
					.getVariable(DCPParameterID.CarrierID.getParameterID())).getValue();
			short cidQuality = ((DCPByteVariable) receivedDCPMessage.getVariable(DCPParameterID.CIDScanQuality
					.getParameterID())).getValue().shortValue();
			ScanQuality cidScanQuality = ScanQuality.getScanQuality(cidQuality);

			performCarrierIDReadFromEQ(loadPort, carrierID, cidScanQuality);
		}
	}

	/**
	 * Turns the slot map BLOB into a list with one SlotStatus per byte, keeping byte order; for
	 * example three bytes give a list of three statuses, slot 1 first.
	 */
	@DCPPMHandler(packageID = DCPPackageID.E87, messageID = DCPMessageID.NotificationSlotMapRead)
	public void handleDCP_NotificationSlotMapRead(DCPMessage receivedDCPMessage) {
		CarrierLocation carrierLocation = performCarrierLocationChangeFromDCPMessage(
				DCPMessageID.NotificationSlotMapRead, receivedDCPMessage);
		if (carrierLocation != null) {

			byte[] rawSlotMap = ((DCPBLOBVariable) receivedDCPMessage.getVariable(DCPParameterID.SlotMap
					.getParameterID())).getValue();
			List<SlotStatus> slotMap = new ArrayList<SlotStatus>();
			for (byte b : rawSlotMap) {
				SlotStatus status = SlotStatus.getStatus(b);
				slotMap.add(status);
			}
			// The slot map scan quality arrives as a separate byte variable and decides in
			// performSlotMapReadFromEQ whether the map is compared, stored or discarded.
			short smQuality = ((DCPByteVariable) receivedDCPMessage.getVariable(DCPParameterID.SMScanQuality
					.getParameterID())).getValue().shortValue();
			ScanQuality smScanQuality = ScanQuality.getScanQuality(smQuality);

			// The carrier is taken from the location that
			// performCarrierLocationChangeFromDCPMessage has just updated, not looked up by an ID
			// in the message.
			Carrier carrier = carrierLocation.getCarrier();
			logger.info("Received slot map for Carrier " + carrier.getObjectID() + "\nSlotMap: " + slotMap);
			performSlotMapReadFromEQ(carrier, slotMap, smScanQuality);
		}
	}

	/**
	 * When processing is reported, the carrier is asked to close and undock at the same port and
	 * location; the closed and undocked notification then leads to the unclamp.
	 */
	@DCPPMHandler(packageID = DCPPackageID.E87, messageID = DCPMessageID.NotificationCarrierProcessed)
	public void handleDCP_NotificationCarrierProcessed(DCPMessage receivedDCPMessage) {
		CarrierLocation carrierLocation = performCarrierLocationChangeFromDCPMessage(
				DCPMessageID.NotificationCarrierProcessed, receivedDCPMessage);
		if (carrierLocation != null) {
			sendRequestCarrierCloseAndUndock(carrierLocation.getLoadPortID(), (short) carrierLocation.getSECSIndex(),
					carrierLocation.getCarrierID());
		}
	}

	@DCPPMHandler(packageID = DCPPackageID.E87, messageID = DCPMessageID.NotificationCarrierLocationChanged)
	public void handleDCP_NotificationCarrierLocationChanged(DCPMessage receivedDCPMessage) {
		// Unlike the other location-based handlers, the location here comes straight from the
		// message, with no load port or multi-location lookup.
		CarrierLocation carrierLocation = getCarrierLocationFromDCPMessage(receivedDCPMessage);

		if (carrierLocation != null) {
			String carrierID = ((DCPStringVariable) receivedDCPMessage
					.getVariable(DCPParameterID.CarrierID.getParameterID())).getValue();
			// Moves the carrier named in the message to this location; unknown carrier IDs or a
			// carrier already there leave everything unchanged.
			updateCarrierLocationWithCarrier(carrierLocation, carrierID);
		}
	}

	/**
	 * Sets the initial states of a newly created carrier according to the action that created it.
	 * Slot map and accessing states start at SLOT_MAP_NOT_READ and NOT_ACCESSED for the five
	 * listed actions. The ID state depends on how far verification already is: ID_NOT_READ,
	 * WAITING_FOR_HOST, ID_VERIFICATION_OK or ID_VERIFICATION_FAILED. Any other action leaves the
	 * carrier's states as its constructor set them.
	 */
	private void performStateMachineForNewCarrier(Carrier carrier, CarrierAction carrierAction) {
		switch (carrierAction) {
		case Bind:
		case CarrierNotification:
		case CarrierRecreate:
			carrier.changeCarrierIDState(CarrierIDState.ID_NOT_READ);
			carrier.changeCarrierSlotMapState(CarrierSlotMapState.SLOT_MAP_NOT_READ);
			carrier.changeCarrierAccessingState(CarrierAccessingState.NOT_ACCESSED);
			break;
		case CarrierIDReadByEq:
			// Bei der initialen Verifikation der CarrierID durch die Equipment
			// Ausnahme Unbekannte CID
			carrier.changeCarrierIDState(CarrierIDState.WAITING_FOR_HOST);
			carrier.changeCarrierSlotMapState(CarrierSlotMapState.SLOT_MAP_NOT_READ);
			carrier.changeCarrierAccessingState(CarrierAccessingState.NOT_ACCESSED);
			break;
		case ProceedWithCarrier:
			carrier.changeCarrierIDState(CarrierIDState.ID_VERIFICATION_OK);
			carrier.changeCarrierSlotMapState(CarrierSlotMapState.SLOT_MAP_NOT_READ);
			carrier.changeCarrierAccessingState(CarrierAccessingState.NOT_ACCESSED);
			break;
		case CancelCarrier:
			carrier.changeCarrierIDState(CarrierIDState.ID_VERIFICATION_FAILED);
			carrier.changeCarrierSlotMapState(CarrierSlotMapState.SLOT_MAP_NOT_READ);
			carrier.changeCarrierAccessingState(CarrierAccessingState.NOT_ACCESSED);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the method that matches the carrier action. Known actions without a branch body are
	 * treated as the existing comment describes.
	 */
	private void dispatch(String action, SECS2Message secs2message) {
		logger.info("Received CarrierAction request " + action);

		// The comparisons use ==, so a null result from fromString, like any action without its
		// own branch, reaches the final else.
		CarrierAction carrierAction = CarrierAction.fromString(action);
		/*
		 * here comes another big *switch*-statement according to the different services
		 */
		// actions with an empty branch are accepted but not handled; no reply is sent
		if (carrierAction == CarrierAction.Bind) {
			performBind(secs2message);
		} else if (carrierAction == CarrierAction.CancelBind) {
			cancelBind(secs2message);
		} else if (carrierAction == CarrierAction.CancelAllCarrierOut) {
		} else if (carrierAction == CarrierAction.CancelCarrier) {
			performCancelCarrier(secs2message);
		} else if (carrierAction == CarrierAction.CancelCarrierAtPort) {
		} else if (carrierAction == CarrierAction.CancelCarrierNotification) {
			cancelNotification(secs2message);
		} else if (carrierAction == CarrierAction.CancelCarrierOut) {
		} else if (carrierAction == CarrierAction.CarrierIn) {
		} else if (carrierAction == CarrierAction.CarrierNotification) {
			notification(secs2message);
		} else if (carrierAction == CarrierAction.CarrierOut) {
		} else if (carrierAction == CarrierAction.CarrierRecreate) {
			recreate(secs2message);
		} else if (carrierAction == CarrierAction.CarrierRelease) {
		} else if (carrierAction == CarrierAction.ProceedWithCarrier) {
			performProceedWithCarrier(secs2message);
		} else {
			// An unsupported action is answered as a failure with one UnsupportedOptionRequested
			// error in the error list.
			boolean requestFail = true;
			E5List requestErrors = new E5List();

			// CarrierAction request failed
			logger.warn("Unsupported option [service] requested ");
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.UnsupportedOptionRequested.getErrorAsE5List());
			sendReply(secs2message, requestFail, requestErrors);
		}
	}

	/**
	 * Cancels a carrier. Item 2 holds the carrier ID and item 3 is optionally a port number. An
	 * unknown carrier is created in the failed state when a port is given. An existing carrier
	 * that is not in access gets its ID or slot map verification failed.
	 */
	public void performCancelCarrier(SECS2Message secs2message) {
		boolean requestFail = false;
		E5List requestErrors = new E5List();

		E5List e5List = (E5List) secs2message.getDataItem();

		List<DataItem> dataItems = e5List.getDataItems();

		// cast third item in e5List to e5_Ascii
		E5Ascii carrierIDE5Ascii = (E5Ascii) dataItems.get(2);
		String carrierID = carrierIDE5Ascii.getRawString();

		Carrier carrier = (Carrier) contextStore.getObjectsByTypeAndID(ObjectType.Carrier, carrierID);
		
		// fourth element can be either CarrierAttribute or PortNumber
		// we will check if the filed is PortNumber field
		DataItem item = dataItems.get(3);
		// ParameterConverter returns a value for item 3 when it can be read as a parameter; only
		// then is the item taken as the port number.
		Object portObj = ParameterConverter.getValueFromDataItem(item);

		LoadPort loadPort = null;
		if (portObj != null) {
			// When the item has a value it must be a U1 port number, or the cast throws.
			E5U1 port = (E5U1) item;
			long portNumber = port.longValue();
			// An unknown port ends the request at once with LoadPortDoesNotExist, before the
			// carrier is checked at all.
			loadPort = (LoadPort) contextStore.getObjectsByTypeAndID(ObjectType.LoadPort, String.valueOf(portNumber));
			if (loadPort == null) {
				logger.warn(" LoadPort doesn't exist " + portNumber);
				requestFail = true;
				requestErrors.addDataItem(SECSErrorCode.LoadPortDoesNotExist.getErrorAsE5List());
				sendReply(secs2message, requestFail, requestErrors);
				return;
			}
		}

		if (carrier == null) {
			// With neither a known carrier nor a port there is nothing to cancel, and
			// UnknownObjectInstance is reported in the reply sent after this block.
			if (portObj == null) {
				logger.warn("Unknown object instance \u00ef\u00bf\u00bd Unknown CarrierID =" + carrierID);
				requestFail = true;
				requestErrors.addDataItem(SECSErrorCode.UnknownObjectInstance.getErrorAsE5List());
			} else {
				// For an unknown carrier at a given port, creating it with CancelCarrier starts it
				// in ID_VERIFICATION_FAILED, and the port is then bound to it.
				carrier = createNewCarrier(carrierID, loadPort.getCarrierLocLP_ID(), CarrierAction.CancelCarrier);
				loadPort.changeLoadPortCarrierAssociationState(LoadPortCarrierAssociationState.ASSOCIATED, carrier);
			}

		} else {
			// Carrier Object already exists: cancelling is not allowed while the carrier is in access
			CarrierAccessingState accessState = carrier.getAccessingState();
			// A carrier that is IN_ACCESS cannot be cancelled; the error is added and sent by the
			// final reply.
			if (accessState == CarrierAccessingState.IN_ACCESS) {
				logger.warn(" Command not valid for current Carrier Accessing state " + accessState);
				requestFail = true;
				requestErrors.addDataItem(SECSErrorCode.CommandNotValidForCurrentState.getErrorAsE5List());
			} else {

				boolean carrierStateHasChanged = false;

				CarrierLocation carrierLocation = (CarrierLocation) contextStore.getObjectsByTypeAndID(
						ObjectType.CarrierLoc, carrier.getLocationID());

				// Whichever verification is still pending is failed. A carrier whose ID is not yet
				// verified fails its ID, and one already at ID_VERIFICATION_OK fails its slot map
				// instead.
				if (!carrier.getIDState().equals(CarrierIDState.ID_VERIFICATION_OK)) {
					carrierStateHasChanged = carrier.changeCarrierIDState(CarrierIDState.ID_VERIFICATION_FAILED);
				} else {
					carrierStateHasChanged = carrier
							.changeCarrierSlotMapState(CarrierSlotMapState.SLOT_MAP_VERIFICATION_FAILED);
				}

				// The change methods report false when the state machine rejects the transition,
				// for example failing a slot map that was already verified, and that case is
				// answered with CommandNotValidForCurrentState.
				if (!carrierStateHasChanged) {
					logger.warn("Can't cancel carrier " + carrierID
							+ ", because the some states has an invalid Transition");
					requestFail = true;
					requestErrors.addDataItem(SECSErrorCode.CommandNotValidForCurrentState.getErrorAsE5List());
					sendReply(secs2message, requestFail, requestErrors);
					return;
				}
			}
		}

		// A single reply covers success, the unknown carrier case and the IN_ACCESS case; only the
		// early error paths above reply on their own.
		sendReply(secs2message, requestFail, requestErrors);
		return;

	}

	/**
	 * Replaces an existing carrier with a fresh one of the same ID. The old carrier's location
	 * must lead to an existing load port. Its accessing state must be CARRIER_COMPLETE or
	 * CARRIER_STOPPED, and that port must be READY_TO_UNLOAD. Item 4 supplies the attributes for
	 * the new carrier.
	 */
	private void recreate(SECS2Message secs2message) {
		E5List e5List = (E5List) secs2message.getDataItem();
		List<DataItem> dataItems = e5List.getDataItems();

		// cast third item in e5List to e5_Ascii
		E5Ascii carrierIDE5Ascii = (E5Ascii) dataItems.get(2);
		String carrierID = carrierIDE5Ascii.getRawString();

		boolean requestFail = false;
		E5List requestErrors = new E5List();

		Carrier carrier = (Carrier) contextStore.getObjectsByTypeAndID(ObjectType.Carrier, carrierID);
		if (carrier == null) {
			logger.warn("Unknown object instance \u00ef\u00bf\u00bd Unknown CarrierID =" + carrierID);
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.UnknownObjectInstance.getErrorAsE5List());
			sendReply(secs2message, requestFail, requestErrors);
			return;
		}

		// The port to check is derived from the carrier's current location, since the request does
		// not carry a port number for this action.
		CarrierLocation carrierLocation = (CarrierLocation) contextStore.getObjectsByTypeAndID(ObjectType.CarrierLoc,
				carrier.getLocationID());
		long portNumber = carrierLocation.getLoadPortID();
		LoadPort loadPort = (LoadPort) contextStore.getObjectsByTypeAndID(ObjectType.LoadPort, portNumber + "");
		if (loadPort == null) {
			logger.warn("Acssociated LoadPort " + portNumber + " of Carrier " + carrierID + " does not exist");
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.LoadPortDoesNotExist.getErrorAsE5List());
			sendReply(secs2message, requestFail, requestErrors);
			return;
		}

		CarrierAccessingState accesingState = carrier.getAccessingState();
		// Recreation is refused while the carrier is still NOT_ACCESSED or IN_ACCESS; only the two
		// end states of accessing pass.
		if (accesingState != CarrierAccessingState.CARRIER_COMPLETE
				&& accesingState != CarrierAccessingState.CARRIER_STOPPED) {
			logger.warn(" Command not valid for current Carrier Accessing state " + accesingState);
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.CommandNotValidForCurrentState.getErrorAsE5List());
			sendReply(secs2message, requestFail, requestErrors);
			return;
		}

		LoadPortTransferState loadPortTransferState = loadPort.getLoadPortTransferState();
		// The port must already be ready to unload, which the close and undock path sets in
		// performPreCarrierUnclamp.
		if (loadPortTransferState != LoadPortTransferState.READY_TO_UNLOAD) {
			logger.warn(" Command not valid for current Load Port Transfer state " + loadPortTransferState);
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.CommandNotValidForCurrentState.getErrorAsE5List());
			sendReply(secs2message, requestFail, requestErrors);
			return;
		}

		// possible hazard: are all DataItems validated?
		E5List carriersList = (E5List) dataItems.get(4);
		List<DataItem> carrierParametersList = carriersList.getDataItems();

		// The attribute list is parsed before the old carrier is destroyed so that the new carrier
		// can take the values right after creation.
		CaseInsensitiveHashMap<DataItem> carrierAttributes = parseAndSetCarrierAttributes(carrierParametersList);
		if (!carrierAttributes.isEmpty()) {
		}

		// The old carrier is destroyed before the new one is created because both use the same
		// carrier ID in the context store.
		carrier.destroy();
		carrier = null;

		// The new carrier goes to the port's load port location, not to the location the old
		// carrier held, and starts with ID_NOT_READ and SLOT_MAP_NOT_READ.
		carrier = createNewCarrier(carrierID, loadPort.getCarrierLocLP_ID(), CarrierAction.CarrierRecreate);
		// No unknown-name check runs here; setAttributes reads only the five known attribute keys,
		// so other names are ignored.
		if (!carrierAttributes.isEmpty()) {
			setAttributes(carrier, carrierAttributes);
		}

		sendReply(secs2message, requestFail, requestErrors);
	}

	/**
	 * Withdraws a carrier announced earlier: an unknown carrier ID is answered with
	 * UnknownObjectInstance, and a known one is destroyed and acknowledged.
	 */
	private void cancelNotification(SECS2Message secs2message) {
		E5List e5List = (E5List) secs2message.getDataItem();
		List<DataItem> dataItems = e5List.getDataItems();

		// cast third item in e5List to e5_Ascii
		E5Ascii carrierIDE5Ascii = (E5Ascii) dataItems.get(2);
		String carrierID = carrierIDE5Ascii.getRawString();

		boolean requestFail = false;
		E5List requestErrors = new E5List();

		Carrier carrier = (Carrier) contextStore.getObjectsByTypeAndID(ObjectType.Carrier, carrierID);
		if (carrier == null) {
			logger.warn(" Unknown object instance \u00ef\u00bf\u00bd Unknown CarrierID=" + carrierID);
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.UnknownObjectInstance.getErrorAsE5List());
			sendReply(secs2message, requestFail, requestErrors);
			return;
		}

		// The carrier is destroyed without checking its states or any port association.
		carrier.destroy();
		carrier = null;

		sendReply(secs2message, requestFail, requestErrors);
	}

	/**
	 * CarrierNotification rejects a carrier ID already in use. The carrier is created with an
	 * empty location ID before the attribute checks, and their error replies destroy it again.
	 */
	private void notification(SECS2Message secs2message) {
		E5List e5List = (E5List) secs2message.getDataItem();
		List<DataItem> dataItems = e5List.getDataItems();

		// cast third item in e5List to e5_Ascii
		E5Ascii carrierIDE5Ascii = (E5Ascii) dataItems.get(2);
		String carrierID = carrierIDE5Ascii.getRawString();

		boolean requestFail = false;
		E5List requestErrors = new E5List();

		Carrier carrier = (Carrier) contextStore.getObjectsByTypeAndID(ObjectType.Carrier, carrierID);
		// An already existing carrier ID is rejected with ObjectIdentifierInUse before anything is
		// created.
		if (carrier != null) {
			logger.warn("Duplicate CarrierID=" + carrierID);
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.ObjectIdentifierInUse.getErrorAsE5List());
			sendReply(secs2message, requestFail, requestErrors);
			return;
		}

		E5List carriersList = (E5List) dataItems.get(4);
		List<DataItem> carrierParametersList = carriersList.getDataItems();

		// Attributes are parsed before creation so that the completeness and name checks below can
		// run on the new carrier.
		CaseInsensitiveHashMap<DataItem> carrierAttributes = parseAndSetCarrierAttributes(carrierParametersList);

		carrier = createNewCarrier(carrierID, "", CarrierAction.CarrierNotification);
		// Equipment-based ID verification is switched on, so a later ID read compares the read ID
		// against this carrier through the CarrierNotification branch.
		carrier.setEquipmentBasedCarrierIDVerification(true);
		// A SlotMap attribute requires Capacity, ContentMap, SubstrateCount and Usage as well. For
		// example, SlotMap with Capacity only is rejected with InsufficientParametersSpecified;
		// without SlotMap, none of the four are needed.
		boolean hasSlotMapParameter = mustHave(carrierAttributes, new String[] { "SlotMap" });
		if (hasSlotMapParameter) {
			String[] carrierParameters = new String[] { "Capacity", "ContentMap", "SubstrateCount", "Usage" };
			boolean hasParameters = mustHave(carrierAttributes, carrierParameters);
			if (!hasParameters) {
				logger.warn("Insufficient parameters specified ");
				requestFail = true;
				requestErrors.addDataItem(SECSErrorCode.InsufficientParametersSpecified.getErrorAsE5List());
				carrier.destroy();
				sendReply(secs2message, requestFail, requestErrors);
				return;
			} else
				carrier.setEquipmentBasedSlotMapVerification(true);
		}

		// Names not listed in CarrierAttributes make the request fail, and the new carrier is
		// destroyed before the reply.
		boolean hasIllegalAttributes = hasIllegalAttributes(carrierAttributes);
		if (hasIllegalAttributes) {
			logger.warn("Unknown attribute name");
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.UnknownAttributeName.getErrorAsE5List());
			carrier.destroy();
			sendReply(secs2message, requestFail, requestErrors);
			return;
		}
		// Attributes are applied only after both checks have passed, so a rejected notification
		// leaves no carrier behind.
		setAttributes(carrier, carrierAttributes);

		sendReply(secs2message, requestFail, requestErrors);
		return;
	}

	/**
	 * Undoes a Bind. Item 3 must be a U1 port number, unlike cancel and proceed where the port is
	 * optional. The carrier and port must both exist, and the port has to accept leaving the
	 * association.
	 */
	private void cancelBind(SECS2Message secs2message) {
		E5List e5List = (E5List) secs2message.getDataItem();
		List<DataItem> dataItems = e5List.getDataItems();

		// cast third item in e5List to e5_Ascii
		E5Ascii carrierIDE5Ascii = (E5Ascii) dataItems.get(2);
		String carrierID = carrierIDE5Ascii.getRawString();

		boolean requestFail = false;
		E5List requestErrors = new E5List();

		Carrier carrier = (Carrier) contextStore.getObjectsByTypeAndID(ObjectType.Carrier, carrierID);
		if (carrier == null) {
			logger.warn("Unknown object instance \u00ef\u00bf\u00bd Unknown CarrierID =" + carrierID);
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.UnknownObjectInstance.getErrorAsE5List());
			sendReply(secs2message, requestFail, requestErrors);
			return;
		}

		E5U1 port = (E5U1) dataItems.get(3);
		long portNumber = port.longValue();
		LoadPort loadPort = (LoadPort) contextStore.getObjectsByTypeAndID(ObjectType.LoadPort, portNumber + "");
		if (loadPort == null) {
			logger.warn("LoadPort " + portNumber + " does not exist");
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.LoadPortDoesNotExist.getErrorAsE5List());
			sendReply(secs2message, requestFail, requestErrors);
			return;
		}

		// The carrier is passed along with NOT_ASSOCIATED, and a false result leads to
		// CommandNotValidForCurrentState. In that case the reservation and the carrier are left as
		// they were.
		boolean changeLoadPortCarrierAssociationState = loadPort.changeLoadPortCarrierAssociationState(
				LoadPortCarrierAssociationState.NOT_ASSOCIATED, carrier);
		if (!changeLoadPortCarrierAssociationState) {
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.CommandNotValidForCurrentState.getErrorAsE5List());
			sendReply(secs2message, requestFail, requestErrors);
			return;
		}

		// we set reservationState to not reserved
		loadPort.changeLoadPortReservationState(LoadPortReservationState.NOT_RESERVED);

		// The reservation is cleared and the carrier destroyed only after the association has been
		// released.
		carrier.destroy();
		carrier = null;

		sendReply(secs2message, requestFail, requestErrors);
		return;
	}

	/**
	 * Lets the host accept a carrier. An unknown carrier with a port is created already verified
	 * and bound. A known carrier either gets its ID verified or, if the ID is already verified,
	 * its slot map verified from the attributes in item 4.
	 */
	public void performProceedWithCarrier(SECS2Message secs2message) {

		boolean requestFail = false;
		E5List requestErrors = new E5List();

		E5List e5List = (E5List) secs2message.getDataItem();

		List<DataItem> dataItems = e5List.getDataItems();

		// cast third item in e5List to e5_Ascii
		E5Ascii carrierIDE5Ascii = (E5Ascii) dataItems.get(2);
		String carrierID = carrierIDE5Ascii.getRawString();

		Carrier carrier = (Carrier) contextStore.getObjectsByTypeAndID(ObjectType.Carrier, carrierID);

		boolean carrierStateHasChanged = false;

		// fourth element can be either CarrierAttribute or PortNumber
		// we will check if the filed is PortNumber field
		DataItem item = dataItems.get(3);
		Object portObj = ParameterConverter.getValueFromDataItem(item);
		LoadPort loadPort = null;
		if (portObj != null) {
			E5U1 port = (E5U1) item;
			long portNumber = port.longValue();
			loadPort = (LoadPort) contextStore.getObjectsByTypeAndID(ObjectType.LoadPort, String.valueOf(portNumber));
			if (loadPort == null) {
				logger.warn(" LoadPort doesn't exist " + portNumber);
				requestFail = true;
				requestErrors.addDataItem(SECSErrorCode.LoadPortDoesNotExist.getErrorAsE5List());
				sendReply(secs2message, requestFail, requestErrors);
				return;
			}
		}

		if (carrier == null) {
			// Without a known carrier and without a port there is nothing to proceed with.
			if (portObj == null) {
				logger.warn("Unknown object instance \u00ef\u00bf\u00bd Unknown CarrierID =" + carrierID);
				requestFail = true;
				requestErrors.addDataItem(SECSErrorCode.UnknownObjectInstance.getErrorAsE5List());
				sendReply(secs2message, requestFail, requestErrors);
				return;
			}

			// A carrier created here starts at ID_VERIFICATION_OK and is replied to at once; the
			// attribute list in item 4 is not read on this path.
			carrier = createNewCarrier(carrierID, (loadPort.getCarrierLocLP_ID()), CarrierAction.ProceedWithCarrier);
			loadPort.changeLoadPortCarrierAssociationState(LoadPortCarrierAssociationState.ASSOCIATED, carrier);

			sendReply(secs2message, requestFail, requestErrors);
			return;
		}

		// Carrier Object already exists: apply the attributes and advance the ID or slot map verification
		carrier.setEquipmentBasedCarrierIDVerification(true);

		// Item 4 must be a list of attribute pairs; an empty list gives an empty map and skips the
		// name check.
		E5List carriersList = (E5List) dataItems.get(4);
		List<DataItem> carrierParametersList = carriersList.getDataItems();
		CaseInsensitiveHashMap<DataItem> carrierAttributes = parseAndSetCarrierAttributes(carrierParametersList);

		// Known attributes are written before the slot map completeness check, so a request later
		// rejected as insufficient has already changed these attributes.
		if (carrierAttributes.size() > 0) {
			boolean hasIllegalAttributes = hasIllegalAttributes(carrierAttributes);
			if (hasIllegalAttributes) {
				logger.warn("Unknown attribute name");
				requestFail = true;
				requestErrors.addDataItem(SECSErrorCode.UnknownAttributeName.getErrorAsE5List());
				sendReply(secs2message, requestFail, requestErrors);
				return;
			} else
				setAttributes(carrier, carrierAttributes);
		}

		boolean hasParameters = false;
		// A SlotMap attribute is valid only with Capacity, ContentMap, SubstrateCount and Usage;
		// only then is equipment-based slot map verification switched on and hasParameters set.
		boolean hasSlotMapParameter = mustHave(carrierAttributes, new String[] { "SlotMap" });
		if (hasSlotMapParameter) {
			String[] carrierParameters = new String[] { "Capacity", "ContentMap", "SubstrateCount", "Usage" };
			hasParameters = mustHave(carrierAttributes, carrierParameters);
			if (!hasParameters) {
				logger.warn("Insufficient parameters specified ");
				requestFail = true;
				requestErrors.addDataItem(SECSErrorCode.InsufficientParametersSpecified.getErrorAsE5List());
				sendReply(secs2message, requestFail, requestErrors);
				return;
			} else
				carrier.setEquipmentBasedSlotMapVerification(true);

		}

		// The first ProceedWithCarrier verifies the ID. Once the ID is verified, a second one
		// verifies the slot map and then needs the full slot map set; for example, a request with
		// no attributes on a verified carrier fails with InsufficientParametersSpecified.
		if (!carrier.getIDState().equals(CarrierIDState.ID_VERIFICATION_OK)) {
			carrierStateHasChanged = carrier.changeCarrierIDState(CarrierIDState.ID_VERIFICATION_OK);
		} else {
			if (!hasParameters) {
				requestFail = true;
				requestErrors.addDataItem(SECSErrorCode.InsufficientParametersSpecified.getErrorAsE5List());
				sendReply(secs2message, requestFail, requestErrors);
				return;
			}
			carrierStateHasChanged = carrier.changeCarrierSlotMapState(CarrierSlotMapState.SLOT_MAP_VERIFICATION_OK);
		}

		// A rejected transition, such as verifying a slot map that is not waiting for the host, is
		// answered with CommandNotValidForCurrentState.
		if (carrierStateHasChanged) {
			sendReply(secs2message, requestFail, requestErrors);
			return;
		} else {
			logger.warn("Can't proceed with carrier " + carrierID + ", because the some states has an invalid Transition");
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.CommandNotValidForCurrentState.getErrorAsE5List());
			sendReply(secs2message, requestFail, requestErrors);
			return;
		}

	}

	/**
	 * Binds a new carrier ID to a port. The port must exist, must not already be associated, and
	 * the carrier ID must be unused. The carrier is then created with an empty location ID, the
	 * port is associated and reserved, and optional slot map attributes are checked.
	 */
	private void performBind(SECS2Message secs2message) {
		E5List e5List = (E5List) secs2message.getDataItem();
		List<DataItem> dataItems = e5List.getDataItems();

		// cast third item in e5List to e5_Ascii
		E5Ascii carrierIDE5Ascii = (E5Ascii) dataItems.get(2);
		String carrierID = carrierIDE5Ascii.getRawString();

		boolean requestFail = false;
		E5List requestErrors = new E5List();

		// port has to be checked
		E5U1 port = (E5U1) dataItems.get(3);
		long portID = port.longValue();

		// The port ID from item 3 is looked up as text, for example 1 as "1".
		LoadPort loadPort = (LoadPort) contextStore.getObjectsByTypeAndID(ObjectType.LoadPort, portID + "");
		if (loadPort == null) {
			logger.error("LoadPort with portID " + portID
					+ " could not be found in contextstore. Please check the configuration!");
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.LoadPortDoesNotExist.getErrorAsE5List());
			sendReply(secs2message, requestFail, requestErrors);
			return;
		}
		// A port already associated is refused before the carrier ID is checked, so a busy port
		// reports LoadPortAlreadyInUse even for a duplicate ID.
		if (loadPort.getLoadPortCarrierAssociationState() == LoadPortCarrierAssociationState.ASSOCIATED) {
			logger.warn("LoadPort with portID " + portID + " is already in LoadPortCarrierAssociationState = ASSICIATED");
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.LoadPortAlreadyInUse.getErrorAsE5List());
			sendReply(secs2message, requestFail, requestErrors);
			return;
		}

		Carrier carrier = (Carrier) contextStore.getObjectsByTypeAndID(ObjectType.Carrier, carrierID);
		if (carrier != null) {
			logger.warn("Carrier Object with carrierID=" + carrierID + " already instantiated");
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.ObjectIdentifierInUse.getErrorAsE5List());
			sendReply(secs2message, requestFail, requestErrors);
			return;
		}

		// With Bind the carrier starts at ID_NOT_READ, SLOT_MAP_NOT_READ and NOT_ACCESSED, with no
		// location until an ID read places it.
		carrier = createNewCarrier(carrierID, "", CarrierAction.Bind);
		boolean changeLoadPortCarrierAssociationState = loadPort.changeLoadPortCarrierAssociationState(
				LoadPortCarrierAssociationState.ASSOCIATED, carrier);
		if (!changeLoadPortCarrierAssociationState) {
			logger.warn("LoadPort with portID " + portID + " is already in use.");
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.LoadPortAlreadyInUse.getErrorAsE5List());
			sendReply(secs2message, requestFail, requestErrors);
			return;
		}
		// The port is reserved only once the association has succeeded.
		loadPort.changeLoadPortReservationState(LoadPortReservationState.RESERVED);

		// An ID read at this port is then compared with the bound carrier in the Bind branch of
		// equipmentCarrierIDVerification.
		carrier.setEquipmentBasedCarrierIDVerification(true);

		E5List carriersList = (E5List) dataItems.get(4);
		List<DataItem> carrierParametersList = carriersList.getDataItems();
		CaseInsensitiveHashMap<DataItem> carrierAttributes = parseAndSetCarrierAttributes(carrierParametersList);

		// Without SlotMap the Bind succeeds at once and other attributes in the list are not
		// applied. With SlotMap, the four other slot map attributes must be present.
		boolean hasSlotMapParameter = mustHave(carrierAttributes, new String[] { "SlotMap" });
		if (hasSlotMapParameter) {
			String[] carrierParameters = new String[] { "Capacity", "ContentMap", "SubstrateCount", "Usage" };
			boolean hasParameters = mustHave(carrierAttributes, carrierParameters);
			if (!hasParameters) {
				logger.warn("Insufficient parameters specified ");
				requestFail = true;
				requestErrors.addDataItem(SECSErrorCode.InsufficientParametersSpecified.getErrorAsE5List());
				sendReply(secs2message, requestFail, requestErrors);
				return;
			}
		} else {
			// there won't be comparision with slot map in carrier location, manual slot map verification neccessary
			carrier.setEquipmentBasedSlotMapVerification(false);
			sendReply(secs2message, requestFail, requestErrors);
			return;
		}

		// we still need to have this check because these are optional parameters
		carrier.setEquipmentBasedSlotMapVerification(true);
		// The unknown-name check runs only on the SlotMap path, and passes before any attribute is
		// written.
		boolean hasIllegalAttributes = hasIllegalAttributes(carrierAttributes);
		if (hasIllegalAttributes) {
			logger.warn("Unknown attribute name");
			requestFail = true;
			requestErrors.addDataItem(SECSErrorCode.UnknownAttributeName.getErrorAsE5List());
			sendReply(secs2message, requestFail, requestErrors);
			return;
		}
		setAttributes(carrier, carrierAttributes);

		sendReply(secs2message, requestFail, requestErrors);
		return;
	}

	/**
	 * Returns true when every listed name is a key of the map and stops at the first missing one.
	 * An empty name array therefore gives true. For example, a map with SlotMap and Capacity gives
	 * false for the set of four, because ContentMap is missing.
	 */
	private boolean mustHave(HashMap<String, DataItem> carrierAttributes, String[] parameterNames) {
		for (String name : parameterNames) {
			boolean contains = carrierAttributes.containsKey(name);
			if (!contains)
				return false;
		}
		return true;
	}

	/**
	 * Builds a map from attribute name to raw value. Each list entry must be a two-item list of an
	 * ASCII name and its value. An empty list gives an empty map, and a later entry with the same
	 * key replaces the earlier one.
	 */
	private CaseInsensitiveHashMap<DataItem> parseAndSetCarrierAttributes(List<DataItem> carrierParametersList) {
		CaseInsensitiveHashMap<DataItem> carrierAttributes = new CaseInsensitiveHashMap<DataItem>();

		if (carrierParametersList.isEmpty()) {
			return carrierAttributes;
		} else {
			for (DataItem parameter : carrierParametersList) {
				E5List list = (E5List) parameter;
				List<DataItem> items = list.getDataItems();

				// Only the first two items of each pair are read; a pair with fewer items throws
				// IndexOutOfBoundsException.
				E5Ascii cattrID = (E5Ascii) items.get(0);
				DataItem cattrData = items.get(1);

				carrierAttributes.put(cattrID.getRawString(), cattrData);
			}
		}
		return carrierAttributes;
	}

	/**
	 * Publishes the carrier ID and new accessing state, raises the event for the from-to
	 * transition found in the transition table, and sends the new state to the PLCs.
	 */
	@Override
	public void onCarrierAccessingStateChanged(Carrier carrier) {
		CarrierAccessingState from = carrier.getPrevAccessingState();
		CarrierAccessingState to = carrier.getAccessingState();

		// update all Variables of current state for listening Events
		updateParameter(E87_Variables.CarrierID, carrier.getObjectID());
		updateParameter(E87_Variables.CarrierAccessingState, Short.valueOf(carrier.getAccessingState().getValue()));

		createUpcomingEventForStateTransition(E87_CarrierAccessingStateTransitions.values(), from, to);

		sendCarrierAccessingStateUpdateToAllPLCs(carrier);
	}

	/**
	 * Publishes the carrier's location, port, ID and slot map state, raises the transition event
	 * and notifies the PLCs. A verified slot map then leads to a process request, and a failed one
	 * to a close and undock request.
	 */
	@Override
	public void onSlotMapStateChanged(Carrier carrier) {
		CarrierSlotMapState from = carrier.getPrevSlotMapState();
		CarrierSlotMapState to = carrier.getSlotMapState();

		// The location is looked up from the carrier's location ID; when none is found, only the
		// location and port variables are skipped here.
		CarrierLocation carrierLocation = ((CarrierLocation) contextStore.getObjectsByTypeAndID(ObjectType.CarrierLoc,
				carrier.getLocationID()));
		if (carrierLocation != null) {
			updateParameter(E87_Variables.LocationID, carrierLocation.getObjectID());
			updateParameter(E87_Variables.PortID, Short.valueOf(carrierLocation.getLoadPortID()));
		}

		// update all Variables of current state for listening Events
		updateParameter(E87_Variables.CarrierID, carrier.getObjectID());
		updateParameter(E87_Variables.SlotMapState, Short.valueOf(to.getValue()));
		// Moving from SLOT_MAP_NOT_READ to WAITING_FOR_HOST also publishes the slot map, as one
		// short per slot, and the reason. performSlotMapReadFromEQ therefore sets both before
		// changing the state.
		if (from == CarrierSlotMapState.SLOT_MAP_NOT_READ && to == CarrierSlotMapState.WAITING_FOR_HOST) {
			// update SlotMap for Event
			List<Short> slotMap = new ArrayList<Short>();
			for (SlotStatus slotStatus : carrier.getSlotMap()) {
				slotMap.add(slotStatus.getValue());
			}
			updateParameter(E87_Variables.SlotMap, slotMap);
			// update Reason for Event
			updateParameter(E87_Variables.Reason, Short.valueOf(carrier.getReason().getValue()));
		}
		// When the host fails a slot map that was waiting for it, the current accessing state is
		// published for that transition's event.
		if (from == CarrierSlotMapState.WAITING_FOR_HOST && to == CarrierSlotMapState.SLOT_MAP_VERIFICATION_FAILED) {
			updateParameter(E87_Variables.CarrierAccessingState, Short.valueOf(carrier.getAccessingState().getValue()));
		}

		// Events are raised only after all variables are written so that reports attached to the
		// event see the new values.
		createUpcomingEventForStateTransition(E87_CarrierSlotMapStateTransitions.values(), from, to);

		sendCarrierSlotMapStateUpdateToAllPLCs(carrier);

		// A verified slot map starts processing at the carrier's port and location, which the PLC
		// later answers with NotificationCarrierProcessed.
		if (to == CarrierSlotMapState.SLOT_MAP_VERIFICATION_OK) {
			sendRequestCarrierProcess(carrierLocation.getLoadPortID(), (short) carrierLocation.getSECSIndex(),
					carrier.getObjectID());
		}

		// A failed slot map sends the carrier back through close and undock and, from there, to
		// unclamp.
		if (to == CarrierSlotMapState.SLOT_MAP_VERIFICATION_FAILED) {
			sendRequestCarrierCloseAndUndock(carrierLocation.getLoadPortID(),
					(short) carrierLocation.getSECSIndex(), carrier.getObjectID());
		}
	}

	/**
	 * Publishes the new carrier's ID before raising CarrierCreated, so the event reports this
	 * carrier.
	 */
	@Override
	public void onCarrierCreated(Carrier carrier) {
		String carrierID = carrier.getObjectID();

		// update variables for Events
		updateParameter(E87_Variables.CarrierID, carrierID);

		// generate event for Carrier Created
		createAdditonalUpcomingEvent(E87_Events_Additional_Carrier.CarrierCreated);
		logger.info("*** onCarrierCreated ***; Created Carrier " + carrierID + " with default values!");
	}

	/**
	 * Like onCarrierCreated, the ID is written before the CarrierDestroyed event is raised.
	 */
	@Override
	public void onCarrierDestroyed(Carrier carrier) {
		String carrierID = carrier.getObjectID();

		// update variables for Events
		updateParameter(E87_Variables.CarrierID, carrier.getObjectID());

		// generate event for Carrier Destroyed
		createAdditonalUpcomingEvent(E87_Events_Additional_Carrier.CarrierDestroyed);
		logger.info("*** onCarrierDestroyed ***; Carrier " + carrierID + " destroyed!");
	}

	/**
	 * Publishes the new ID state with the carrier and port, raises the fitting transition event
	 * and notifies the PLCs. On ID_VERIFICATION_OK a dock and open is requested; on
	 * ID_VERIFICATION_FAILED the port is prepared for unclamp.
	 */
	@Override
	public void onCarrierIDStateChanged(Carrier carrier) {
		CarrierIDState from = carrier.getPrevIDState();
		CarrierIDState to = carrier.getIDState();

		// Try to get CarrierLocation from the Carrier's location first
		LoadPort loadPort = null;
		// The carrier's own location is tried first. A carrier created with an empty location ID,
		// as by Bind or CarrierNotification, is then found through its associated load port
		// instead.
		CarrierLocation carrierLocation = ((CarrierLocation) contextStore.getObjectsByTypeAndID(ObjectType.CarrierLoc,
				carrier.getLocationID()));
		if (carrierLocation == null) {
			// if there is no CarrierLocation assigned to the Carrier, try to get LoadPort and CarrierLocation from the
			// Carrier
			loadPort = carrier.getAssociatedLoadPort();
			if (loadPort != null)
				carrierLocation = loadPort.getCarrierLocLP();
		} else {
			// if there is a CarrierLocation assigned to the Carrier, try to get LoadPort from the CarrierLocation
			loadPort = (LoadPort) contextStore.getObjectsByTypeAndID(ObjectType.LoadPort, carrierLocation
					.getLoadPortID() + "");
		}

		// update variables of current State for listening Events
		if (loadPort != null)
			updateParameter(E87_Variables.PortID, loadPort.getPortID());
		updateParameter(E87_Variables.CarrierID, carrier.getObjectID());
		updateParameter(E87_Variables.CarrierIDState, Short.valueOf(to.getValue()));

		boolean performTransitionEvent = false;

		// without an ID reader, the transitions from ID_NOT_READ get their dedicated events
		if (loadPort != null && !loadPort.isIDReaderAvailable()) {
			IReservedSECSNames upcomingEvent = null;
			if (from == CarrierIDState.ID_NOT_READ && to == CarrierIDState.WAITING_FOR_HOST) {
				upcomingEvent = E87_Events_CarrierIDState.IDNotRead2WaitingForHost_CIDReaderNotAvailable;
				secsChannel.createUpcomingEvent(upcomingEvent);
				performTransitionEvent = true;
			}
			if (from == CarrierIDState.ID_NOT_READ && to == CarrierIDState.ID_VERIFICATION_OK) {
				upcomingEvent = E87_Events_CarrierIDState.IDNotRead2IDVerificationOk_CIDReaderNotAvailable;
				secsChannel.createUpcomingEvent(upcomingEvent);
				performTransitionEvent = true;
			}
		}

		if (!performTransitionEvent)
			createUpcomingEventForStateTransition(E87_CarrierIDStateTransitions.values(), from, to);

		// The PLC notification is sent for every ID state change, after the event and before any
		// follow-up request.
		sendCarrierIDStateUpdateToAllPLCs(carrier);

		if (to == CarrierIDState.ID_VERIFICATION_OK) {
			// Docking needs a location; a carrier with neither its own location nor an associated
			// load port is only logged.
			if (carrierLocation == null) {
				logger
						.error("Cannot sendRequestCarrierDockAndOpen to equipment, because not CarrierLocation is assigned to the carrier "
								+ carrier.getObjectID());
			} else {
				sendRequestCarrierDockAndOpen(carrierLocation.getLoadPortID(), carrierLocation.getCarrierID());
			}
		}

		if (to == CarrierIDState.ID_VERIFICATION_FAILED) {
			// A failed ID leads straight to unclamp; with a null port this only logs an error.
			performPreCarrierUnclamp(loadPort);
		}

	}

	@Override
	public void onCarrierLocationCreated(CarrierLocation carrierLocation) {
		// Only logs the new location; no variables or events are touched when a location is
		// created.
		String carrierLocationID = carrierLocation.getObjectID();
		int secsIndex = carrierLocation.getSECSIndex();
		CarrierLocationType carrierLocationType = carrierLocation.getCarrierLocationType();

		logger.info("*** onCarrierLocationCreated ***; Created the " + secsIndex + ".CarrierLocation "
				+ carrierLocationID + " as Type \'" + carrierLocationType.toString() + "\' with default values!");
	}

	@Override
	public void onVariableCacheInitialized(CarrierLocation carrierLocation) {
		String carrierID = carrierLocation.getCarrierID();

		// Each location has its own carrier ID variable, named by appending the SECS index to the
		// CarrierID variable name, for example index 3 gives that name followed by "3".
		String variableName = E87_Variables.CarrierID.getName() + carrierLocation.getSECSIndex();
		updateParameter(variableName, carrierID);
		// The matrix row of this location is also written, so the per-location variable and the
		// matrix start out agreeing.
		updateCarrierLocationMatrix(carrierLocation, carrierID);
	}

	@Override
	public void updateVariableCache(CarrierLocation carrierLocation) {
		String carrierID = carrierLocation.getCarrierID();

		String variableName = E87_Variables.CarrierID.getName() + carrierLocation.getSECSIndex();
		updateParameter(variableName, carrierID);
		updateCarrierLocationMatrix(carrierLocation, carrierID);

		// Unlike onVariableCacheInitialized, this also sets the general CarrierID and LocationID
		// variables that events read.
		updateParameter(E87_Variables.CarrierID, carrierID);
		updateParameter(E87_Variables.LocationID, carrierLocation.getObjectID());
	}

	/**
	 * Copies the five known attributes from the map onto the carrier; a missing key leaves that
	 * attribute unchanged. Capacity is applied before ContentMap, so a capacity in the same
	 * request sizes the content map.
	 */
	private void setAttributes(Carrier carrier, CaseInsensitiveHashMap<DataItem> carrierAttributes) {
		// If value is present then use.
		// Else carrier value is defaulted by Object Constructor.
		DataItem attributeValue = carrierAttributes.get(CarrierAttributes.Capacity.toString());
		if (attributeValue != null) {
			E5U1 u1Value = (E5U1) attributeValue;
			// The U1 value is narrowed to short, which keeps U1 values from 0 to 255 unchanged.
			carrier.setCapacity((short) u1Value.longValue());
		}

		DataItem attributeValue1 = carrierAttributes.get(CarrierAttributes.ContentMap.toString());
		if (attributeValue1 != null) {
			// populate Carrier ContentMap if parameter is present
			ContentMap contentMap = new ContentMap();
			// The new content map replaces the old one before it is filled, so no earlier content
			// survives a ContentMap attribute.
			carrier.setContentMap(contentMap);
			// first populate contentMap with Carrier Capacity empty Content items

			for (int i = 0; i < carrier.getCapacity(); i++) {
				// This adds one empty entry per slot to the carrier's new content map. The
				// received entries are then written by index from position 0.
				contentMap.add(null, null);
			}
			// entries beyond the carrier capacity are ignored
			E5List list = (E5List) attributeValue1;
			List<DataItem> dataItems = list.getDataItems();
			// At most capacity entries are filled, and a negative capacity counts as zero. For
			// example, capacity 25 with 30 received entries fills 25, and capacity 0 fills none.
			int contentCount = Math.min(dataItems.size(), Math.max(0, (int) carrier.getCapacity()));
			for (int i = 0; i < contentCount; i++) {
				E5List structure = (E5List) dataItems.get(i);
				List<DataItem> contentMapList = structure.getDataItems(); // only String List Items here
				// Each content entry is a list whose first item is the lot ID and second the
				// substrate ID, both ASCII.
				E5Ascii lotIDValue = (E5Ascii) contentMapList.get(0);
				E5Ascii substrateIDValue = (E5Ascii) contentMapList.get(1);
				String lotID = lotIDValue.getRawString();
				String substID = substrateIDValue.getRawString();
				// Entry i of the received list updates slot i of the pre-filled map, counting from
				// 0.
				Content content = contentMap.get(i);
				content.setLotID(lotID);
				content.setSubstID(substID);
			}
		}

		DataItem attributeValue2 = carrierAttributes.get(CarrierAttributes.SubstrateCount.toString());
		if (attributeValue2 != null) {
			E5U1 u1Value = (E5U1) attributeValue2;
			// The substrate count is narrowed from U1 to short like the capacity.
			carrier.setSubstrateCount((short) u1Value.longValue());
		}

		DataItem attributeValue3 = carrierAttributes.get(CarrierAttributes.Usage.toString());
		if (attributeValue3 != null) {
			E5Ascii txtValue = (E5Ascii) attributeValue3;
			carrier.setUsage(txtValue.getRawString());
		}

		DataItem attributeValue4 = carrierAttributes.get(CarrierAttributes.SlotMap.toString());
		if (attributeValue4 != null) {
			// The slot map is rebuilt in order with one SlotStatus per U1 item. It replaces the
			// carrier's map even when the list is empty.
			E5List list = (E5List) attributeValue4;
			List<DataItem> dataItems = list.getDataItems();
			List<SlotStatus> slotMap = new ArrayList<SlotStatus>();
			for (int i = 0; i < dataItems.size(); i++) {
				E5U1 slotStatus = (E5U1) dataItems.get(i);
				long slotStatusValue = slotStatus.longValue();
				slotMap.add(SlotStatus.getStatus((int) slotStatusValue));
			}
			carrier.setSlotMap(slotMap);
		}
	}

	/**
	 * Returns true at the first key not found in CarrierAttributes.toList(), and false for an
	 * empty map.
	 */
	private boolean hasIllegalAttributes(HashMap<String, DataItem> carrierAttributes) {
		boolean result = false;

		Set<String> keys = carrierAttributes.keySet();
		for (String key : keys) {
			if (CarrierAttributes.toList().contains(key) == false) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Handles an equipment ID read at a load port. On a bound port a failed read hands the carrier
	 * to the host, and a good read is compared with the bound carrier. On an unbound port a failed
	 * read only raises CarrierIDReadFail. A good read either checks a notified carrier of that ID
	 * or creates one for host verification.
	 */
	private void performCarrierIDReadFromEQ(LoadPort loadPort, String carrierID, ScanQuality cidScanQuality) {
		CarrierLocation carrierLocation = loadPort.getCarrierLocLP();
		if (loadPort.getLoadPortCarrierAssociationState() == LoadPortCarrierAssociationState.ASSOCIATED) {
			// we had a Bind or proceedwithcarrier from host earlier
			Carrier associatedCarrier = loadPort.getAssociatedCarrier();
			// we check the state of CarrierIDRead
			if (readHasFailed(cidScanQuality)) {
				// A failed read leaves the bound carrier for the host to confirm; it is not placed
				// on the location here.
				associatedCarrier.changeCarrierIDState(CarrierIDState.WAITING_FOR_HOST);
			} else {
				equipmentCarrierIDVerification(carrierID, associatedCarrier, loadPort, CarrierAction.Bind);
			}
		} else {
			// LoadPort was vacant until now. So this port should have been useless anyway.
			// If the CIDRead succeeds for an UnknownCarrierID. Host will have to send proceedWithCarrier when the carrier
			// is in port
			if (readHasFailed(cidScanQuality)) {
				createAdditonalUpcomingEvent(E87_Events_Additional_Carrier.CarrierIDReadFail);
			} else {
				Carrier carrier = (Carrier) contextStore.getObjectsByTypeAndID(ObjectType.Carrier, carrierID);
				if (carrier != null) {
					// Für Notification wird, wenn das Carrier Object schon existiert,
					// die Carrier LocationID nun auch gesetzt und ein Objekt vom Typ CarrierLocation referenziert
					carrierLocation.setCarrier(carrier);
					equipmentCarrierIDVerification(carrierID, carrier, loadPort, CarrierAction.CarrierNotification);
				} else {
					// An ID nobody announced gets a new carrier waiting for the host, bound to
					// this port.
					hostCarrierIDVerification(carrierID, loadPort);
				}
			}
		}
	}

	/**
	 * Any quality other than SCAN_OK counts as a failed read.
	 */
	private boolean readHasFailed(ScanQuality cidScanQuality) {
		boolean result = false;
		if (!(cidScanQuality.equals(ScanQuality.SCAN_OK)))
			result = true;
		return result;
	}

	/**
	 * Creating with CarrierIDReadByEq starts the carrier at WAITING_FOR_HOST on the load port
	 * location; the port is then associated with it.
	 */
	private void hostCarrierIDVerification(String carrierID, LoadPort loadPort) {
		Carrier newCarrier = createNewCarrier(carrierID, loadPort.getCarrierLocLP_ID(), CarrierAction.CarrierIDReadByEq);
		loadPort.changeLoadPortCarrierAssociationState(LoadPortCarrierAssociationState.ASSOCIATED, newCarrier);
	}

	/**
	 * Compares the ID read at the port with a known carrier. The Bind case handles a carrier bound
	 * to this port; the CarrierNotification case handles a carrier announced without a port. Other
	 * actions do nothing.
	 */
	private void equipmentCarrierIDVerification(String carrierID, Carrier carrier, LoadPort loadPort,
			CarrierAction action) {
		switch (action) {
		case Bind:
			// For Bind the comparison is case-sensitive; a match places the carrier on the port's
			// location and verifies its ID.
			if (carrierID.equals(carrier.getObjectID())) {
				loadPort.getCarrierLocLP().setCarrier(carrier);
				carrier.changeCarrierIDState(CarrierIDState.ID_VERIFICATION_OK);
			} else {
				// On a mismatch the bound carrier is destroyed, and the carrier with the read ID
				// takes its place on this port.
				carrier.destroy();
				carrier = null;
				Carrier newCarrier = (Carrier) contextStore.getObjectsByTypeAndID(ObjectType.Carrier, carrierID);
				if (newCarrier == null) {
					newCarrier = createNewCarrier(carrierID, loadPort.getCarrierLocLP_ID(),
							CarrierAction.CarrierIDReadByEq);
				} else {
					// carrier already exists, change carrier state and update
					LoadPort otherLoadPort = newCarrier.getAssociatedLoadPort();
					if (otherLoadPort != null) {
						otherLoadPort.changeLoadPortReservationState(LoadPortReservationState.NOT_RESERVED);
						otherLoadPort.changeLoadPortCarrierAssociationState(
								LoadPortCarrierAssociationState.NOT_ASSOCIATED, null);
					}
					newCarrier.changeCarrierIDState(CarrierIDState.WAITING_FOR_HOST);
				}
				loadPort.changeLoadPortCarrierAssociationState(LoadPortCarrierAssociationState.ASSOCIATED, newCarrier);
			}
			break;
		case CarrierNotification:
			// For notifications the comparison ignores case, so "abc" matches "ABC"; a mismatch
			// leaves both carrier and port unchanged.
			if (carrierID.compareToIgnoreCase(carrier.getObjectID()) == 0) {
				loadPort.changeLoadPortCarrierAssociationState(LoadPortCarrierAssociationState.ASSOCIATED, carrier);
				carrier.changeCarrierIDState(CarrierIDState.ID_VERIFICATION_OK);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Applies an equipment slot map read. The map and reason are set before the state change,
	 * because onSlotMapStateChanged publishes them on the move to WAITING_FOR_HOST. Qualities
	 * other than the three listed change nothing.
	 */
	private void performSlotMapReadFromEQ(Carrier carrier, List<SlotStatus> slotMap, ScanQuality smScanQuality) {
		switch (smScanQuality) {
		case SCAN_OK:
			if (carrier.isEquipmentBasedSlotMapVerification()) {
				// List equality compares slot by slot in order, so the same statuses in a
				// different order, or a different length, count as a mismatch.
				if (carrier.getSlotMap().equals(slotMap)) {
					carrier.changeCarrierSlotMapState(CarrierSlotMapState.SLOT_MAP_VERIFICATION_OK);
				} else {
					// On a mismatch the content map and substrate count are reset and linked
					// substrates destroyed before the read map replaces the expected one.
					carrier.setContentMap(new ContentMap());
					carrier.setSubstrateCount((short) 0);
					carrier.destroyAllLinkedSubstrated();
					carrier.setSlotMap(slotMap);
					carrier.setReason(Reason.VERIFICATION_BY_EQUIPMENT_UNSUCCESSFUL);
					carrier.changeCarrierSlotMapState(CarrierSlotMapState.WAITING_FOR_HOST);
				}
			} else {
				// Without equipment-based verification there is nothing to compare, and the read
				// map goes to the host with VERIFICATION_NEEDED.
				carrier.setSlotMap(slotMap);
				carrier.setReason(Reason.VERIFICATION_NEEDED);
				carrier.changeCarrierSlotMapState(CarrierSlotMapState.WAITING_FOR_HOST);
			}
			break;
		case SCAN_FAIL:
			// A failed read stores an empty slot map, so the host sees no slots together with the
			// READ_FAIL reason.
			carrier.setSlotMap(new ArrayList<SlotStatus>());
			carrier.setReason(Reason.READ_FAIL);
			carrier.changeCarrierSlotMapState(CarrierSlotMapState.WAITING_FOR_HOST);
			break;
		case IMPROPER_SUBSTRATE_POSITION:
			carrier.setSlotMap(new ArrayList<SlotStatus>());
			carrier.setReason(Reason.IMPROPER_SUBSTRATE_POSITION);
			carrier.changeCarrierSlotMapState(CarrierSlotMapState.WAITING_FOR_HOST);
			break;
		default:
			break;

		}
	}

	/**
	 * Asks the PLCs to remove the carrier, sending only the port ID as a byte variable.
	 */
	private void sendRequestCarrierRemove(short loadPortID) {
		logger.info("About to send RequestCarrierRemove to LoadPort " + loadPortID);

		List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
		dcpVariables.add(new DCPByteVariable(DCPParameterID.PortID.getParameterID(), loadPortID));

		DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87,
				DCPMessageID.RequestCarrierRemove.getValue(), dcpVariables);

		sendToAllPLCs(dcpMessage);
	}

	/**
	 * Asks the PLCs to unclamp the carrier at the given port.
	 */
	private void sendRequestCarrierUnclamp(short portID) {

		logger.info("About to send RequestCarrierUnclamp to LoadPort " + portID);

		List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
		dcpVariables.add(new DCPByteVariable(DCPParameterID.PortID.getParameterID(), portID));

		DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87,
				DCPMessageID.RequestCarrierUnclamp.getValue(), dcpVariables);
		sendToAllPLCs(dcpMessage);
	}

	/**
	 * Sends the port and carrier ID; unlike the other requests naming a carrier, no carrier
	 * location ID is included.
	 */
	private void sendRequestCarrierDockAndOpen(short portID, String carrierID) {
		logger.info("About to send RequestCarrierDockAndOpen to LoadPort " + portID);

		List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
		dcpVariables.add(new DCPByteVariable(DCPParameterID.PortID.getParameterID(), portID));
		dcpVariables.add(new DCPStringVariable(DCPParameterID.CarrierID.getParameterID(), carrierID));

		DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87,
				DCPMessageID.RequestCarrierDockAndOpen.getValue(), dcpVariables);
		sendToAllPLCs(dcpMessage);
	}

	/**
	 * Port 0 only changes the log text to name the carrier location; all three variables are sent
	 * in either case. For example, port 0 and location 2 log "CarrierLocation 2".
	 */
	private void sendRequestCarrierCloseAndUndock(short portID, short carrierLocationID, String carrierID) {
		if (portID == 0) {
			logger.info("About to send RequestCarrierCloseAndUndock to CarrierLocation " + carrierLocationID);
		} else {
			logger.info("About to send RequestCarrierCloseAndUndock to LoadPort " + portID);
		}

		List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
		dcpVariables.add(new DCPByteVariable(DCPParameterID.PortID.getParameterID(), portID));
		dcpVariables.add(new DCPByteVariable(DCPParameterID.CarrierLocationID.getParameterID(), carrierLocationID));
		dcpVariables.add(new DCPStringVariable(DCPParameterID.CarrierID.getParameterID(), carrierID));

		DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87,
				DCPMessageID.RequestCarrierCloseAndUndock.getValue(), dcpVariables);
		sendToAllPLCs(dcpMessage);
	}

	/**
	 * Asks the PLCs to read the carrier ID; the answer arrives as NotificationCarrierIDRead.
	 */
	private void sendRequestCarrierIDRead(short portID) {
		logger.info("About to send RequestCarrierIDRead to LoadPort " + portID);

		List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
		dcpVariables.add(new DCPByteVariable(DCPParameterID.PortID.getParameterID(), portID));

		DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87,
				DCPMessageID.RequestCarrierIDRead.getValue(), dcpVariables);
		sendToAllPLCs(dcpMessage);
	}

	/**
	 * Uses the same port-0 logging rule as close and undock; the answer arrives as
	 * NotificationSlotMapRead.
	 */
	private void sendRequestSlotMapRead(short portID, short carrierLocationID, String carrierID) {
		if (portID == 0) {
			logger.info("About to send RequestSlotMapRead to CarrierLocation " + carrierLocationID);
		} else {
			logger.info("About to send RequestSlotMapRead to LoadPort " + portID);
		}

		List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
		dcpVariables.add(new DCPByteVariable(DCPParameterID.PortID.getParameterID(), portID));
		dcpVariables.add(new DCPByteVariable(DCPParameterID.CarrierLocationID.getParameterID(), carrierLocationID));
		dcpVariables.add(new DCPStringVariable(DCPParameterID.CarrierID.getParameterID(), carrierID));

		DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87,
				DCPMessageID.RequestSlotMapRead.getValue(), dcpVariables);
		sendToAllPLCs(dcpMessage);
	}

	/**
	 * Uses the same variables as the slot map read; the answer arrives as
	 * NotificationCarrierProcessed.
	 */
	private void sendRequestCarrierProcess(short portID, short carrierLocationID, String carrierID) {
		if (portID == 0) {
			logger.info("About to send RequestCarrierProcess to CarrierLocation " + carrierLocationID);
		} else {
			logger.info("About to send RequestCarrierProcess to LoadPort " + portID);
		}

		List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
		dcpVariables.add(new DCPByteVariable(DCPParameterID.PortID.getParameterID(), portID));
		dcpVariables.add(new DCPByteVariable(DCPParameterID.CarrierLocationID.getParameterID(), carrierLocationID));
		dcpVariables.add(new DCPStringVariable(DCPParameterID.CarrierID.getParameterID(), carrierID));

		DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87,
				DCPMessageID.RequestCarrierProcess.getValue(), dcpVariables);
		sendToAllPLCs(dcpMessage);
	}

	/**
	 * Sends the carrier ID and the numeric ID state to every PLC; the three state update methods
	 * differ only in the state parameter and message ID.
	 */
	private void sendCarrierIDStateUpdateToAllPLCs(Carrier carrier) {
		logger.info("About to send NotificationCarrierIDStateChanged for CarrierID " + carrier.getObjectID());

		String carrierID = carrier.getObjectID();

		List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
		dcpVariables.add(new DCPStringVariable(DCPParameterID.CarrierID.getParameterID(), carrierID));
		dcpVariables.add(new DCPByteVariable(DCPParameterID.CarrierIDState.getParameterID(), carrier.getIDState()
				.getValue()));

		DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87,
				DCPMessageID.NotificationCarrierIDStateChanged.getValue(), dcpVariables);
		sendToAllPLCs(dcpMessage);

	}

	/**
	 * Sends the carrier ID and numeric slot map state to every PLC.
	 */
	private void sendCarrierSlotMapStateUpdateToAllPLCs(Carrier carrier) {
		logger.info("About to send NotificationCarrierSlotMapStateChanged for CarrierID " + carrier.getObjectID());

		String carrierID = carrier.getObjectID();

		List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
		dcpVariables.add(new DCPStringVariable(DCPParameterID.CarrierID.getParameterID(), carrierID));
		dcpVariables.add(new DCPByteVariable(DCPParameterID.CarrierSlotMapState.getParameterID(), carrier
				.getSlotMapState().getValue()));

		DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87,
				DCPMessageID.NotificationCarrierSlotMapStateChanged.getValue(), dcpVariables);
		sendToAllPLCs(dcpMessage);
	}

	/**
	 * Sends the carrier ID and numeric accessing state to every PLC.
	 */
	private void sendCarrierAccessingStateUpdateToAllPLCs(Carrier carrier) {
		logger.info("About to send NotificationCarrierSlotMapStateChanged for CarrierID " + carrier.getObjectID());

		String carrierID = carrier.getObjectID();

		List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
		dcpVariables.add(new DCPStringVariable(DCPParameterID.CarrierID.getParameterID(), carrierID));
		dcpVariables.add(new DCPByteVariable(DCPParameterID.CarrierAccessingState.getParameterID(), carrier
				.getAccessingState().getValue()));

		DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87,
				DCPMessageID.NotificationCarrierAccessingStateChanged.getValue(), dcpVariables);
		sendToAllPLCs(dcpMessage);
	}

	/**
	 * The carrier is added to the context store before its initial states are set by
	 * performStateMachineForNewCarrier; callers in this class pass an empty location ID for Bind
	 * and CarrierNotification.
	 */
	public Carrier createNewCarrier(String carrierID, String locationID, CarrierAction carrierAction) {

		Carrier carrier = new Carrier(carrierID, locationID);
		contextStore.addObject(carrier);
		performStateMachineForNewCarrier(carrier, carrierAction);

		return carrier;
	}

	/**
	 * Moves a known carrier to a new location: the old location is cleared if it exists, the new
	 * one takes the carrier, and CarrierLocationChanged is raised. An unknown ID, or a carrier
	 * already at that location, changes nothing and raises no event.
	 */
	private void updateCarrierLocationWithCarrier(CarrierLocation newCarrierLocation, String carrierID) {
		Carrier carrier = (Carrier) contextStore.getObjectsByTypeAndID(ObjectType.Carrier, carrierID);
		if (carrier != null) {
			String locationID = carrier.getLocationID();
			if (!locationID.equals(newCarrierLocation.getObjectID())) {
				CarrierLocation oldCarrierLocation = (CarrierLocation) contextStore.getObjectsByTypeAndID(
						ObjectType.CarrierLoc, locationID);
				if (oldCarrierLocation != null) {
					oldCarrierLocation.setCarrier(null);
				}
				newCarrierLocation.setCarrier(carrier);
				createAdditonalUpcomingEvent(E87_Events_Additional_Carrier.CarrierLocationChanged);
			}
		}
	}

	/**
	 * The location matrix is a list of two-item rows, a location ID then a carrier ID, where row n
	 * - 1 belongs to SECS index n. Missing rows are added as pairs of empty strings. For example,
	 * two rows and index 4 add rows 2 and 3, then row 3 is written.
	 */
	private void updateCarrierLocationMatrix(CarrierLocation carrierLocation, String carrierID) {
		String variableName = E87_Variables.CarrierLocationMatrix.getName();

		@SuppressWarnings("unchecked")
		ArrayList<List<String>> parameterValueList = (ArrayList<List<String>>) variableCache
				.getParameter(variableName).getParameterValue();
		if (parameterValueList.size() < carrierLocation.getSECSIndex()) {
			for (int i = parameterValueList.size(); i < carrierLocation.getSECSIndex(); i++) {
				List<String> parameterValue = new ArrayList<String>();
				parameterValue.add("");
				parameterValue.add("");

				parameterValueList.add(parameterValue);
			}

		}
		// A SECS index of 0 or less would address no row, so indexes are expected to start at 1.
		List<String> parameterValue = parameterValueList.get(carrierLocation.getSECSIndex() - 1);
		parameterValue.set(0, carrierLocation.getObjectID());
		parameterValue.set(1, carrierID);

		// Matrix in UPCOMING schreiben
		updateParameter(variableName, parameterValueList);
	}

	/**
	 * Finds the location a notification refers to and moves the carrier there. Multi-location
	 * ports decide between the load port location and the FIMS location by message type and where
	 * the carrier sits. Other ports take both location and carrier ID from the message. Unlisted
	 * message IDs return null and move nothing.
	 */
	private CarrierLocation performCarrierLocationChangeFromDCPMessage(DCPMessageID messageID,
			DCPMessage dcpDataMessage) {
		CarrierLocation carrierLocation = null;
		String carrierID = null;

		// Try to get CarrierLocation from LoadPort first, if there is no multiports, single port
		LoadPort loadPort = null;
		// The port variable is optional; without it, or for an unknown port, the message's own
		// location is used.
		DCPByteVariable port = (DCPByteVariable) dcpDataMessage.getVariable(DCPParameterID.PortID.getParameterID());
		if (port != null) {
			short portID = port.getValue().shortValue();
			loadPort = (LoadPort) contextStore.getObjectsByTypeAndID(ObjectType.LoadPort, String.valueOf(portID));
		}

		switch (messageID) {
		/*
		 * For the following events, we get the DCP message once before and after the FIMS, so we try to get the carrier
		 * from the LoadPort if possible, or from the DCP message if not
		 */
		case NotificationCarrierOpened:
		case NotificationCarrierDockedAndOpened:
			// Opening moves the carrier onto the FIMS location. The ID is taken from the load port
			// carrier while it is still there, or else from the carrier already on the FIMS.
			if (loadPort != null && loadPort.isMultiLocationPort()) {
				CarrierLocation carrierLocLP = loadPort.getCarrierLocLP();
				CarrierLocation carrierLocFIMS = loadPort.getCarrierLocFIMS();

				Carrier carrierOnLP = carrierLocLP.getCarrier();
				if (carrierOnLP != null) {
					carrierLocation = carrierLocFIMS;
					carrierID = carrierOnLP.getObjectID();
				} else {
					Carrier carrierOnFIMS = carrierLocFIMS.getCarrier();
					carrierLocation = carrierLocFIMS;
					carrierID = carrierOnFIMS.getObjectID();
				}
			} else {
				carrierLocation = getCarrierLocationFromDCPMessage(dcpDataMessage);
				if (carrierLocation != null) {
					carrierID = getCarrierIDFromDCPMessage(dcpDataMessage);
				}
			}
			break;
		/*
		 * For the following events, we get the DCP message only once, so always assume that the carrier is already on the
		 * FIMS
		 */
		case NotificationSlotMapRead:
		case NotificationCarrierProcessed:
		case NotificationCarrierClosed:
			// These messages treat the carrier as already on the FIMS, so the FIMS location and
			// its carrier are used.
			if (loadPort != null && loadPort.isMultiLocationPort()) {
				CarrierLocation carrierLocFIMS = loadPort.getCarrierLocFIMS();

				Carrier carrierOnFIMS = carrierLocFIMS.getCarrier();
				carrierLocation = carrierLocFIMS;
				carrierID = carrierOnFIMS.getObjectID();
			} else {
				carrierLocation = getCarrierLocationFromDCPMessage(dcpDataMessage);
				if (carrierLocation != null) {
					carrierID = getCarrierIDFromDCPMessage(dcpDataMessage);
				}
			}
			break;
		/*
		 * For the following events, we get the DCP message once before and after the FIMS, so we try to get the carrier
		 * from the LoadPort if possible, or from the DCP message if not
		 */
		case NotificationCarrierClosedAndUndocked:
			// Undocking moves the carrier back to the load port location, taking its ID from there
			// or else from the FIMS.
			if (loadPort != null && loadPort.isMultiLocationPort()) {
				CarrierLocation carrierLocLP = loadPort.getCarrierLocLP();
				CarrierLocation carrierLocFIMS = loadPort.getCarrierLocFIMS();

				Carrier carrierOnLP = carrierLocLP.getCarrier();
				if (carrierOnLP != null) {
					carrierLocation = carrierLocLP;
					carrierID = carrierOnLP.getObjectID();
				} else {
					Carrier carrierOnFIMS = carrierLocFIMS.getCarrier();
					carrierLocation = carrierLocLP;
					carrierID = carrierOnFIMS.getObjectID();
				}
			} else {
				carrierLocation = getCarrierLocationFromDCPMessage(dcpDataMessage);
				if (carrierLocation != null) {
					carrierID = getCarrierIDFromDCPMessage(dcpDataMessage);
				}
			}
			break;
		default:
			break;
		}

		// The carrier is moved before the location is returned, so callers read the carrier ID
		// from its new location.
		if (carrierLocation != null) {
			updateCarrierLocationWithCarrier(carrierLocation, carrierID);
		}
		return carrierLocation;
	}
}
