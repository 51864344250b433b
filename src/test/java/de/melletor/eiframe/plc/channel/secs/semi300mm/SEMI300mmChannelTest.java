/*
 * Runs the SEMI 300mm channel against the simulated PLC and host shared through SECSChannelTest.
 * It checks carrier and load port services (S3F17, S3F25, S3F27), object services (S14), process
 * and control jobs (S16) and substrate moves, together with the E87/E90 notifications each one
 * sends to the PLC. setUp starts the channel and puts the host on-line once for the whole class.
 * Tests share the channel and the ContextStore singleton, so each test uses its own carrier, port
 * or job ids. A few tests set object states directly, and the last one checks the state machines
 * on new objects without the channel.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm;

import static de.melletor.eiframe.plc.channel.secs.SECSChannelTest.channel;
import static de.melletor.eiframe.plc.channel.secs.SECSChannelTest.plc;
import static de.melletor.eiframe.plc.channel.secs.SECSChannelTest.request;
import static de.melletor.eiframe.plc.channel.secs.SECSChannelTest.toPLC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.melletor.eiframe.plc.channel.secs.SECSChannelTest;
import de.melletor.eiframe.plc.channel.secs.e30.handler.EventInformation;
import de.melletor.eiframe.plc.channel.secs.e30.handler.EventReportHandler;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ContextStore;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob.PRJobState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob.ProcessJob;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.Carrier;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierSlotMapState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPort;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPortTransferState;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.session.dcp.DCPMessageID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPBLOBVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPStringVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5Boolean;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;
import de.melletor.inframe.secs.secs2.data_structures.E5U4;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SEMI 300mm channel built by the ConfigurationBuilder from the shipped config/semi300mm
 * example (ports changed): a DCP stack plays the PLC with its E87/E90 notifications, a socket the
 * SECS host.
 */
public class SEMI300mmChannelTest {

	/**
	 * The usual success reply: CAACK 0 with an empty error list.
	 */
	private static final E5List OK = new E5List(new E5U1(0), new E5List());

	@BeforeClass
	public static void setUp() throws Exception {
		// SECSChannelTest builds the channel and also provides the static channel, plc, toPLC and
		// request used below.
		SECSChannelTest.start("config/semi300mm", "Tool300mm_Config.xml");
		// as the PLC connector does: the object handler makes the load ports and locations
		channel.start();
		SECSChannelTest.online();
	}

	@Before
	public void clearPLCQueue() {
		// received skips unwanted messages but cannot tell old ones from new, so notifications
		// left over from an earlier test could otherwise satisfy it.
		toPLC.clear();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		SECSChannelTest.tearDown();
		// ContextStore is a singleton that outlives this class, so its carriers, ports and jobs
		// are cleared for any later test class.
		ContextStore.getInstance().clear();
	}

	/** the PLC sends an E87/E90 notification */
	private static void plcSends(DCPPackageID packageID, DCPMessageID messageID, DCPVariable<?>... variables) {
		plc.send(new DCPDataMessage(0x1000000, packageID, messageID.getValue(), new ArrayList<DCPVariable<?>>(Arrays.asList(variables))));
	}

	/** the next message of the package with the message id the PLC received */
	private static DCPMessage received(DCPPackageID packageID, DCPMessageID messageID) throws Exception {
		DCPMessage message;
		do {
			// Skips messages of the package that carry another message id; a null from
			// SECSChannelTest.received ends the loop and is returned.
			message = SECSChannelTest.received(packageID);
		} while (message != null && message.getMessageID() != messageID.getValue());
		return message;
	}

	/** CAACK 6 (performed with errors) and the error */
	private static E5List failed(SECSErrorCode error) {
		// Builds the expected CAACK 6 reply with one entry, the error as getErrorAsE5List renders
		// it.
		return new E5List(new E5U1(6), new E5List(error.getErrorAsE5List()));
	}

	private static E5List attribute(String name, DataItem value) {
		return new E5List(new E5Ascii(name), value);
	}

	private static DCPByteVariable port(int port) {
		// Wraps the port number under the PortID parameter id; DCPByteVariable takes a short.
		return new DCPByteVariable(DCPParameterID.PortID.getParameterID(), (short) port);
	}

	private static DCPStringVariable carrier(String carrierID) {
		return new DCPStringVariable(DCPParameterID.CarrierID.getParameterID(), carrierID);
	}

