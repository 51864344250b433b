/*
 * Handles E87 load port requests from the host over SECS stream 3 (S3F25 port actions, S3F27
 * access mode change) and from PLCs over DCP messages, and reacts to LoadPort state-model
 * callbacks. Each request finds the LoadPort in contextStore by its port number as a decimal
 * string and asks it to change state. Rejections are collected into one E5List, and a single reply
 * is sent through sendReply. When a LoadPort reports a change through an ILoadPortListener method,
 * the handler writes the new state into variable cache parameters (a per-port value, a list slot
 * per SECS index and the PortStateInfo pairs), creates an upcoming event from the matching
 * transition table and broadcasts a DCP notification with sendToAllPLCs. Transfer state and access
 * mode changes are also persisted through jpaPersistor, and onLoadPortCreated reads those two back
 * (or uses defaults) when a port is created.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87;

import de.melletor.eiframe.plc.annotation.DCPPMHandler;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.eiframe.plc.channel.secs.semi300mm.SECSErrorCode;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.AbstractContextObject;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectType;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.Carrier;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierLocation;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.AccessMode;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.ILoadPortListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPort;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPortCarrierAssociationState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPortReservationState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPortTransferState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.ParamName;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.PortAction;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.ServiceStatus;
import de.melletor.eiframe.plc.channel.secs.semi300mm.entity.E87AccessModeEntity;
import de.melletor.eiframe.plc.channel.secs.semi300mm.entity.E87LoadPortTransferStateEntity;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames.E87_Events_Additional_Carrier;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames.E87_Variables;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions.E87_AccessModeTransitions;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions.E87_LoadPortCarrierAssociationStateTransitions;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions.E87_LoadPortReservationStateTransitions;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions.E87_LoadPortTransferStateTransitions;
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
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;
import de.melletor.inframe.secs.secs2.data_structures.E5U4;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The annotated methods are the entry points for incoming SECS and DCP messages, and the
 * overridden on... methods are the callbacks a LoadPort makes into this handler.
 */
public class E87PortActionRequestHandler extends AbstractE87Handler implements ILoadPortListener {

  private static final Logger logger = Logger.getLogger(E87PortActionRequestHandler.class);

  @Override
  public void subscribeListeners() {

  }

  /**
   * Restores the state models first, then copies three equipment-constant defaults into the
   * LoadPort. Each parameter name is an E87_Variables name with the port's SECS index appended;
   * for SECS index 2, the name is CIDReaderAvailable's name plus "2". A missing parameter leaves
   * the LoadPort's own setting untouched.
   */
  @Override
  public void onLoadPortCreated(LoadPort loadPort) {
    String loadPortID = loadPort.getObjectID();
    init87StateModels(loadPort);

    Parameter parameter = variableCache.getParameter(E87_Variables.CIDReaderAvailable.getName() + loadPort.getSECSIndex());
    if (parameter != null) {
      // Only the configured default is read, not a current value, and the cast requires the cache
      // to hold a Boolean under this name.
      Boolean isIDReaderAvailable = (Boolean) parameter.getEcDefaultValue();
      loadPort.setIDReaderAvailable(isIDReaderAvailable);
    }

    parameter = variableCache.getParameter(E87_Variables.BypassReadID.getName() + loadPort.getSECSIndex());
    if (parameter != null) {
      Boolean bypassCIDVerification = (Boolean) parameter.getEcDefaultValue();
      loadPort.setBypassCIDVerification(bypassCIDVerification);
    }

    parameter = variableCache.getParameter(E87_Variables.LoadPortHasMultiLocations.getName() + loadPort.getSECSIndex());
    if (parameter != null) {
      Boolean multiLocationPort = (Boolean) parameter.getEcDefaultValue();
      loadPort.setMultiLocationPort(multiLocationPort);
    }

    logger.info("*** onLoadPortCreated ***; Created LoadPort: " + loadPortID + " with default values!");
  }

  /**
   * Expects a list whose first three items are an ASCII port action, a U1 port number and a list
   * of parameter pairs. A body of another shape throws a cast or index exception before any reply
   * is sent.
   */
  @SECSSFHandler(stream = 3, function = 25)
  public void handleS3F25(SECS2Message secs2Message) {
    E5List e5List = (E5List) secs2Message.getDataItem();

    List<DataItem> dataItems = e5List.getDataItems();
    E5Ascii portActionAsE5 = (E5Ascii) dataItems.get(0);
    E5U1 portNumberAsE5 = (E5U1) dataItems.get(1);
    E5List portActionList = (E5List) dataItems.get(2);
    // A U1 holds 0 to 255, so narrowing to int keeps the value exactly.
    int portNumber = (int) portNumberAsE5.longValue();

    // The action is chosen by its raw text, and any result other than the three actions handled
    // below falls into the last branch.
    PortAction portAction = PortAction.getPortAction(portActionAsE5.getRawString());

    if (portAction == PortAction.ChangeServiceStatus) {
      changeServiceStatus(secs2Message, portActionList, portNumber);
    } else if (portAction == PortAction.ReserveAtPort || portAction == PortAction.CancelReservationAtPort) {
      reserveOrUnreserveAtPort(secs2Message, portAction, portNumber);
    } else {
      logger.warn("Unknown port action " + portActionAsE5.getRawString());
      // The unknown-action reply carries one CommandNotValidForCurrentState entry with the failure
      // flag set.
      boolean atLeastOnePortActionRequestFailed = true;
      E5List errorAsE5List = SECSErrorCode.CommandNotValidForCurrentState.getErrorAsE5List();
      E5List listOfPortActionRequestErrors = new E5List();
      listOfPortActionRequestErrors.addDataItem(errorAsE5List);
      sendReply(secs2Message, atLeastOnePortActionRequestFailed, listOfPortActionRequestErrors);
    }
  }

