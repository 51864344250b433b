package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.annotation.DCPPMHandler;
import de.melletor.eiframe.plc.cache.IVariableCacheECChangedListener;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.cache.VariableCache;
import de.melletor.eiframe.plc.channel.secs.PLCDiscBehaviour;
import de.melletor.eiframe.plc.channel.secs.SECSCommunicationState;
import de.melletor.eiframe.plc.channel.secs.SECSCommunicationStateRequest;
import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.eiframe.plc.channel.secs.e30.SECSDefaultCommunicationState;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedVariableNames;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.session.dcp.DCPMessageID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.eiframe.session.secslib.SECSLIBMessage;
import de.melletor.eiframe.util.timer.ITimerExpiredListener;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5List;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This handler is responsible for managing the communication state between MES and OEM.
 * See SEMI E30
 *
 */
public class CommunicationStateHandler extends AbstractSECSHandler
    implements ITimerExpiredListener,  IVariableCacheECChangedListener, CommunicationStateHandlerMBean
{
  private Logger log = Logger.getLogger(getClass());

  private boolean mesCommunicationBeforeDisconnect = false;

  private SECSCommunicationState secsCommunicationState = SECSCommunicationState.DISABLED;

  private final String COMMDELAYTIMERID = "CommDelay";

  private final String S1F13REPLYTIMEOUT = "S1F13ReplyTimeout";

  private int establishCommunicationsTimeout;

  private SECSDefaultCommunicationState defaultSecsCommState;

  public CommunicationStateHandler() {}

  /**
   * reads the default communication state and the establish communications timeout from the cache
   * 
   * @see de.melletor.eiframe.plc.channel.secs.e30.handler.AbstractSECSHandler#setContext(de.melletor.eiframe.plc.configuration.channel.IChannelContext)
   */
  @Override
  public void setContext(IChannelContext channelContext) throws InvalidConfigurationException
  {
    // Runs first; the cache reads below use the inherited variableCache.
    super.setContext(channelContext);
    getDefaultCommunicationStateFromCache();
    // An enabled default counts as MES communication having been on, so a later PLC reconnect can
    // re-enable it.
    if (defaultSecsCommState.equals(SECSDefaultCommunicationState.ENABLED))
    {
      mesCommunicationBeforeDisconnect = true;
    }
    getEstablishCommunicationsTimeoutFromCache();
  }

  /**
   * the MES communication is enabled or disabled according to the default communication state
   * when the disconnect behaviour set in the cache is DoNotDisconnectRefuseRemoteRequests
   */
  @Override
  public void start()
  {
    // Only this behaviour makes start force MES communication on or off; the others leave it to
    // PLC connect and disconnect events.
    if (getPLCDisconnectComStateBehaviourFromCache() == PLCDiscBehaviour.DoNotDisconnectRefuseRemoteRequests)
    {
      if (defaultSecsCommState == SECSDefaultCommunicationState.ENABLED)
      {
        channel.enableMESCommunication();
      } else
      {
        channel.disableMESCommunication();
      }
    }
  }

  private PLCDiscBehaviour getPLCDisconnectComStateBehaviourFromCache()
  {
    PLCDiscBehaviour result = null;

    Parameter p = variableCache.getParameter(SECSReservedVariableNames.PLCDiscBehaviour.toString());
    // A missing parameter falls back to disabling after one PLC disconnects.
    if (p == null)
    {
      result = PLCDiscBehaviour.DisableComStateAfterOnePlcDisconnects;
    } else
    {
      // The stored value must be a Short; any other type throws ClassCastException.
      int id = (Short) p.getParameterValue();
      result = PLCDiscBehaviour.getByID(id);
    }
    return result;
  }

  private void getEstablishCommunicationsTimeoutFromCache()
  {
    // The value is in seconds (transitTo multiplies by 1000) and must be stored as a Short.
    Parameter p = variableCache.getParameter(SECSReservedVariableNames.EstablishCommunicationsTimeout.toString());
    // implement validation
    establishCommunicationsTimeout = (Short)p.getParameterValue();
  }

  private void getDefaultCommunicationStateFromCache()
  {
    // Without the parameter (e.g. the NoSECS configuration) the default stays DISABLED.
    Parameter p = variableCache.getParameter(SECSReservedVariableNames.DefaultCommunicationState.toString());
    defaultSecsCommState = (p == null) ? SECSDefaultCommunicationState.DISABLED
        : SECSDefaultCommunicationState.getSECSCommunicationState((Short) p.getParameterValue());
  }

  @SECSSFHandler(stream = 1, function = 14)
  public void handleSECSMessageS1F14(SECS2Message message)
  {
    byte commACK = extractCommAck(message);

    // COMMACK 0 means accepted; any other value enters the delay state, which starts the retry
    // delay timer.
    if (commACK == 0)
    {
      transitTo(SECSCommunicationState.COMMUNICATING);
    } else
    {
      transitTo(SECSCommunicationState.WAIT_CR_FROM_HOST_AND_WAIT_DELAY);
    }
  }

  private byte extractCommAck(SECS2Message message)
  {
    // Expects a list whose first item is binary; any other shape throws ClassCastException.
    E5List e5list = (E5List) message.getDataItem();
    byte commACK = (byte) ((E5Binary) e5list.getDataItems().get(0)).getFirstByteAsUnsignedInt();
    return commACK;
  }

  @SECSSFHandler(stream = 1, function = 1)
  public void handleSECSMessageS1F1(SECS2Message message)
  {
    // The S1F2 reply carries MDLN and SOFTREV.
    DataItem result = getMdlnSoftrev();
    this.sendReply(result, message);
  }

  @SECSSFHandler(stream = 1, function = 13)
  public void handleSECSMessageS1F13(SECS2Message message)
  {
    // A host S1F13 is always accepted; the state changes before the reply with COMMACK 0 goes out.
    transitTo(SECSCommunicationState.COMMUNICATING);
    DataItem result = new E5List(new E5Binary(new byte[] { 00 }), getMdlnSoftrev());
    this.sendReply(result, message);
  }

  /**
   * 
   * on receipt of a Request Communication State from PLC the comStateChange is
   * performed according to requestedSECSCommunicationState, then the comStateChange is
   * distributed to all PLCs (through updateAllPLCsAboutMESCommunicationStateChange())
   * 
   */
  @DCPPMHandler(packageID = DCPPackageID.Internal, messageID = DCPMessageID.RequestCommunicationState)
  public void handleDCPMessageP3M1(DCPMessage receivedDCPMessage)
  {
    Collection<DCPVariable<?>> variables = receivedDCPMessage.getVariables();

    for (DCPVariable<?> dcpVariable : variables)
    {
      // Only the requested-state variable is acted on; other variables are ignored.
      if (dcpVariable.getParameterID() == DCPParameterID.DCP_REQUESTED_COMM_STATE
          .getParameterID())
      {
        // The value must be a Short, or the cast throws.
        short requestedSECSCommunicationState = (Short) dcpVariable.getValue();
        if (SECSDefaultCommunicationState.DISABLED.getValue() == requestedSECSCommunicationState)
        {
          // The channel is disabled before the state moves to DISABLED. An ENABLED request only
          // notifies observers and does not enable the channel here.
          channel.disableMESCommunication();
          transitTo(SECSCommunicationState.DISABLED);
          
          // Notify observers of NEW Communication state
          sendNotification(CommunicationStateHandlerNotifications.onCommunicationStateChangedFromPlc, requestedSECSCommunicationState);
        } else if (SECSDefaultCommunicationState.ENABLED.getValue() == requestedSECSCommunicationState)
        {
          sendNotification(CommunicationStateHandlerNotifications.onCommunicationStateChangedFromPlc, requestedSECSCommunicationState);
        } else
        {
          // Unknown values are logged with a stack trace and change nothing.
          log.error("unexpected message received from PLC " + receivedDCPMessage, new Exception());
        }
      }
    }
  }

  /**
   * when a onMESConnected is signalled and the state is not yet COMMUNICATING, the state is changed to
   * WAIT_CR_FROM_HOST_AND_WAIT_CRA. setSECSCommunicationState() then updates all PLCs.
   */
  @Override
  public void onMESConnected()
  {
    // Skipping here keeps a repeated connect from dropping an established session back to waiting.
    if (this.getSECSCommunicationState() == SECSCommunicationState.COMMUNICATING)
    {
      return;
    }
    transitTo(SECSCommunicationState.WAIT_CR_FROM_HOST_AND_WAIT_CRA);
  }

  /**
   * when a disconnect is signalled, the local variable secsCommunicationState is changed to
   * NOT_COMMUNICATING. setSECSCommunicationState() then updates all PLCs.
   */
  @Override
  public void onMESDisconnected()
  {
    // Calls the setter directly, so no timers are cancelled.
    setSECSCommunicationState(SECSCommunicationState.NOT_COMMUNICATING);
  }

  /**
   * when the MES communication is enabled, the local variable secsCommunicationState is changed to
   * NOT_COMMUNICATING. setSECSCommunicationState() then updates all PLCs.
   */
  @Override
  public void onMESCommunicationEnabled()
  {
    // Calls the setter directly, so no timers are started or cancelled.
    setSECSCommunicationState(SECSCommunicationState.NOT_COMMUNICATING);
  }

  /**
   * this function builds a DCP message addressed to all PLCs and sends it. This is done by the
   * super class AbstractSECSHandler
   */
  private void updateAllPLCsAboutMESCommunicationStateChange()
  {
    DCPDataMessage commStateMsg = buildSECSComStateDCPMsg(getSECSCommunicationState());
    sendToAllPLCs(commStateMsg);
  }

  /**
   * this function builds a DCP message addressed to one PLCs and sends it. This is done by the
   * super class AbstractSECSHandler
   */
  private void updatePLCAboutMESCommunicationStateChange(SECSCommunicationState secsCommunicationState, String stackName)
  {
    DCPDataMessage commStateMsg = buildSECSComStateDCPMsg(secsCommunicationState);
    sendToPLC(commStateMsg, stackName);
  }

  /**
   * when the MES Communication is disabled:
   * 
   * <ul>
   * <li>send a DISABLE message to the plcs</li>
   * </ul>
   */
  @Override
  public void onMESCommunicationDisabled()
  {
    transitTo(SECSCommunicationState.DISABLED);
  }
  
  /**
   * function to be used in main program to activate the state engine
   */
  public void transitTo(SECSCommunicationState newCommunicationState)
  {
    // Entering DISABLED cancels both timers. Only this branch tolerates a missing timerController.
    if (newCommunicationState == SECSCommunicationState.DISABLED)
    {
      if (timerController != null)
      {
        timerController.cancel(COMMDELAYTIMERID);
        timerController.cancel(S1F13REPLYTIMEOUT);
      }
    } else if (newCommunicationState == SECSCommunicationState.WAIT_CR_FROM_HOST_AND_WAIT_CRA)
    {
      // Expiry without an S1F14 comes back through onTimerExpired.
      timerController.start(S1F13REPLYTIMEOUT, establishCommunicationsTimeout * 1000, this);
    } else if (newCommunicationState == SECSCommunicationState.WAIT_CR_FROM_HOST_AND_WAIT_DELAY)
    {
      // Seconds to milliseconds, e.g. a timeout of 10 gives 10000 ms; expiry comes back through
      // onTimerExpired.
      timerController.start(COMMDELAYTIMERID, establishCommunicationsTimeout * 1000, this);
    } else if (newCommunicationState == SECSCommunicationState.COMMUNICATING)
    {
      timerController.cancel(COMMDELAYTIMERID);
      timerController.cancel(S1F13REPLYTIMEOUT);
    }
    // Runs on every transition, even to the same state, so PLCs, the cache and observers are
    // updated each time.
    setSECSCommunicationState(newCommunicationState);
  }

  /**
   * this function build a DCP Message to be sent to the PLCs
   * 
   * @return a DCPMessage
   */
  private DCPDataMessage buildSECSComStateDCPMsg(SECSCommunicationState secsCommunicationState)
  {
    List<DCPVariable<?>> variables = new ArrayList<DCPVariable<?>>();

    // The state is sent as its DCP encoding in a byte variable.
    variables.add(new DCPByteVariable(DCPParameterID.DCP_COMMUNICATION_STATE.getParameterID(),
        Short.valueOf(secsCommunicationState.getDcpEncoding())));
    DCPDataMessage commStateMsg = new DCPDataMessage(protocolAndApplicationVersion,
        DCPPackageID.Internal, 1L, variables);
    return commStateMsg;
  }

  /**
   * this builds the S1F13 message which is used for Establish Communication
   * 
   * @return the S1F13 message
   */
  private SECS2Message buildS1F13()
  {
    E5List s1F13Content = getMdlnSoftrev();
    SECS2Message s1F13Message = new SECS2Message(1, 13, s1F13Content, 1);
    return s1F13Message;
  }

  private E5List getMdlnSoftrev()
  {

    // Both parameters must exist and hold Strings; they are encoded as US-ASCII.
    String mdln = (String) variableCache.getParameter(SECSReservedVariableNames.MDLN.toString()).getParameterValue();
    String softRev = (String) variableCache
        .getParameter(SECSReservedVariableNames.SOFTREV.toString()).getParameterValue();
    E5List s1F13Content = new E5List(new E5Ascii(mdln, Charset.forName("US-ASCII")), new E5Ascii(
        softRev, Charset.forName("US-ASCII")));
    return s1F13Content;
  }

  public void setSECSCommunicationState(SECSCommunicationState secsCommunicationstate)
  {
    // Logs only on the first set or a real change, but the updates below always run.
    if (secsCommunicationState == null)
    {
      log.info("SECS communication state initialized to " + secsCommunicationstate);
    } else if (secsCommunicationState != secsCommunicationstate)
    {
      log.info("SECS communication state changed from " + this.getSECSCommunicationState() + " to "
          + secsCommunicationstate);
    }
    this.secsCommunicationState = secsCommunicationstate;
    // The field must be assigned first, because the broadcast reads the current state through the
    // getter.
    updateAllPLCsAboutMESCommunicationStateChange();

    updateParameter(SECSReservedVariableNames.CommunicationState, Short.valueOf(secsCommunicationstate.getDcpEncoding()));
    
    
    // Notify observers of state change
    sendNotification(CommunicationStateHandlerNotifications.onCommunicationStateChanged, secsCommunicationstate);
  }

  @Override
  public SECSCommunicationState getSECSCommunicationState()
  {
    return secsCommunicationState;
  }

  /**
   * onTimeout indicates that the S1F13 has not been replied or that the communication delay has elapsed
   */
  @Override
  public void onTimerExpired(String timerId, Date started)
  {
    // Each expiry is checked against the current state, so a timer that fires after a state change
    // is ignored.
    if (timerId.equals(S1F13REPLYTIMEOUT)
        && this.getSECSCommunicationState() == SECSCommunicationState.WAIT_CR_FROM_HOST_AND_WAIT_CRA)
    {
      transitTo(SECSCommunicationState.WAIT_CR_FROM_HOST_AND_WAIT_DELAY);
      // Spooling starts once the S1F13 reply has timed out.
      secsChannel.getSpoolInterceptor().activateSpooling();
    }

    // When the delay elapses, the state returns to waiting for a CRA.
    if (timerId.equals(COMMDELAYTIMERID)
        && this.getSECSCommunicationState() == SECSCommunicationState.WAIT_CR_FROM_HOST_AND_WAIT_DELAY)
    {
      transitTo(SECSCommunicationState.WAIT_CR_FROM_HOST_AND_WAIT_CRA);
      this.sendPrimary(buildS1F13());
    }
  }

  /**
   * couple in CommunicationHandler and send out a S1F13 message
   * @param receivedSECSLIBMessage
   */
  public void messageReceivedWhileNotCommunicating(SECSLIBMessage receivedSECSLIBMessage) {
    // The received message is dropped. The state is set before S1F13 is sent so a quick S1F14
    // reply finds it waiting.
    SECS2Message secs2mesage = receivedSECSLIBMessage.getSecs2Message();
	log.warn("received "+secs2mesage.getStream()+"F"+secs2mesage.getFunction()+" message when not in SECS communication state COMMUNICATING, message is discarded. Trying to go into COMMUNICATING" + receivedSECSLIBMessage);
    transitTo(SECSCommunicationState.WAIT_CR_FROM_HOST_AND_WAIT_CRA);
    this.sendPrimary(buildS1F13());
  }

  /**
   * rereads DefaultCommunicationState and EstablishCommunicationsTimeout when they change in the cache
   */
  @Override
  public void onEcChanged(VariableCache variableCache, Parameter parameter)
  {
    // The two checks are independent; a parameter matching neither name is ignored.
    if (parameter.getParameterName().equals(
        SECSReservedVariableNames.DefaultCommunicationState.toString()))
    {
      getDefaultCommunicationStateFromCache();
    }
    if (parameter.getParameterName().equals(
        SECSReservedVariableNames.EstablishCommunicationsTimeout.toString()))
    {
      getEstablishCommunicationsTimeoutFromCache();
    }
  }

	/**
	 * @param secsCommunicationState
	 */
	@Override
	public void requestCommunicationState(SECSCommunicationStateRequest secsCommunicationState)
	{
		log.info("CommunicationStateRequest requested " + secsCommunicationState);
		
		short value = 0;
		
		// A null or unknown request falls through to the warning and is ignored.
		if(secsCommunicationState == SECSCommunicationStateRequest.ENABLE){
			value = SECSDefaultCommunicationState.ENABLED.getValue(); 
		} else if(secsCommunicationState == SECSCommunicationStateRequest.DISABLE){
			value = SECSDefaultCommunicationState.DISABLED.getValue();
		} else {
			log.warn("Unknown communication state request " + secsCommunicationState);
			return;
		}
		
		List<DCPVariable<?>> variables = new ArrayList<DCPVariable<?>>();
		
	    variables.add(new DCPByteVariable(DCPParameterID.DCP_REQUESTED_COMM_STATE.getParameterID(),	Short.valueOf(value)));
	    
	    // Routed through the same handler as a request from a PLC.
	    DCPMessage commStateRequest = new DCPDataMessage(0, DCPPackageID.Internal, 1L, variables);
	    
	    handleDCPMessageP3M1(commStateRequest);
	}
	
	@Override
	public void onConnectedToPLC(String stackName, String plcSoftwareVersion)
	{
		// A newly connected PLC is told the current state right away.
		updatePLCAboutMESCommunicationStateChange(this.getSECSCommunicationState(), stackName);
		
		// Re-enables only in all-PLCs mode, only if MES communication was on before the
		// disconnect, and only if it is off now.
		if(getPLCDisconnectComStateBehaviourFromCache() == PLCDiscBehaviour.DisableComStateAfterAllPlcsAreDisconnected
				&& mesCommunicationBeforeDisconnect && 
				!channel.isMesCommunicationEnabled()){
			log.info("Enabling MES communication");
			channel.enableMESCommunication();
		}
		
		// Notify observers when Connected to PLC, include plcSoftwareVersion.
		sendNotification(CommunicationStateHandlerNotifications.onCommunicatedToPlc, plcSoftwareVersion);
		
	}
	
	@Override
	public void onConnectedToAllPLCs(){
		// Runs whatever the disconnect behaviour is, and restores MES communication only if it was
		// on before.
		if(mesCommunicationBeforeDisconnect) {
			if(channel.isMesCommunicationEnabled()) {
				log.info("Connected to all PLCs and MES communication already enabled. Doing nothing");
			} else {
				log.info("Connected to all PLCs. Enabling MES communication");
				channel.enableMESCommunication();
			}
		} else {
			log.info("MES communication was disabled before plc disconnect. Doing nothing (MES communication = "+channel.isMesCommunicationEnabled()+")");
		}
	}
	
	/**
	 * when a plc disconnect is signalled, the MES communication is disabled according to the
	 * disconnect behaviour set in the cache
	 */
	@Override
  public void onDCPDisconnected(String stackName)
  {
		if(getPLCDisconnectComStateBehaviourFromCache() == PLCDiscBehaviour.DisableComStateAfterOnePlcDisconnects){
		  // True only when exactly one PLC is down, so a second disconnect does not act again.
		  if(isDisconnectedFromOnePLC()){
			  log.info("Disconnected from one PLC. Disabling MES communication");
			  // Records the MES state before disabling, so a reconnect can restore it.
			  mesCommunicationBeforeDisconnect = channel.isMesCommunicationEnabled();
			  if(channel.isMesCommunicationEnabled()){
				  channel.disableMESCommunication();
			  }
			  // Notify observers that the connection to the PLC was lost
			  sendNotification(CommunicationStateHandlerNotifications.onCommunicationLostToPlc, null);
		  }
		} else if (getPLCDisconnectComStateBehaviourFromCache() == PLCDiscBehaviour.DisableComStateAfterAllPlcsAreDisconnected){
			// Recorded on every disconnect; while other PLCs remain connected MES is still on, so
			// true carries over.
			mesCommunicationBeforeDisconnect = channel.isMesCommunicationEnabled();
			if(isDisconnectedFromAllPLCs()){
				log.info("Disconnected from all PLCs. Disabling MES communication");
				// Observers are notified even if MES communication was already off.
				if(mesCommunicationBeforeDisconnect){
					channel.disableMESCommunication();
				}	
			// Notify observers that the connection to the PLCs was lost
			sendNotification(CommunicationStateHandlerNotifications.onCommunicationLostToPlc, null);
			}
    	}
  }

	private boolean isDisconnectedFromOnePLC()
	{
		int count = 0;
		
		// A false value marks a disconnected PLC. With 3 PLCs and one false the result is true;
		// with two false it is false.
		for(Map.Entry<String, Boolean> entry:plcLayerConnected.entrySet()){
			if(!entry.getValue().booleanValue())
				count++;
		}
		if(count == 1)
			return true;
		return false;
	}
}