	@Test
	public void carrierArrivesIsBoundAndProceeded() throws Exception {
		// Port 1 refuses ServiceStatus 0 in its current state; ServiceStatus 1 is accepted and
		// reported to the PLC as transfer state 4.
		assertEquals(failed(SECSErrorCode.CommandNotValidForCurrentState), request(3, 25, new E5List(new E5Ascii("ChangeServiceStatus"), new E5U1(1),
				new E5List(attribute("ServiceStatus", new E5U1(0))))).getDataItem());
		assertEquals(OK, request(3, 25, new E5List(new E5Ascii("ChangeServiceStatus"), new E5U1(1),
				new E5List(attribute("ServiceStatus", new E5U1(1))))).getDataItem());
		assertEquals(4, (short) received(DCPPackageID.E87, DCPMessageID.NotificationLoadPortTransferStateChanged)
				.getVariable(DCPParameterID.LoadPortTransferState.getParameterID()).getValue());
		// S3F17 Bind, DATAID 1, associates CAR001 with port 1 before the carrier arrives, with no
		// attributes.
		assertEquals(OK, request(3, 17, new E5List(new E5U4(1), new E5Ascii("Bind"), new E5Ascii("CAR001"), new E5U1(1), new E5List())).getDataItem());

		// Once the carrier is placed and then clamped on port 1, the channel asks the PLC to read
		// its id.
		plcSends(DCPPackageID.E87, DCPMessageID.NotificationCarrierPlaced, port(1));
		plcSends(DCPPackageID.E87, DCPMessageID.NotificationCarrierClamped, port(1));
		assertEquals(1, (short) received(DCPPackageID.E87, DCPMessageID.RequestCarrierIDRead).getVariable(DCPParameterID.PortID.getParameterID()).getValue());

		// With the id of the bound carrier read at scan quality 0, the channel asks the PLC to
		// dock and open CAR001.
		plcSends(DCPPackageID.E87, DCPMessageID.NotificationCarrierIDRead, port(1), carrier("CAR001"),
				new DCPByteVariable(DCPParameterID.CIDScanQuality.getParameterID(), (short) 0));
		assertEquals("CAR001", received(DCPPackageID.E87, DCPMessageID.RequestCarrierDockAndOpen).getVariable(DCPParameterID.CarrierID.getParameterID()).getValue());

		plcSends(DCPPackageID.E87, DCPMessageID.NotificationCarrierDockedAndOpened, port(1), carrier("CAR001"));
		// The slot map request names carrier location 2; the same variable is sent back with the
		// slot map, so the map belongs to the location the channel chose.
		DCPMessage slotMapRead = received(DCPPackageID.E87, DCPMessageID.RequestSlotMapRead);
		assertEquals(2, (short) slotMapRead.getVariable(DCPParameterID.CarrierLocationID.getParameterID()).getValue());

		// The slot map bytes 3, 3, 1 appear again below as the SlotMap attribute of the host's
		// ProceedWithCarrier.
		plcSends(DCPPackageID.E87, DCPMessageID.NotificationSlotMapRead, port(1), slotMapRead.getVariable(DCPParameterID.CarrierLocationID.getParameterID()),
				carrier("CAR001"), new DCPBLOBVariable(DCPParameterID.SlotMap.getParameterID(), new byte[] { 3, 3, 1 }),
				new DCPByteVariable(DCPParameterID.SMScanQuality.getParameterID(), (short) 0));
		// The PLC is then told the carrier's new slot map state, value 1.
		assertEquals(1, (short) received(DCPPackageID.E87, DCPMessageID.NotificationCarrierSlotMapStateChanged)
				.getVariable(DCPParameterID.CarrierSlotMapState.getParameterID()).getValue());

		// the host verifies the slot map: the substrates of the content map are made, processing is requested
		E5List contentMap = new E5List(new E5List(new E5Ascii("LOT1"), new E5Ascii("W1")), new E5List(new E5Ascii("LOT1"), new E5Ascii("W2")),
				new E5List(new E5Ascii(""), new E5Ascii("")));
		// ProceedWithCarrier gives capacity 3, two substrates and a content map whose third slot
		// is empty; the channel then asks the PLC to process CAR001 and creates substrates such as
		// W2 in the ContextStore.
		assertEquals(OK, request(3, 17, new E5List(new E5U4(2), new E5Ascii("ProceedWithCarrier"), new E5Ascii("CAR001"), new E5U1(1),
				new E5List(attribute("Capacity", new E5U1(3)), attribute("SubstrateCount", new E5U1(2)), attribute("Usage", new E5Ascii("PRODUCT")),
						attribute("ContentMap", contentMap), attribute("SlotMap", new E5List(new E5U1(3), new E5U1(3), new E5U1(1)))))).getDataItem());
		assertEquals("CAR001", received(DCPPackageID.E87, DCPMessageID.RequestCarrierProcess).getVariable(DCPParameterID.CarrierID.getParameterID()).getValue());
		assertTrue(ContextStore.getInstance().contains(ObjectType.Substrate, "W2"));

		List<String> events = new ArrayList<String>();
		// The event names are checked with containsAll, so other events and their order do not
		// matter; on failure the message shows the names that were found.
		for (EventInformation event : ((EventReportHandler) channel.getHandler(EventReportHandler.class)).getLastSentEvents()) {
			events.add(event.getEventName());
		}
		assertTrue(events.toString(), events.containsAll(Arrays.asList("CarrierCreated", "LPCA_2_NotAssociated2Associated",
				"CID_6_IDNotRead2IDVerificationOk", "CSM_14_SlotMapNotRead2WaitingForHost", "CSM_15_WaitingForHost2SlotMapVerificationOk")));

		// a verified carrier cannot be cancelled; an unknown carrier is refused
		assertEquals(failed(SECSErrorCode.CommandNotValidForCurrentState),
				request(3, 17, new E5List(new E5U4(3), new E5Ascii("CancelCarrier"), new E5Ascii("CAR001"), new E5List(), new E5List())).getDataItem());
		assertEquals(failed(SECSErrorCode.UnknownObjectInstance),
				request(3, 17, new E5List(new E5U4(4), new E5Ascii("ProceedWithCarrier"), new E5Ascii("NOPE"), new E5List(), new E5List())).getDataItem());
	}