  /**
   * Each element of portActionList must be a two-item list holding an ASCII parameter name and a
   * U1 service status, and every pair acts on the same port. Errors are collected and one reply is
   * sent at the end. The only exception is an unknown parameter name, which sends its own reply
   * and returns at once.
   */
  private void changeServiceStatus(SECS2Message secs2Message, E5List portActionList, int portID) {
    List<DataItem> dataItems = portActionList.getDataItems();
    E5List listOfPortActionRequestErrors = new E5List();
    boolean atLeastOnePortActionRequestFailed = false;

    // The context store is keyed by the decimal string of the port number, so port 3 is looked up
    // under "3".
    LoadPort loadPort = (LoadPort) contextStore.getObjectsByTypeAndID(ObjectType.LoadPort, portID + "");
    if (loadPort != null) {
      CarrierLocation carrierLocation = loadPort.getCarrierLocLP();
      // Carrier presence is read once, before the loop, and the same value is used for every pair.
      boolean isCarrierPresent = false;
      if (carrierLocation.getCarrier() != null) {
        isCarrierPresent = true;
      }

      // An empty parameter list changes nothing, and the reply carries no errors and the flag
      // false.
      for (DataItem dataItem : dataItems) {
        E5List e5List = (E5List) dataItem;
        List<DataItem> paramList = e5List.getDataItems();

        E5Ascii parameterNameAsE5 = (E5Ascii) paramList.get(0);
        ParamName paramName = ParamName.getParamName(parameterNameAsE5.getRawString());
        if (paramName == null) {
          logger.warn("Invalid paramName " + parameterNameAsE5.getRawString());
          atLeastOnePortActionRequestFailed = true;
          E5List errorAsE5List = SECSErrorCode.InvalidParameter.getErrorAsE5List();
          listOfPortActionRequestErrors.addDataItem(errorAsE5List);
          // The reply goes out here, so the return is needed to avoid a second reply at the end of
          // the method. State changes from earlier pairs stay applied, and later pairs are not
          // processed.
          sendReply(secs2Message, atLeastOnePortActionRequestFailed, listOfPortActionRequestErrors);
          return;
        }

        E5U1 parameterValueAsE5 = (E5U1) paramList.get(1);
        ServiceStatus serviceStatus = ServiceStatus.getServiceStatus((int) parameterValueAsE5.longValue());
        // Any service status other than IN_SERVICE maps to OUT_OF_SERVICE.
        LoadPortTransferState loadPortTransferState = LoadPortTransferState.OUT_OF_SERVICE;

        // Todo:
        // 1. Entscheidung ob Mitteilung nur ein Transferstate oder auch AssociationState
        // 2. Damit verbundene Annahmen für weitere Entscheidungen (ReservedState etc.)

        if (serviceStatus.equals(ServiceStatus.IN_SERVICE)) {
          loadPortTransferState = LoadPortTransferState.IN_SERVICE;
        }

        // The second argument sits in the same place as availableForTransfer in init87StateModels.
        // A false result means the LoadPort rejected the transition.
        boolean changeLoadPortTransferState = loadPort.changeLoadPortTransferState(loadPortTransferState, true, isCarrierPresent, false);
        if (!changeLoadPortTransferState) {
          atLeastOnePortActionRequestFailed = true;
          E5List errorAsE5List = SECSErrorCode.CommandNotValidForCurrentState.getErrorAsE5List();
          listOfPortActionRequestErrors.addDataItem(errorAsE5List);
          // Processing stops at the first rejected pair, so at most one such error is reported and
          // later pairs are not tried.
          break;
        }
      }
    } else {
      // A missing port produces a single LoadPortDoesNotExist entry and no state change.
      logger.error("LoadPort with portID " + portID + " could not be found in contextstore. Please check the configuration!");
      atLeastOnePortActionRequestFailed = true;
      E5List errorAsE5List = SECSErrorCode.LoadPortDoesNotExist.getErrorAsE5List();
      listOfPortActionRequestErrors.addDataItem(errorAsE5List);
    }

    sendReply(secs2Message, atLeastOnePortActionRequestFailed, listOfPortActionRequestErrors);
  }

