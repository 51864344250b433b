/*
 * Bridges the E87 load port and carrier objects in the context store with the PLCs over DCP
 * messages. On start it builds load ports, carrier locations and substrate locations from the PLC
 * configuration, and it checks that each load port links to a carrier location before the base
 * handler starts. The request methods send one DCP request per configured ID to all PLCs. The
 * annotated handlers take the matching responses, and the load port handler creates or updates
 * LoadPort objects in the context store. Private helpers copy load port states and carrier
 * locations into the variable cache as SECS variables.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.objectHandling;

import de.melletor.eiframe.plc.annotation.DCPPMHandler;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.AbstractContextObject;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ContextObjectFactory;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.IContextObjectChangeListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.Carrier;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierIDState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierLocation;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.AccessMode;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPort;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPortCarrierAssociationState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPortReservationState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPortTransferState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPortType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.AbstractSemi300mmHandler;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames.E87_Variables;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.session.dcp.DCPMessageID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPStringVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPStructVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.eiframe.session.dcp.type.DCPVariableType;
import de.melletor.inframe.secs.secs2.data_structures.E5List;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ObjectHandler extends AbstractSemi300mmHandler implements ObjectHandlerMBean,IContextObjectChangeListener {

	private Logger log=Logger.getLogger(this.getClass());
	Carrier carrier=null;

	@Override
	public void start() {
		log.info("********************* start ObjectHandler *********************************");
		// Load ports and carrier locations must both exist before the link check below, which
		// reads each port's carrier location. Substrate locations are created after the check, and
		// the base start runs last, once all objects are in the store.
		ContextObjectFactory.createAndInitializeLoadPorts(plcConfiguration);
		ContextObjectFactory.createAndInitializeCarrierLocations(plcConfiguration);
		checkLoadPort2CarrierLocationLink(); //LP und CLP muessen verlinkt sein
		ContextObjectFactory.createAndInitializeSubstrateLocations(plcConfiguration);
		super.start();
	}

	@Override
	public void onConnectedToAllPLCs() {
	}

	@Override
	public void requestLoadPortsFromPLC() {
		log.info("Requesting load ports from PLC");
		List<Integer> loadPortsFromConfiguration = getLoadPortsFromConfiguration();
		for (Integer loadPortID : loadPortsFromConfiguration) {
			List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
			dcpVariables.add(new DCPByteVariable(DCPParameterID.PortID.getParameterID(), Short.valueOf(loadPortID
					.shortValue())));
			DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87,
					DCPMessageID.RequestLoadPortStruct.getValue(), dcpVariables);
			sendToAllPLCs(dcpMessage);
		}
	}
	
	@DCPPMHandler(packageID = DCPPackageID.E87, messageID = DCPMessageID.ResponseLoadPortStruct)
	public void handleDCP_ResponseLoadPortStruct(DCPMessage message) {
		DCPStructVariable variable = (DCPStructVariable) message
				.getVariable(DCPParameterID.LoadPortStruct.getParameterID());
		@SuppressWarnings("unchecked")
		short loadPortID = (Short) variable.getVariable(DCPVariableType.BYTE).getValue();

		// The five INT reads and the two BOOL reads are assigned to fields by their position in
		// this sequence, so the order of these lines must match the order of the struct's fields.
		// Each raw number is turned into its enum through the matching lookup method.
		int lpType = ((Short) variable.getVariable(DCPVariableType.INT).getValue()).shortValue();
		LoadPortType loadPortType = LoadPortType.getLoadPortType(lpType);

		short lptsm = (Short) variable.getVariable(DCPVariableType.INT).getValue();
		LoadPortTransferState loadPortTransferState = LoadPortTransferState.getLoadPortTransferState(lptsm);

		short am = (Short) variable.getVariable(DCPVariableType.INT).getValue();
		AccessMode accessMode = AccessMode.getAccessMode(am);

		short lprs = (Short) variable.getVariable(DCPVariableType.INT).getValue();
		LoadPortReservationState loadPortReservationState = LoadPortReservationState.getLoadPortReservationState(lprs);

		short lpcas = (Short) variable.getVariable(DCPVariableType.INT).getValue();
		LoadPortCarrierAssociationState loadPortCarrierAssociationState = LoadPortCarrierAssociationState
				.getLoadPortCarrierAssociationState(lpcas);

		boolean isIDReaderAvailable = (Boolean) variable.getVariable(DCPVariableType.BOOL).getValue();
		boolean bypassCIDVerification = (Boolean) variable.getVariable(DCPVariableType.BOOL).getValue();

		// The store key is the decimal text of the port ID, so port 3 is looked up as "3". An
		// existing port is updated in place; otherwise a new one is built from the same values and
		// added.
		LoadPort loadPort = (LoadPort) contextStore.getObjectsByTypeAndID(ObjectType.LoadPort,
				String.valueOf(loadPortID));
		if (loadPort != null) {
			log.info("Received ResponseLoadPortStruct for loadPort " + loadPortID
					+ ". Loadport was UPDATED with values from equipment!");
			loadPort.setLoadPortType(loadPortType);
			loadPort.setLoadPortTransferState(loadPortTransferState);
			loadPort.setAccessMode(accessMode);
			loadPort.setLoadPortReservationState(loadPortReservationState);
			loadPort.setLoadPortCarrierAssociationState(loadPortCarrierAssociationState);
			loadPort.setBypassCIDVerification(bypassCIDVerification);
			loadPort.setIDReaderAvailable(isIDReaderAvailable);
		} else {
			loadPort = new LoadPort(loadPortID, loadPortType, loadPortTransferState, accessMode, loadPortReservationState,
					loadPortCarrierAssociationState, isIDReaderAvailable, bypassCIDVerification);
			log.info("Received ResponseLoadPortStruct for loadPort " + loadPortID
					+ ". Loadport was CREATED with values from equipment!");
			contextStore.addObject(loadPort);
		}
		// Both the update path and the create path end here, marking the port as restored from the
		// PLC and calling its PLC-update callback.
		loadPort.setRestoreFromPLC(true);
		loadPort.onLoadPortUpatedFromPLC();
	}

	@Override
	public void sendCarrier() {
	}

	@DCPPMHandler(packageID = DCPPackageID.E87, messageID = DCPMessageID.ResponseCarrierStruct)
	public void handleDCP_ResponseCarrierStruct(DCPMessage message) {
		System.out.println("handleCarrierReceivedhandleCarrierReceived");
		DCPStructVariable variable = (DCPStructVariable) message
				.getVariable(DCPParameterID.CarrierStruct.getParameterID());
		String carrierID = ((DCPStringVariable) variable.getVariable(DCPVariableType.STRING, 80)).getValue();
		CarrierIDState carrierIDState = CarrierIDState.getStatus(((DCPByteVariable) variable.getVariable(DCPVariableType.BYTE)).getValue().shortValue());
		System.out.println("ID " + carrierID + " state " + carrierIDState);
	}

	@Override
	public void requestCarriersFromPLC() {
		log.info("Requesting carriers from PLC");
		List<Integer> carrierLocationsFromConfiguration = getCarrierLocationsFromConfiguration();
		for (Integer locationID : carrierLocationsFromConfiguration) {
			List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
			dcpVariables.add(new DCPByteVariable(DCPParameterID.CarrierLocationID.getParameterID(), Short.valueOf(locationID
					.shortValue())));
			DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87,
					DCPMessageID.RequestCarrierStruct.getValue(), dcpVariables);
			sendToAllPLCs(dcpMessage);
		}
	}
	
	@Override
	public void onContextObjectChanged(AbstractContextObject object){
		log.info("onContextObjectChanged");
	}

	@Override
	protected E5List constructReplyMessage(boolean atLeastOneRequestFailed, E5List listOfRequestErrors) {
		return null;
	}
	
	/**
	 * Checks, after the start-up objects are created, that every load port in the store has a
	 * carrier location. Each unlinked port is logged as an error, but start-up still continues. If
	 * the store has no map for LoadPort, only an info message is logged. An empty map passes the
	 * check and reports that all ports are linked.
	 */
	private void checkLoadPort2CarrierLocationLink(){
		boolean allPortsHaveLinkToCarrierLocation = true;
		Map<String,AbstractContextObject> objectsByType = contextStore.getObjectsByType(ObjectType.LoadPort);
		if(objectsByType != null){
			Collection<AbstractContextObject> loadPortContextObjects = objectsByType.values();
			for (AbstractContextObject abstractContextObject : loadPortContextObjects) {
				LoadPort loadPort = (LoadPort)abstractContextObject; 
				if(loadPort.getCarrierLocLP() == null){
					allPortsHaveLinkToCarrierLocation = false;
					log.error("*********************************************************************");
					log.error("LoadPort "+loadPort.getObjectID()+" must have a link to a CarrierLocation. Please change configuration!");
					log.error("*********************************************************************");
				}
			}
			if(allPortsHaveLinkToCarrierLocation){
				log.info("******** All LoadPorts have a Link to CarrierLocation! *******************");
			}
		}else{
			log.info("******** No LoadPorts defined in configuration! *******************");
		}
	}
	
	/**
	 * Builds the CarrierLocationMatrix variable: one two-element row per carrier location, ordered
	 * by ascending SECS index, holding the location ID and an empty string. For example, location
	 * B at index 2 and location A at index 1 give [[A, ], [B, ]]. Two locations with the same SECS
	 * index collapse into one row, and the later one in iteration order wins. Requires the store
	 * to hold a map for CarrierLoc.
	 */
	private void updateDefaultCarrierLocationParameter2Cache(){
		HashMap<Integer, String> carrierLocationMap = new HashMap<Integer, String>();
		@SuppressWarnings("rawtypes")
		ArrayList<List<String>> carrierLocationMatrix = new ArrayList<List<String>>();
		Map<String,AbstractContextObject> objectsByType = contextStore.getObjectsByType(ObjectType.CarrierLoc);
		Collection<AbstractContextObject> values = objectsByType.values();
		for (AbstractContextObject abstractContextObject : values) {
			CarrierLocation carrierLocation = (CarrierLocation)abstractContextObject;
			carrierLocationMap.put(carrierLocation.getSECSIndex(),carrierLocation.getObjectID());
		}
		Set<Integer> keySet = carrierLocationMap.keySet();
		List<Integer> sortedList = new ArrayList<Integer>();
		sortedList.addAll(keySet);
		// The HashMap keeps no key order, so the indexes are copied and sorted to fix the row
		// order.
		Collections.sort(sortedList);
		for (Integer secsIndex : sortedList) {
			int carrierLocationKey = secsIndex;
			@SuppressWarnings("rawtypes")
			List<String> locationCarrierList = new ArrayList<String>();
			locationCarrierList.add(carrierLocationMap.get(carrierLocationKey)); //location ID
			locationCarrierList.add("");
			carrierLocationMatrix.add(locationCarrierList);
		}
		updateParameter(E87_Variables.CarrierLocationMatrix.getName(), carrierLocationMatrix);
		log.info("******** Upate CarrierLocationMatrix to VariableCache! *******************");
		log.info("Updated CarrierLocationMatrix" + carrierLocationMatrix.toString());
	}
	
	/**
	 * Pushes each load port's current association state and transfer state into the cache through
	 * updatePortStateInfo. Requires the store to hold a map for LoadPort.
	 */
	private void updateDefaultLoadPortInfoParameter2Cache(){
		Map<String,AbstractContextObject> objectsByType = contextStore.getObjectsByType(ObjectType.LoadPort);
		Collection<AbstractContextObject> loadPortContextObjects = objectsByType.values();
		for (AbstractContextObject abstractContextObject : loadPortContextObjects) {
			LoadPort loadPort = (LoadPort)abstractContextObject;
			updatePortStateInfo(loadPort, loadPort.getLoadPortCarrierAssociationState(), loadPort.getLoadPortTransferState());
		}
		log.info("******** Update LoadPortInfo to VariableCache! *******************");
	}
	
	@SuppressWarnings("rawtypes")
	private void updatePortStateInfo(LoadPort loadPort, LoadPortCarrierAssociationState associationState, LoadPortTransferState transferState){
		String variableName = E87_Variables.PortStateInfo.getName();
		// Unlike the per-port variable, this shared list is not padded, so it must already hold
		// two elements before set is called.
		ArrayList<Short> parameterValue = (ArrayList<Short>)variableCache.getParameter(variableName).getParameterValue();
		if(associationState!=null)
			parameterValue.set(0, associationState.getValue());
		if(transferState!=null)
			parameterValue.set(1, transferState.getValue());
		updateParameter(variableName, parameterValue);
		
		variableName = E87_Variables.PortStateInfo.getName()+loadPort.getObjectID();
		parameterValue = (ArrayList<Short>)variableCache.getParameter(variableName).getParameterValue();
		// An empty per-port list is first seeded with NOT_ASSOCIATED and OUT_OF_SERVICE, so that
		// both slots exist before they are set.
		if(parameterValue.size() == 0){
			parameterValue.add(LoadPortCarrierAssociationState.NOT_ASSOCIATED.getValue());
			parameterValue.add(LoadPortTransferState.OUT_OF_SERVICE.getValue());
		}
		if(associationState!=null)
			parameterValue.set(0, associationState.getValue());
		if(transferState!=null)
			parameterValue.set(1, transferState.getValue());		
		updateParameter(variableName, parameterValue);
		
		variableName = E87_Variables.PortStateInfoList.getName();
		ArrayList<List> parameterValueList = (ArrayList<List>)variableCache.getParameter(variableName).getParameterValue();
		// PortStateInfoList is indexed by SECS index starting at 1, so it is padded up to that
		// index first. For example, a list of size 1 and a port with SECS index 3 gets two default
		// entries at positions 1 and 2, and the port's entry is position 2.
		if(parameterValueList.size()<loadPort.getSECSIndex()){
			for(int i=parameterValueList.size();i<loadPort.getSECSIndex();i++){
				// each missing port gets its own default entry
				ArrayList<Short> defaultValue = new ArrayList<Short>();
				defaultValue.add(LoadPortCarrierAssociationState.NOT_ASSOCIATED.getValue());
				defaultValue.add(LoadPortTransferState.OUT_OF_SERVICE.getValue());
				parameterValueList.add(defaultValue);
			}
		}
		parameterValue = (ArrayList<Short>)parameterValueList.get(loadPort.getSECSIndex()-1);
		if(associationState!=null)
			parameterValue.set(0, associationState.getValue());
		if(transferState!=null)
			parameterValue.set(1, transferState.getValue());		
		updateParameter(variableName, parameterValueList);
		
		
		// The log reads the states from the port object, not from the arguments, so it shows the
		// port's own values even when an argument was null.
		log.info("Updated LoadPortInfo for Port "+ loadPort.getObjectID() 
				+ " with AssociationState " + loadPort.getLoadPortCarrierAssociationState().name() 
				+ " and TransferState " + loadPort.getLoadPortTransferState().name());
	}
}