	@Test
	public void boundCarrierClampedWithoutIDReaderWaitsForTheHost() throws Exception {
		// Load port "2" from the ContextStore loses its id reader, so the clamped carrier gets no
		// id read; the first CarrierIDStateChanged is skipped, and the second carries state 1.
		LoadPort loadPort = (LoadPort) ContextStore.getInstance().getObjectsByTypeAndID(ObjectType.LoadPort, "2");
		loadPort.setIDReaderAvailable(false);
		assertEquals(OK, request(3, 17, new E5List(new E5U4(1), new E5Ascii("Bind"), new E5Ascii("CAR002"), new E5U1(2), new E5List())).getDataItem());
		plcSends(DCPPackageID.E87, DCPMessageID.NotificationCarrierPlaced, port(2));
		plcSends(DCPPackageID.E87, DCPMessageID.NotificationCarrierClamped, port(2));
		received(DCPPackageID.E87, DCPMessageID.NotificationCarrierIDStateChanged);
		assertEquals(1, (short) received(DCPPackageID.E87, DCPMessageID.NotificationCarrierIDStateChanged).getVariable(DCPParameterID.CarrierIDState.getParameterID()).getValue());

		// Removing the carrier changes the load port's association state; the id reader is then
		// switched back on for the tests that follow.
		plcSends(DCPPackageID.E87, DCPMessageID.NotificationCarrierRemoved, port(2));
		received(DCPPackageID.E87, DCPMessageID.NotificationLoadPortCarrierAssociationStateChanged);
		loadPort.setIDReaderAvailable(true);
	}

	@Test
	public void refusedCarrierNotificationCanBeRetried() throws Exception {
		// A CarrierNotification with only a SlotMap lacks required attributes; the refusal leaves
		// nothing behind, so the same carrier id is then accepted without attributes.
		assertEquals(failed(SECSErrorCode.InsufficientParametersSpecified), request(3, 17, new E5List(new E5U4(1), new E5Ascii("CarrierNotification"),
				new E5Ascii("CAR009"), new E5List(), new E5List(attribute("SlotMap", new E5List(new E5U1(1)))))).getDataItem());
		assertEquals(OK, request(3, 17, new E5List(new E5U4(2), new E5Ascii("CarrierNotification"), new E5Ascii("CAR009"), new E5List(), new E5List())).getDataItem());
	}