  /**
   * A single reply reports either no errors, LoadPortDoesNotExist or
   * CommandNotValidForCurrentState.
   */
  private void reserveOrUnreserveAtPort(SECS2Message secs2Message, PortAction portAction, int portNumber) {
    E5List listOfPortActionRequestErrors = new E5List();
    boolean atLeastOnePortActionRequestFailed = false;

    LoadPort loadPort = (LoadPort) contextStore.getObjectsByTypeAndID(ObjectType.LoadPort, portNumber + "");
    if (loadPort == null) {
      logger.warn("LoadPort " + portNumber + " not found");
      atLeastOnePortActionRequestFailed = true;
      E5List errorAsE5List = SECSErrorCode.LoadPortDoesNotExist.getErrorAsE5List();
      listOfPortActionRequestErrors.addDataItem(errorAsE5List);
    } else {
      // The caller passes only ReserveAtPort or CancelReservationAtPort, so one of the two
      // branches below always assigns this. A false result means the LoadPort refused the change,
      // for example reserving a port that is already reserved.
      boolean stateChanged = false;
      if (portAction == PortAction.ReserveAtPort) {
        stateChanged = loadPort.changeLoadPortReservationState(LoadPortReservationState.RESERVED);
      }
      if (portAction == PortAction.CancelReservationAtPort) {
        stateChanged = loadPort.changeLoadPortReservationState(LoadPortReservationState.NOT_RESERVED);
      }
      if (!stateChanged) {
        atLeastOnePortActionRequestFailed = true;
        E5List errorAsE5List = SECSErrorCode.CommandNotValidForCurrentState.getErrorAsE5List();
        listOfPortActionRequestErrors.addDataItem(errorAsE5List);
      }
    }
    sendReply(secs2Message, atLeastOnePortActionRequestFailed, listOfPortActionRequestErrors);
  }

  /**
   * The per-port status variables are written first. The shared LoadPortReservationState and
   * PortID variables follow, and each change of any port overwrites them, so they hold the values
   * of the port that changed last. The upcoming event and the PLC broadcast come after that.
   */
  @Override
  public void onLoadPortReservationStateChanged(LoadPort loadPort) {
    // update state var
    IState from = loadPort.getPreviousLoadPortReservationState();
    IState to = loadPort.getLoadPortReservationState();
    LoadPortReservationState state = (LoadPortReservationState) to;
    updateLoadPortReservationStateSV(loadPort, state);
    updateParameter(E87_Variables.LoadPortReservationState, state.getValue());
    // The object ID must parse as a short; a non-numeric ID throws NumberFormatException before
    // the event is created.
    updateParameter(E87_Variables.PortID, Short.valueOf(loadPort.getObjectID()));

    // create upcomingEvent
    createUpcomingEventForStateTransition(E87_LoadPortReservationStateTransitions.values(), from, to);

    // send notification
    sendLoadPortReservationStateUpdateToAllPLCs(loadPort);
  }

  /**
   * At initialization only the status variables are written: no event, no broadcast and no
   * persistence.
   */
  @Override
  public void onLoadPortReservationStateInitialized(LoadPort loadPort) {
    LoadPortReservationState state = loadPort.getLoadPortReservationState();
    updateLoadPortReservationStateSV(loadPort, state);
  }

  /**
   * Writes the state twice: into a per-port variable named with the object ID appended, and into
   * slot SECS index minus one of a shared list.
   */
  @SuppressWarnings("unchecked")
  private void updateLoadPortReservationStateSV(LoadPort loadPort, LoadPortReservationState state) {
    String variableName = E87_Variables.LoadPortReservationState.getName() + loadPort.getObjectID();
    updateParameter(variableName, state.getValue());

    // update state model value in parameter cache
    variableName = E87_Variables.LoadPortReservationStateList.getName();
    // The cached list is modified and then handed back through updateParameter. The parameter must
    // exist, or getParameterValue is called on null.
    ArrayList<Short> parameterValue = (ArrayList<Short>) variableCache.getParameter(variableName).getParameterValue();
    // ArrayList.set cannot address a slot past its size, so the list is padded with NOT_RESERVED
    // first. With size 1 and SECS index 3, slots 1 and 2 are added, then slot 2 is overwritten
    // with the new state.
    if (parameterValue.size() < loadPort.getSECSIndex()) {
      for (int i = parameterValue.size(); i < loadPort.getSECSIndex(); i++) { //LoadPort 1 has always index (1-1)=0 and it can not be added directly under this index in ArrayList
        parameterValue.add(i, LoadPortReservationState.NOT_RESERVED.getValue());
      }
    }
    // Requires a SECS index of at least 1, otherwise this index is negative and set throws.
    parameterValue.set(loadPort.getSECSIndex() - 1, state.getValue());
    updateParameter(variableName, parameterValue);
  }

  /**
   * Passing null as the association state means only the transfer slot of the PortStateInfo pairs
   * changes. Persistence runs last, after the event and the PLC broadcast.
   */
  @Override
  public void onLoadPortTransferStateChanged(LoadPort loadPort) {
    // update state var
    CarrierLocation carrierLocation = loadPort.getCarrierLocLP();
    IState from = loadPort.getPreviousLoadPortTransferState();
    IState to = loadPort.getLoadPortTransferState();
    LoadPortTransferState state = (LoadPortTransferState) to;
    updateLoadPortTransferStateSV(loadPort, state);
    updatePortStateInfo(loadPort, null, state);
    updateParameter(E87_Variables.PortTransferState, state.getValue());
    updateParameter(E87_Variables.PortID, Short.valueOf(loadPort.getObjectID()));
    // Only on entering READY_TO_UNLOAD is the shared CarrierID variable set, taken from the
    // carrier currently at the port's carrier location.
    if (to.equals(LoadPortTransferState.READY_TO_UNLOAD)) {
      updateParameter(E87_Variables.CarrierID, carrierLocation.getCarrierID());
    }

    // create upcomingEvent
    createUpcomingEventForStateTransition(E87_LoadPortTransferStateTransitions.values(), from, to);

    // send notification to all PLCs
    sendLoadPortTransferStateUpdateToAllPLCs(loadPort);

    updateLoadPortTransferStateEntity(loadPort);
  }


  /**
   * Sets only the status variables and the transfer slot of PortStateInfo; nothing is broadcast or
   * persisted.
   */
  @Override
  public void onLoadPortTransferStateInitialized(LoadPort loadPort) {
    LoadPortTransferState state = loadPort.getLoadPortTransferState();
    updateLoadPortTransferStateSV(loadPort, state);
    updatePortStateInfo(loadPort, null, state);
  }

  /**
   * Same scheme as the reservation variables: a per-port value plus one slot per SECS index.
   */
  @SuppressWarnings("unchecked")
  private void updateLoadPortTransferStateSV(LoadPort loadPort, LoadPortTransferState state) {
    String variableName = E87_Variables.PortTransferState.getName() + loadPort.getObjectID();
    updateParameter(variableName, state.getValue());

    // update state model value in parameter cache
    variableName = E87_Variables.PortTransferStateList.getName();
    ArrayList<Short> parameterValue = (ArrayList<Short>) variableCache.getParameter(variableName).getParameterValue();
    // Missing slots are padded with OUT_OF_SERVICE. With an empty list and SECS index 2, slots 0
    // and 1 are added, then slot 1 gets the new state.
    if (parameterValue.size() < loadPort.getSECSIndex()) {
      for (int i = parameterValue.size(); i < loadPort.getSECSIndex(); i++) { //LoadPort 1 has always index (1-1)=0 and it can not be added directly under this index in ArrayList
        parameterValue.add(i, LoadPortTransferState.OUT_OF_SERVICE.getValue());
      }
    }
    parameterValue.set(loadPort.getSECSIndex() - 1, state.getValue());
    updateParameter(variableName, parameterValue);
  }

  /**
   * The body is a U1 access mode followed by a list of U1 port IDs. Each failure adds an entry of
   * port, error code and error text, and one reply covers all ports.
   */
  @SECSSFHandler(stream = 3, function = 27)
  public void handleS3F27(SECS2Message secs2Message) {
    E5List e5List = (E5List) secs2Message.getDataItem();
    List<DataItem> dataItems = e5List.getDataItems();

    E5U1 accessModeAsE5 = (E5U1) dataItems.get(0);
    // A U1 value fits in an int without loss.
    AccessMode accessMode = AccessMode.getAccessMode((int) accessModeAsE5.longValue());

    E5List portE5List = (E5List) dataItems.get(1);
    List<DataItem> ports = portE5List.getDataItems();

    E5List listOfAccessModeChangeErrors = new E5List();
    boolean atLeastOneAccessModeChangeFailed = false;

    // An empty PortID list is evaluated as all ports of this tool.
    // TODO: create parameter for loadports instead of using context objects and getPortID() as key when searching for objects
    if (ports.size() == 0) {
      // Every LoadPort in the context store is tried. The error entry uses the object ID parsed as
      // an integer, while the explicit-list branch uses the requested number.
      Map<String, AbstractContextObject> objectsByType = contextStore.getObjectsByType(ObjectType.LoadPort);
      for (Map.Entry<String, AbstractContextObject> e : objectsByType.entrySet()) {
        LoadPort loadPort = (LoadPort) e.getValue();
        boolean changeAccessModeState = loadPort.changeAccessModeState(accessMode);

        if (!changeAccessModeState) {
          atLeastOneAccessModeChangeFailed = true;
          E5List changeAccessModeErrorReply = getChangeAccessModeErrorReply(Integer.valueOf(loadPort.getObjectID()), SECSErrorCode.CommandNotValidForCurrentState);
          listOfAccessModeChangeErrors.addDataItem(changeAccessModeErrorReply);
        }
      }
    } else {
      // Ports are handled independently. An unknown or rejected port adds its entry and the loop
      // moves on, so the other ports still change.
      for (DataItem dataItem : ports) {
        // Uses the same decimal-string key as in changeServiceStatus, so port 2 is looked up under
        // "2".
        long portID = ((E5U1) dataItem).longValue();

        LoadPort loadPort = (LoadPort) contextStore.getObjectsByTypeAndID(ObjectType.LoadPort, portID + "");
        if (loadPort == null) {
          logger.warn("PortID " + portID + " could not be found in contextstore. Please check the configuration!");
          atLeastOneAccessModeChangeFailed = true;
          E5List changeAccessModeErrorReply = getChangeAccessModeErrorReply(portID, SECSErrorCode.LoadPortDoesNotExist);
          listOfAccessModeChangeErrors.addDataItem(changeAccessModeErrorReply);
          continue;
        }

        boolean changeAccessModeState = loadPort.changeAccessModeState(accessMode);

        if (!changeAccessModeState) {
          atLeastOneAccessModeChangeFailed = true;
          E5List changeAccessModeErrorReply = getChangeAccessModeErrorReply(portID, SECSErrorCode.CommandNotValidForCurrentState);
          listOfAccessModeChangeErrors.addDataItem(changeAccessModeErrorReply);
        }
      }
    }

    // With no failures, the reply carries the flag false and an empty error list.
    sendReply(secs2Message, atLeastOneAccessModeChangeFailed, listOfAccessModeChangeErrors);
  }