	@Test
	public void portActionsAndAccessMode() throws Exception {
		// ReserveAtPort on port 2 sets reservation state 1; a second reservation of the now
		// reserved port is refused.
		assertEquals(OK, request(3, 25, new E5List(new E5Ascii("ReserveAtPort"), new E5U1(2), new E5List())).getDataItem());
		assertEquals(1, (short) received(DCPPackageID.E87, DCPMessageID.NotificationLoadPortReservationStateChanged)
				.getVariable(DCPParameterID.LoadPortReservationState.getParameterID()).getValue());
		assertEquals(failed(SECSErrorCode.CommandNotValidForCurrentState),
				request(3, 25, new E5List(new E5Ascii("ReserveAtPort"), new E5U1(2), new E5List())).getDataItem());

		// AUTO for ports 2 and 7: port 7 does not exist
		assertEquals(new E5List(new E5U1(6), new E5List(new E5List(new E5U1(7), new E5U4(48), new E5Ascii("Load port does not exist")))),
				request(3, 27, new E5List(new E5U1(1), new E5List(new E5U1(2), new E5U1(7)))).getDataItem());
		assertEquals(1, (short) received(DCPPackageID.E87, DCPMessageID.NotificationLoadPortAccessModeChanged)
				.getVariable(DCPParameterID.LoadPortAccessMode.getParameterID()).getValue());
	}

	@Test
	public void objectServices() throws Exception {
		// S14F9 creates substrate W9, named by its ObjID attribute; the first item of the reply is
		// the new id.
		E5List created = (E5List) request(14, 9, new E5List(new E5Ascii(""), new E5Ascii("Substrate"),
				new E5List(attribute("ObjID", new E5Ascii("W9"))))).getDataItem();
		assertEquals(new E5Ascii("W9"), created.getDataItems().get(0));

		// S14F3 sets the LotID of W9 and echoes the object with its new attribute; S14F1 then
		// reads the same value back.
		assertEquals(new E5List(new E5List(new E5List(new E5Ascii("W9"), new E5List(attribute("LotID", new E5Ascii("LOT9"))))), OK),
				request(14, 3, new E5List(new E5Ascii(""), new E5Ascii("Substrate"), new E5List(new E5Ascii("W9")),
						new E5List(attribute("LotID", new E5Ascii("LOT9"))))).getDataItem());
		assertEquals(new E5List(new E5List(new E5List(new E5Ascii("W9"), new E5List(attribute("LotID", new E5Ascii("LOT9"))))), OK),
				request(14, 1, new E5List(new E5Ascii(""), new E5Ascii("Substrate"), new E5List(new E5Ascii("W9")), new E5List(),
						new E5List(new E5Ascii("LotID")))).getDataItem());

		E5List names = (E5List) request(14, 7, new E5List(new E5Ascii(""), new E5List(new E5Ascii("LoadPort")))).getDataItem();
		// Unpacks the reply's first list, then that list's first entry, then the entry's second
		// item, which is the list of load port attribute names.
		List<DataItem> loadPortNames = ((E5List) ((E5List) ((E5List) names.getDataItems().get(0)).getDataItems().get(0)).getDataItems().get(1)).getDataItems();
		assertTrue(loadPortNames.toString(), loadPortNames.contains(new E5Ascii("AccessMode")));
	}

	@Test
	public void processJobs() throws Exception {
		// The job gets material-type byte 13, carrier CARX with slot 1, recipe RECIPE1 and a
		// Boolean true; 13 is accepted here, unlike 15 in the next test.
		E5List create = new E5List(new E5U4(1), new E5Ascii("PJ1"), new E5Binary(new byte[] { 13 }),
				new E5List(new E5List(new E5Ascii("CARX"), new E5List(new E5U1(1)))), new E5List(new E5U1(1), new E5Ascii("RECIPE1"), new E5List()),
				new E5Boolean(true), new E5List());
		assertEquals(new E5List(new E5Ascii("PJ1"), new E5List(new E5Boolean(true), new E5List())), request(16, 11, create).getDataItem());
		// Creating PJ1 a second time fails with ObjectIdentifierInUse; S16F19 then lists PJ1 with
		// state 0.
		assertEquals(new E5List(new E5Ascii("PJ1"), new E5List(new E5Boolean(false), new E5List(new E5List(SECSErrorCode.ObjectIdentifierInUse.getErrorAsE5List())))),
				request(16, 11, create).getDataItem());
		assertEquals(new E5List(new E5List(new E5Ascii("PJ1"), new E5U1(0))), request(16, 19, null).getDataItem());

		// S16F17 removes PJ1, after which S16F19 returns an empty list.
		assertEquals(new E5List(new E5List(new E5Ascii("PJ1")), new E5List(new E5Boolean(true), new E5List())),
				request(16, 17, new E5List(new E5Ascii("PJ1"))).getDataItem());
		assertEquals(new E5List(), request(16, 19, null).getDataItem());
	}