  /**
   * Builds the three-item error entry [U1 port, U4 code, ASCII text]. For port 2 and
   * LoadPortDoesNotExist, the entry holds 2, that constant's numeric code and its text.
   */
  private E5List getChangeAccessModeErrorReply(long ptn, SECSErrorCode errorCode) {
    E5List result = new E5List();
    result.addDataItem(new E5U1(ptn));
    result.addDataItem(new E5U4(errorCode.getErrorCode()));
    result.addDataItem(new E5Ascii(errorCode.getErrorText(), Charset.forName("US-ASCII")));

    return result;
  }

  /**
   * Unlike S3F27, the result of changeAccessModeState is not checked and no reply is produced. If
   * no LoadPort matches the message, nothing happens.
   */
  @DCPPMHandler(packageID = DCPPackageID.E87, messageID = DCPMessageID.RequestLoadPortAccessModeChange)
  public void handleDCP_RequestLoadPortAccessModeChange(DCPMessage dcpDataMessage) {
    LoadPort loadPort = getLoadPortFromDCPMessage(dcpDataMessage);
    if (loadPort != null) {
      DCPByteVariable requestedAccessMode = (DCPByteVariable) dcpDataMessage.getVariable(DCPParameterID.LoadPortAccessMode.getParameterID());
      // The requested byte value is widened to short before the access mode is looked up.
      AccessMode accessMode = AccessMode.getAccessMode(requestedAccessMode.getValue().shortValue());
      loadPort.changeAccessModeState(accessMode);
    }
  }

  /**
   * Writes the per-port AccessMode variable, then the shared AccessMode and PortID variables, then
   * creates the event, broadcasts and finally persists the new mode. Here PortID comes from
   * getPortID, while the other change callbacks parse the object ID.
   */
  @Override
  public void onAccessModeChanged(LoadPort loadPort) {
    // update state var
    IState from = loadPort.getPrevAccessMode();
    IState to = loadPort.getAccessMode();
    AccessMode state = (AccessMode) to;
    String variableName = E87_Variables.AccessMode.getName() + loadPort.getObjectID();
    updateParameter(variableName, state.getValue());
    updateParameter(E87_Variables.AccessMode, state.getValue());
    updateParameter(E87_Variables.PortID, loadPort.getPortID());

    // create upcomingEvent
    createUpcomingEventForStateTransition(E87_AccessModeTransitions.values(), from, to);

    // send notification
    sendAccessModeUpdateToAllPLCs(loadPort);

    updateAccessModeEntity(loadPort);
  }

  /**
   * Sets only the per-port AccessMode variable; the shared variables, event, broadcast and
   * persistence are left to real changes.
   */
  @Override
  public void onAccessModeInitialized(LoadPort loadPort) {
    AccessMode state = loadPort.getAccessMode();
    String variableName = E87_Variables.AccessMode.getName() + loadPort.getObjectID();
    updateParameter(variableName, state.getValue());
  }

  /**
   * Updates status variables and the association slot of PortStateInfo, records the associated
   * carrier on the LoadPort, sets the shared event variables, then creates the event and
   * broadcasts.
   */
  @Override
  public void onLoadPortCarrierAssociationStateChanged(LoadPort loadPort, Carrier carrier) {
    // update state var
    IState from = loadPort.getPreviousLoadPortCarrierAssociationState();
    IState to = loadPort.getLoadPortCarrierAssociationState();
    LoadPortCarrierAssociationState state = (LoadPortCarrierAssociationState) to;
    updateLoadPortCarrierAssociationStateSV(loadPort, state);
    updatePortStateInfo(loadPort, state, null);
    // A null carrier yields an empty ID, so ASSOCIATED without a carrier also stores an empty ID.
    String associatedCarrierID = "";
    if (carrier != null) {
      associatedCarrierID = carrier.getObjectID();
    }
    // Only ASSOCIATED keeps a carrier ID. Any other state clears it, so the LoadPort and the
    // CarrierID variable do not keep the previous carrier.
    if (state == LoadPortCarrierAssociationState.ASSOCIATED) {
      loadPort.setAssociatedCarrierID(associatedCarrierID);
    } else { // der Wert muss zurück gesetzt werden
      loadPort.setAssociatedCarrierID("");
    }
    updateParameter(E87_Variables.PortID, loadPort.getPortID());
    updateParameter(E87_Variables.PortAssociationState, state.getValue());
    // Read back from the LoadPort after the assignment above, so this is either the associated
    // carrier's ID or an empty string.
    updateParameter(E87_Variables.CarrierID, loadPort.getAssociatedCarrierID());

    // create upcomingEvent
    createUpcomingEventForStateTransition(E87_LoadPortCarrierAssociationStateTransitions.values(), from, to);

    // send notification
    sendLoadPortCarrierAssociationStateUpdateToAllPLCs(loadPort, carrier);
  }

  /**
   * Sets only the status variables and the association slot of PortStateInfo.
   */
  @Override
  public void onLoadPortCarrierAssociationStateInitialized(LoadPort loadPort) {
    LoadPortCarrierAssociationState state = loadPort.getLoadPortCarrierAssociationState();
    updateLoadPortCarrierAssociationStateSV(loadPort, state);
    updatePortStateInfo(loadPort, state, null);
  }

  /**
   * Same per-port and per-index scheme as the other state models.
   */
  @SuppressWarnings("unchecked")
  private void updateLoadPortCarrierAssociationStateSV(LoadPort loadPort, LoadPortCarrierAssociationState state) {
    String variableName = E87_Variables.PortAssociationState.getName() + loadPort.getObjectID();
    updateParameter(variableName, state.getValue());

    // update state model value in parameter cache
    variableName = E87_Variables.PortAssociationStateList.getName();
    ArrayList<Short> parameterValue = (ArrayList<Short>) variableCache.getParameter(variableName).getParameterValue();
    // Missing slots are padded with NOT_ASSOCIATED before the port's slot at SECS index minus one
    // is set.
    if (parameterValue.size() < loadPort.getSECSIndex()) {
      for (int i = parameterValue.size(); i < loadPort.getSECSIndex(); i++) { //LoadPort 1 has always index (1-1)=0 and it can not be added directly under this index in ArrayList
        parameterValue.add(i, LoadPortCarrierAssociationState.NOT_ASSOCIATED.getValue());
      }
    }
    parameterValue.set(loadPort.getSECSIndex() - 1, state.getValue());
    updateParameter(variableName, parameterValue);
  }

  /**
   * Stores the reader flag on the LoadPort and in two variables, then raises IDReaderAvailable or
   * IDReaderUnavailable. Nothing is sent back to the PLCs.
   */
  @DCPPMHandler(packageID = DCPPackageID.E87, messageID = DCPMessageID.NotificationCIDReaderEnabled)
  public void handleDCP_NotificationCIDReaderEnabled(DCPMessage dcpDataMessage) {
    LoadPort loadPort = getLoadPortFromDCPMessage(dcpDataMessage);
    if (loadPort != null) {
      DCPBoolVariable enableCIDReader = (DCPBoolVariable) dcpDataMessage.getVariable(DCPParameterID.EnableCIDReader.getParameterID());
      Boolean value = enableCIDReader.getValue();
      loadPort.setIDReaderAvailable(value);
      updateParameter(E87_Variables.PortID.getName(), loadPort.getPortID());
      updateParameter(E87_Variables.CIDReaderAvailable.getName() + loadPort.getPortID(), value);
      if (value) {
        createAdditonalUpcomingEvent(E87_Events_Additional_Carrier.IDReaderAvailable);
      } else {
        createAdditonalUpcomingEvent(E87_Events_Additional_Carrier.IDReaderUnavailable);
      }
    }
  }