	@Test
	public void processJobWithAnUnknownMaterialTypeIsRefused() throws Exception {
		assertEquals(new E5List(new E5Ascii("PJ3"), new E5List(new E5Boolean(false), new E5List(new E5List(SECSErrorCode.ParametersImproperlySpecified.getErrorAsE5List())))),
				request(16, 11, new E5List(new E5U4(1), new E5Ascii("PJ3"), new E5Binary(new byte[] { 15 }), new E5List(),
						new E5List(new E5U1(1), new E5Ascii("RECIPE1"), new E5List()), new E5Boolean(true), new E5List())).getDataItem());
	}

	@Test
	public void processJobCommands() throws Exception {
		// PJ2 is created without carriers; ABORT is refused in its current state, CANCEL is
		// accepted, and a second CANCEL no longer finds the job.
		request(16, 11, new E5List(new E5U4(1), new E5Ascii("PJ2"), new E5Binary(new byte[] { 13 }), new E5List(),
				new E5List(new E5U1(1), new E5Ascii("RECIPE1"), new E5List()), new E5Boolean(true), new E5List()));
		E5List abort = new E5List(new E5U4(2), new E5Ascii("PJ2"), new E5Ascii("ABORT"), new E5List());
		E5List cancel = new E5List(new E5U4(3), new E5Ascii("PJ2"), new E5Ascii("CANCEL"), new E5List());
		assertEquals(new E5List(new E5Ascii("PJ2"), new E5List(new E5Boolean(false), new E5List(new E5List(SECSErrorCode.CommandNotValidForCurrentState.getErrorAsE5List())))),
				request(16, 5, abort).getDataItem());
		assertEquals(new E5List(new E5Ascii("PJ2"), new E5List(new E5Boolean(true), new E5List())), request(16, 5, cancel).getDataItem());
		assertEquals(new E5List(new E5Ascii("PJ2"), new E5List(new E5Boolean(false), new E5List(new E5List(SECSErrorCode.UnknownObjectInstance.getErrorAsE5List())))),
				request(16, 5, cancel).getDataItem());
	}

	@Test
	public void pausedProcessJobResumes() throws Exception {
		request(16, 11, new E5List(new E5U4(1), new E5Ascii("PJ4"), new E5Binary(new byte[] { 13 }), new E5List(),
				new E5List(new E5U1(1), new E5Ascii("RECIPE1"), new E5List()), new E5Boolean(true), new E5List()));
		ProcessJob processJob = (ProcessJob) ContextStore.getInstance().getObjectsByTypeAndID(ObjectType.ProcessJob, "PJ4");
		// No host or PLC message in this test moves PJ4 into PROCESSING or PAUSED, so these states
		// are set on the object itself; the PAUSE command is sent between them, and its reply is
		// not checked.
		processJob.changePRJobState(PRJobState.SETTING_UP);
		processJob.changePRJobState(PRJobState.PROCESSING);
		request(16, 5, new E5List(new E5U4(2), new E5Ascii("PJ4"), new E5Ascii("PAUSE"), new E5List()));
		processJob.changePRJobState(PRJobState.PAUSED);
		assertEquals(new E5List(new E5Ascii("PJ4"), new E5List(new E5Boolean(true), new E5List())),
				request(16, 5, new E5List(new E5U4(3), new E5Ascii("PJ4"), new E5Ascii("RESUME"), new E5List())).getDataItem());
		// RESUME brings the job back to PROCESSING; destroy is called on PJ4 afterwards.
		assertEquals(PRJobState.PROCESSING, processJob.getPRJobState());
		processJob.destroy();
	}

	@Test
	public void controlJobCommands() throws Exception {
		// The control job CJ1 is created through S14F9 like any other object.
		request(14, 9, new E5List(new E5Ascii(""), new E5Ascii("ControlJob"), new E5List(attribute("ObjID", new E5Ascii("CJ1")))));
		E5List cancel = new E5List(new E5Ascii("CJ1"), new E5U1(4), attribute("Action", new E5U1(0)));
		// Command 1 is refused in CJ1's current state, command 4 with Action 0 is accepted, and
		// repeating it finds no CJ1.
		assertEquals(new E5List(new E5Boolean(false), new E5List(SECSErrorCode.CommandNotValidForCurrentState.getErrorAsE5List())),
				request(16, 27, new E5List(new E5Ascii("CJ1"), new E5U1(1), new E5List())).getDataItem());
		assertEquals(new E5List(new E5Boolean(true), new E5List()), request(16, 27, cancel).getDataItem());
		assertEquals(new E5List(new E5Boolean(false), new E5List(SECSErrorCode.UnknownObjectInstance.getErrorAsE5List())),
				request(16, 27, cancel).getDataItem());
	}