  /**
   * Stores the bypass flag in the per-port BypassReadID variable and on the LoadPort, then sends
   * it with the port ID as NotificationBypassCIDReader through sendToAllPLCs.
   */
  @DCPPMHandler(packageID = DCPPackageID.E87, messageID = DCPMessageID.RequestBypassCIDReader)
  public void handleDCP_RequestBypassCIDReader(DCPMessage dcpDataMessage) {
    LoadPort loadPort = getLoadPortFromDCPMessage(dcpDataMessage);
    if (loadPort != null) {
      DCPBoolVariable bypassCIDVerification = (DCPBoolVariable) dcpDataMessage.getVariable(DCPParameterID.BypassCIDReader.getParameterID());
      Boolean value = bypassCIDVerification.getValue();
      String parameterName = E87_Variables.BypassReadID.getName() + loadPort.getPortID();
      updateParameter(parameterName, value);
      loadPort.setBypassCIDVerification(value);
      List<DCPVariable<?>> dcpVariables = new ArrayList<>();
      dcpVariables.add(new DCPByteVariable(DCPParameterID.PortID.getParameterID(), loadPort.getPortID()));
      dcpVariables.add(new DCPBoolVariable(DCPParameterID.BypassCIDReader.getParameterID(), bypassCIDVerification.getValue()));

      DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87, DCPMessageID.NotificationBypassCIDReader.getValue(),
              dcpVariables);
      sendToAllPLCs(dcpMessage);
    }
  }

  /**
   * Keeps three copies of the pair [association state, transfer state]: a shared one, a per-port
   * one, and one per port inside a list indexed by SECS index minus one. A null argument leaves
   * its slot as it is; every caller passes exactly one non-null state.
   */
  @SuppressWarnings({"unchecked"})
  private void updatePortStateInfo(LoadPort loadPort, LoadPortCarrierAssociationState carrierAssociationState, LoadPortTransferState transferState) {
    // update PortStateInfo
    String variableName = E87_Variables.PortStateInfo.getName();
    ArrayList<Short> parameterValue = (ArrayList<Short>) variableCache.getParameter(variableName).getParameterValue();
    // An empty pair is seeded with NOT_ASSOCIATED and OUT_OF_SERVICE so that both set(0) and
    // set(1) are valid.
    if (parameterValue.size() == 0) {
      parameterValue.add(LoadPortCarrierAssociationState.NOT_ASSOCIATED.getValue());
      parameterValue.add(LoadPortTransferState.OUT_OF_SERVICE.getValue());
    }

    // set value
    if (carrierAssociationState != null) {
      parameterValue.set(0, carrierAssociationState.getValue());
    }
    if (transferState != null) {
      parameterValue.set(1, transferState.getValue());
    }
    updateParameter(variableName, parameterValue);

    // update single PortStateInfo
    variableName = E87_Variables.PortStateInfo.getName() + loadPort.getObjectID();
    parameterValue = (ArrayList<Short>) variableCache.getParameter(variableName).getParameterValue();
    if (parameterValue.size() == 0) {
      parameterValue.add(LoadPortCarrierAssociationState.NOT_ASSOCIATED.getValue());
      parameterValue.add(LoadPortTransferState.OUT_OF_SERVICE.getValue());
    }
    // set value
    if (carrierAssociationState != null) {
      parameterValue.set(0, carrierAssociationState.getValue());
    }
    if (transferState != null) {
      parameterValue.set(1, transferState.getValue());
    }
    updateParameter(variableName, parameterValue);

    // update PortStateInfoList
    variableName = E87_Variables.PortStateInfoList.getName();
    ArrayList<List<Short>> parameterValueList = (ArrayList<List<Short>>) variableCache.getParameter(variableName).getParameterValue();
    // Missing ports get fresh default pairs. With an empty list and SECS index 2, two pairs are
    // appended and the second one is then updated.
    if (parameterValueList.size() < loadPort.getSECSIndex()) {
      for (int i = parameterValueList.size(); i < loadPort.getSECSIndex(); i++) { //LoadPort 1 has always index (1-1)=0 and it can not be added directly under this index in ArrayList
        parameterValue = new ArrayList<>();
        parameterValue.add(LoadPortCarrierAssociationState.NOT_ASSOCIATED.getValue());
        parameterValue.add(LoadPortTransferState.OUT_OF_SERVICE.getValue());
        parameterValueList.add(parameterValue);
      }
    }

    // The pair inside the list is changed, and then the whole list is handed to updateParameter.
    // The cast requires each stored pair to be an ArrayList.
    parameterValue = (ArrayList<Short>) parameterValueList.get(loadPort.getSECSIndex() - 1);

    // set value
    if (carrierAssociationState != null) {
      parameterValue.set(0, carrierAssociationState.getValue());
    }
    if (transferState != null) {
      parameterValue.set(1, transferState.getValue());
    }
    updateParameter(variableName, parameterValueList);
  }

  /**
   * The message holds two byte variables: the port ID and the transfer state value read from the
   * LoadPort at send time.
   */
  private void sendLoadPortTransferStateUpdateToAllPLCs(LoadPort loadPort) {
    logger.info("About to send NotificationLoadPortTransferStateChanged for LoadPort " + loadPort.getPortID());
    short loadPortTransferStateID = loadPort.getLoadPortTransferState().getValue();
    List<DCPVariable<?>> dcpVariables = new ArrayList<>();
    dcpVariables.add(new DCPByteVariable(DCPParameterID.PortID.getParameterID(), loadPort.getPortID()));
    dcpVariables.add(new DCPByteVariable(DCPParameterID.LoadPortTransferState.getParameterID(), loadPortTransferStateID));
    DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87, DCPMessageID.NotificationLoadPortTransferStateChanged.getValue(),
            dcpVariables);
    sendToAllPLCs(dcpMessage);
  }

  /**
   * Same two-variable layout, carrying the current access mode value.
   */
  private void sendAccessModeUpdateToAllPLCs(LoadPort loadPort) {
    logger.info("About to send NotificationLoadPortAccessModeChanged for LoadPort " + loadPort.getPortID());
    short accessModeID = loadPort.getAccessMode().getValue();
    List<DCPVariable<?>> dcpVariables = new ArrayList<>();
    dcpVariables.add(new DCPByteVariable(DCPParameterID.PortID.getParameterID(), loadPort.getPortID()));
    dcpVariables.add(new DCPByteVariable(DCPParameterID.LoadPortAccessMode.getParameterID(), accessModeID));
    DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87, DCPMessageID.NotificationLoadPortAccessModeChanged.getValue(),
            dcpVariables);
    sendToAllPLCs(dcpMessage);
  }

  /**
   * Same two-variable layout, carrying the current reservation state value.
   */
  private void sendLoadPortReservationStateUpdateToAllPLCs(LoadPort loadPort) {
    logger.info("About to send NotificationLoadPortReservationStateChanged for LoadPort " + loadPort.getPortID());
    short loadPortReservationStateID = loadPort.getLoadPortReservationState().getValue();
    List<DCPVariable<?>> dcpVariables = new ArrayList<>();
    dcpVariables.add(new DCPByteVariable(DCPParameterID.PortID.getParameterID(), loadPort.getPortID()));
    dcpVariables.add(new DCPByteVariable(DCPParameterID.LoadPortReservationState.getParameterID(), loadPortReservationStateID));
    DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87, DCPMessageID.NotificationLoadPortReservationStateChanged.getValue(),
            dcpVariables);
    sendToAllPLCs(dcpMessage);
  }

  /**
   * The port ID here is the object ID parsed as a short. The carrier ID comes from the argument
   * whatever the new state is, and is empty only when the carrier is null.
   */
  private void sendLoadPortCarrierAssociationStateUpdateToAllPLCs(LoadPort loadPort, Carrier carrier) {
    logger.info("About to send NotificationLoadPortCarrierAssociationStateChanged for LoadPort " + loadPort.getPortID());
    short loadPortID = Short.valueOf(loadPort.getObjectID());
    short loadPortCarrierAssociationState = loadPort.getLoadPortCarrierAssociationState().getValue();
    String carrierID = "";
    if (carrier != null) {
      carrierID = carrier.getObjectID();
    }
    List<DCPVariable<?>> dcpVariables = new ArrayList<>();
    dcpVariables.add(new DCPByteVariable(DCPParameterID.PortID.getParameterID(), loadPortID));
    dcpVariables.add(new DCPStringVariable(DCPParameterID.CarrierID.getParameterID(), carrierID));
    dcpVariables.add(new DCPByteVariable(DCPParameterID.LoadPortCarrierAssociationState.getParameterID(), loadPortCarrierAssociationState));
    DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87, DCPMessageID.NotificationLoadPortCarrierAssociationStateChanged.getValue(),
            dcpVariables);
    sendToAllPLCs(dcpMessage);
  }

  private void sendBypassCIDReaderToAllPLC(LoadPort loadPort) {
    logger.info("About to send NotificationBypassCIDReader for LoadPort " + loadPort.getPortID());
    boolean bypassCIDVerification = loadPort.isBypassCIDVerification();
    List<DCPVariable<?>> dcpVariables = new ArrayList<>();
    dcpVariables.add(new DCPByteVariable(DCPParameterID.PortID.getParameterID(), loadPort.getPortID()));
    dcpVariables.add(new DCPBoolVariable(DCPParameterID.BypassCIDReader.getParameterID(), bypassCIDVerification));

    DCPDataMessage dcpMessage = new DCPDataMessage(protocolAndApplicationVersion, DCPPackageID.E87, DCPMessageID.NotificationBypassCIDReader.getValue(), dcpVariables);
    sendToAllPLCs(dcpMessage);
  }

  /**
   * Transfer state and access mode are restored from entities stored under the port ID, falling
   * back to OUT_OF_SERVICE and MANUAL.
   */
  private void init87StateModels(LoadPort loadPort) {
    long portID = loadPort.getPortID();
    boolean availableForTransfer = true;
    boolean isCarrierPresent = false;

    // retrieve transfer state entity for loadPort with portid from db
    E87LoadPortTransferStateEntity e87LoadPortTransferStateEntity = jpaPersistor.getE87LoadPortTransferStateEntity(portID);
    if (e87LoadPortTransferStateEntity == null) {
      // With no stored entity, the one-argument overload sets OUT_OF_SERVICE.
      loadPort.changeLoadPortTransferState(LoadPortTransferState.OUT_OF_SERVICE); // default value for transfer state model
    } else {
      logger.info(e87LoadPortTransferStateEntity);
      // Only a stored OUT_OF_SERVICE value restores OUT_OF_SERVICE; any other stored value
      // restores IN_SERVICE with availableForTransfer true and isCarrierPresent false.
      if (e87LoadPortTransferStateEntity.getState() == LoadPortTransferState.OUT_OF_SERVICE.getValue()) {
        loadPort.changeLoadPortTransferState(LoadPortTransferState.OUT_OF_SERVICE);
      } else {
        loadPort.changeLoadPortTransferState(LoadPortTransferState.IN_SERVICE, availableForTransfer, isCarrierPresent, false);
      }
    }

    // retrieve access mode entity for loadPort with portid from db
    E87AccessModeEntity e87AccessModeEntity = jpaPersistor.getE87AccessModeEntity(portID);
    if (e87AccessModeEntity == null) {
      loadPort.changeAccessModeState(AccessMode.MANUAL); // default value for access state model
    } else {
      logger.info(e87AccessModeEntity);
      // The stored number is turned back into an AccessMode with the same lookup that S3F27 uses.
      loadPort.changeAccessModeState(AccessMode.getAccessMode(e87AccessModeEntity.getState()));
    }
    // reservation state is not read from db, default: NOT_RESERVED
    loadPort.changeLoadPortReservationState(LoadPortReservationState.NOT_RESERVED);

    // carrier association state is not read from db, default: NOT_ASSOCIATED
    loadPort.changeLoadPortCarrierAssociationState(LoadPortCarrierAssociationState.NOT_ASSOCIATED, null);
  }

  /**
   * Saves the port ID with the current transfer state value; init87StateModels reads it back when
   * the port is created again.
   */
  private void updateLoadPortTransferStateEntity(LoadPort loadPort) {
    short transferState = loadPort.getLoadPortTransferState().getValue();
    E87LoadPortTransferStateEntity e87LoadPortTransferStateEntity = new E87LoadPortTransferStateEntity(loadPort.getPortID(), transferState);
    storeStateModelStatesAndSendNotification(e87LoadPortTransferStateEntity);
  }

  /**
   * Saves the port ID with the current access mode value, which init87StateModels restores on
   * creation.
   */
  private void updateAccessModeEntity(LoadPort loadPort) {
    E87AccessModeEntity e87AccessModeEntity = new E87AccessModeEntity(loadPort.getPortID(), loadPort.getAccessMode().getValue());
    storeStateModelStatesAndSendNotification(e87AccessModeEntity);
  }

  /**
   * Both persisted state models go through this single call to jpaPersistor.store.
   */
  private void storeStateModelStatesAndSendNotification(Object stateModelEntity) {
    jpaPersistor.store(stateModelEntity);
  }
}