	@Test
	public void substrateMovesOntoALocation() throws Exception {
		request(14, 9, new E5List(new E5Ascii(""), new E5Ascii("Substrate"), new E5List(attribute("ObjID", new E5Ascii("W8")))));

		DCPStringVariable substrate = new DCPStringVariable(DCPParameterID.SubstrateID.getParameterID(), "W8");
		DCPStringVariable robot = new DCPStringVariable(DCPParameterID.SubstrateLocationID.getParameterID(), "Robot");
		// Moving W8 onto Robot makes the channel report a transport state change; the loop skips
		// changes for other substrates and states other than 1.
		plcSends(DCPPackageID.E90, DCPMessageID.NotificationSubstrateMoveOntoLocation, robot, substrate);
		DCPMessage transport;
		do {
			transport = received(DCPPackageID.E90, DCPMessageID.NotificationSubstrateTransportStateChanged);
		} while (!"W8".equals(transport.getVariable(DCPParameterID.SubstrateID.getParameterID()).getValue())
				|| (short) transport.getVariable(DCPParameterID.SubstrateTransportState.getParameterID()).getValue() != 1);
		// The location state change that follows names Robot.
		assertEquals("Robot", received(DCPPackageID.E90, DCPMessageID.NotificationSubstrateLocationStateChanged)
				.getVariable(DCPParameterID.SubstrateLocationID.getParameterID()).getValue());
	}

	@Test
	public void objectHandlerRequestsLoadPortsAndCarriersFromThePLC() throws Exception {
		// ObjectHandler is an MBean registered on the platform server under this name; its
		// operations are invoked with no arguments.
		ObjectName objectHandler = new ObjectName("de.melletor:product=PLCConnector,channel=SEMI300mmChannel,handler=ObjectHandler");
		ManagementFactory.getPlatformMBeanServer().invoke(objectHandler, "requestLoadPortsFromPLC", new Object[0], new String[0]);
		// Load port structs are requested for port 1 and then for port 2.
		assertEquals(1, (short) received(DCPPackageID.E87, DCPMessageID.RequestLoadPortStruct).getVariable(DCPParameterID.PortID.getParameterID()).getValue());
		assertEquals(2, (short) received(DCPPackageID.E87, DCPMessageID.RequestLoadPortStruct).getVariable(DCPParameterID.PortID.getParameterID()).getValue());

		ManagementFactory.getPlatformMBeanServer().invoke(objectHandler, "requestCarriersFromPLC", new Object[0], new String[0]);
		assertEquals(1, (short) received(DCPPackageID.E87, DCPMessageID.RequestCarrierStruct).getVariable(DCPParameterID.CarrierLocationID.getParameterID()).getValue());
	}

	@Test
	public void stateMachinesRefuseInvalidTransitions() {
		// A new carrier cannot jump to SLOT_MAP_VERIFICATION_OK and stays in NO_STATE, but it may
		// enter SLOT_MAP_NOT_READ.
		Carrier carrier = new Carrier("SM1", "NoSuchLocation");
		assertFalse(carrier.changeCarrierSlotMapState(CarrierSlotMapState.SLOT_MAP_VERIFICATION_OK));
		assertEquals(CarrierSlotMapState.NO_STATE, carrier.getSlotMapState());
		assertTrue(carrier.changeCarrierSlotMapState(CarrierSlotMapState.SLOT_MAP_NOT_READ));

		LoadPort loadPort = new LoadPort((short) 9);
		// A new load port cannot go to READY_TO_LOAD but can go to OUT_OF_SERVICE.
		assertFalse(loadPort.changeLoadPortTransferState(LoadPortTransferState.READY_TO_LOAD));
		assertTrue(loadPort.changeLoadPortTransferState(LoadPortTransferState.OUT_OF_SERVICE));

		ProcessJob processJob = new ProcessJob("SM1");
		// A new job can enter QUEUED, but from QUEUED it cannot skip to PROCESS_COMPLETE.
		assertTrue(processJob.changePRJobState(PRJobState.QUEUED));
		assertFalse(processJob.changePRJobState(PRJobState.PROCESS_COMPLETE));
		assertEquals(PRJobState.QUEUED, processJob.getPRJobState());
	}
}
