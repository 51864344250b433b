package de.melletor.eiframe.plc.channel.secs.e30;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.configuration.secs.SECSGEMConfiguration;
import de.melletor.eiframe.layer.AbstractMessage;
import de.melletor.eiframe.layer.AbstractProtocol;
import de.melletor.eiframe.layer.StackFactory;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.layer.communication.tcp.TCPMgrConfiguration;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.channel.AbstractChannel;
import de.melletor.eiframe.plc.channel.handler.IHandler;
import de.melletor.eiframe.plc.channel.secs.SECSCommunicationState;
import de.melletor.eiframe.plc.channel.secs.SECSControlState;
import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.eiframe.plc.channel.secs.configuration.ProcessProgramManagementConfiguration;
import de.melletor.eiframe.plc.channel.secs.e30.handler.AlarmHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.CommunicationStateHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.ControlStateHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.EventReportHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.GenericMessageHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.LinkTestHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.LoopbackHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.MTBDHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.ProcessProgramHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.RemoteCommandHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.SendECChangesToPLCHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.SpoolingHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.TerminalServiceHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.TimeHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.TraceHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.VariableHandler;
import de.melletor.eiframe.plc.channel.secs.e30.processProgram.EPPD;
import de.melletor.eiframe.plc.channel.secs.e30.processProgram.IEPPD;
import de.melletor.eiframe.plc.channel.secs.e30.spooling.SpoolInterceptor;
import de.melletor.eiframe.plc.configuration.channel.ChannelContextParameter;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.configuration.plc.PLCVariableType;
import de.melletor.eiframe.plc.configuration.plc.Variable;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.eiframe.plc.util.folderObserver.FolderObserver;
import de.melletor.eiframe.plc.util.folderObserver.FolderObserverConfiguration;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPDateVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.eiframe.session.secslib.SECSLIBMessage;
import de.melletor.eiframe.session.secslib.SECSLIBReplyMessage;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Channel between the EI-Framework and the {@link de.melletor.eiframe.session.secslib.SECSLIBSession}.
 *
 */
public class SECSChannel extends AbstractChannel implements IEIListener<SECSLIBMessage>{

	/**
	 * Stream numbers from every added handler's SECSSFHandler methods, one entry per annotated
	 * method, so duplicates are kept.
	 */
	private Logger log = Logger.getLogger(getClass());
	private List<AbstractEIConfiguration> channelConfigurations;
	private SECSGEMConfiguration secsgemConfiguration;
	private SpoolInterceptor spoolInterceptor = null; 
	private long dataID = 0;
	private int protocolAndApplicationVersion;
	private List<Integer> handledStreams = new ArrayList<Integer>();
	private int establishCommunicationsTimeout;
	private CommunicationStateHandler communicationStateHandler = null;
	private ControlStateHandler controlStateHandler = null;

	
	public  SECSChannel() {
	}


	/**
	 * This method returns the spoolInterceptor that handles session disconnects and spools outgoing messages.
	 * 
	 * @return the current spoolInterceptor
	 */
	public SpoolInterceptor getSpoolInterceptor(){
		return this.spoolInterceptor;
	}
	

	
	@Override
	public String getReceiverName() {
		return super.getChannelName();
	}


	/**
	 * Adds the handlers to the handler list; 
	 * used the annotation {@link de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler} 
	 */
	@Override
	public void addHandler(IHandler handler) throws InvalidConfigurationException {

		super.addHandler(handler);

		// Runs only after super.addHandler returns, so a handler rejected with an exception adds
		// no streams.
		List<Integer> hs = findHandledStreams(handler);
		this.handledStreams.addAll(hs);

	}

	/**
	 * Finds/collects the streams that are handled by the handler by reading the method annotations;
	 * used the annotation {@link de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler}
	 * 
	 * @param handler the handler to retrieve the streams from
	 * @return the list of streams that are handled by that handler
	 */
	private List<Integer> findHandledStreams(IHandler handler) {

		List<Integer> handledStreams = new ArrayList<Integer>();

		// getMethods covers public methods, inherited ones included; an annotated non-public
		// method adds no stream.
		Method[] methods 			= handler.getClass().getMethods();

		for(Method method: methods) {

			SECSSFHandler annotation = method.getAnnotation(SECSSFHandler.class);

			if (annotation != null) {
				handledStreams.add(annotation.stream());
			}
		}

		return handledStreams;

	}



	/**
	 * This callback method is called by the session after a SECS message has been received.
	 * The function decides if incoming secs messages will be rejected, which is the case if communication state is not communicating
	 * or the online state is offline (or attemp online) and message will be rejected with SxF0, according to E30 Table 5
	 * or message will be sent to the handlers for further processing.
	 * 
	 * @param fromDevice the layer that is sending the message
	 * @param subject the subject of the message
	 * @param receivedSECSLIBMessage the received message
	 */
	@Override
	public void onData(ILayer fromDevice, String subject, SECSLIBMessage receivedSECSLIBMessage) {

		// The session is expected to deliver a SECS2Message as the payload; anything else fails
		// this cast.
		SECS2Message secs2MsgHost = receivedSECSLIBMessage.getMessage();

		// This check runs before the control-state check, so while not communicating a message is
		// dropped with no SxF0 reply, even when off-line too.
		if (rejectWhenNotCommunicating(secs2MsgHost)) {	// check communication state

			log.warn("SECS communication state is " + communicationStateHandler.getSECSCommunicationState()
					+ " -> discarding incoming " + secs2MsgHost.getSFString());
			communicationStateHandler.messageReceivedWhileNotCommunicating(receivedSECSLIBMessage);
			return;

		}

		if (rejectWithSxF0WhenOffline(secs2MsgHost)) { // check control state ofline / with message ackknowledge

			// Only primaries with the W bit get an answer; a rejected message without it is
			// dropped silently.
			if (secs2MsgHost.isWBit()) {
				// Reply is same stream, function 0, no body, and the incoming transaction id so
				// the host can match it, e.g. S2F41 W is answered with S2F0. It goes straight to
				// the layer, not through the handlers.
				toMesLayer.send(new SECSLIBReplyMessage(secs2MsgHost.getStream(), 0, null, secs2MsgHost.getTransactionId())); // handled independent of equipment

				log.warn("SECS control state is " + controlStateHandler.getSECSControlState()
						+ " -> incoming " + receivedSECSLIBMessage.toString() + " rejected with S" + secs2MsgHost.getStream() + "F0");
			}

			return;
		}

		//process the message
		super.onMESMessage(receivedSECSLIBMessage);

	}


	/**
	 * This method checks incoming messages according to E30 special rules:
	 *  1) only S1F13 / S1F14 are accepted unless communication is established
	 * 
	 * @param secs2PrimaryFromHost the message that has been received
	 * @return true when incoming message shall be rejected and als discarded
	 */
	private boolean rejectWhenNotCommunicating(SECS2Message secs2PrimaryFromHost){

		// Built without padding, e.g. stream 1 function 13 gives "S1F13".
		String sf = "S" + secs2PrimaryFromHost.getStream() + "F" + secs2PrimaryFromHost.getFunction();

		// S1F13 and S1F14 always pass, so communication can be established from any communication
		// state.
		if (sf.equals("S1F13") || sf.equals("S1F14")) {
			return false;
		}	

		// reject all messages if communication is not enabled
		if (communicationStateHandler.getSECSCommunicationState() == SECSCommunicationState.COMMUNICATING) return false;
		else
			return true;
	}


	/**
	 * This method checks incoming messages according to E30 special rules:
	 * 
	 * 
	 * Table 5 Message Receipt when Off-Line
	 *|------------------------------------------------------------|
	 *|   Equipment/Host	 Reject	Process Normally	Process/No Reply|
	 *|------------------------------------------------------------|
	 *|      S1F0         					X					    |
	 *|------------------------------------------------------------|
	 *|      S1F2         					X					    |
	 *|------------------------------------------------------------|
	 *|      S1F13        					X       			    |
	 *|------------------------------------------------------------|
	 *|      S1F14        					X					    |
	 *|------------------------------------------------------------|
	 *|      S1F17        					X						|
	 *|------------------------------------------------------------|
	 *|      All other messages    	X     						    |
	 *|------------------------------------------------------------|
	 * 
	 * 
	 * If this method returns true the message has to be rejected with SxF0
	 * 
	 * @param secs2Message the message that has been received
	 * @return true if the incoming message must be rejected
	 */
	private boolean rejectWithSxF0WhenOffline(SECS2Message secs2Message){

		String sf = "S" + secs2Message.getStream() + "F" + secs2Message.getFunction();


		// Any control state outside the three off-line ones never rejects here.
		if (isControlStateOfflineOrAttemptOnline()) {

			if (isMessageToBeProcessedInControlStateOffline(sf)) {
				return false;
			}else{
				return true;
			}
		}

		return false;
	}

	/**
	 * @return true if the actual control state is off-line or attempt on-line
	 */
	private boolean isControlStateOfflineOrAttemptOnline(){

		return ((controlStateHandler.getSECSControlState() == SECSControlState.HOST_OFFLINE)  ||
				(controlStateHandler.getSECSControlState() == SECSControlState.EQUIPMENT_OFFLINE) ||
				(controlStateHandler.getSECSControlState() == SECSControlState.ATTEMPT_ONLINE));
	}


	/**
	 * This method checks if the incoming messages will be processed in control state offline
	 * Table 5 Message Receipt when Off-Line
	 *|------------------------------------------------------------|
	 *|   Equipment/Host	 Reject	Process Normally	Process/No Reply|
	 *|------------------------------------------------------------|
	 *|      S1F0         					X					    |
	 *|------------------------------------------------------------|
	 *|      S1F2         					X					    |
	 *|------------------------------------------------------------|
	 *|      S1F13        					X       			    |
	 *|------------------------------------------------------------|
	 *|      S1F14        					X					    |
	 *|------------------------------------------------------------|
	 *|      S1F17        					X						|
	 *|------------------------------------------------------------|
	 *|      All other messages    	X     						    |
	 *|------------------------------------------------------------|
	 * 
	 * 
	 * 
	 * @param sf the secs stream and function like s2f41
	 * @return true if sf will be processed in control state offline, otherwise false
	 */
	private boolean isMessageToBeProcessedInControlStateOffline (String sf){

		// equalsIgnoreCase also matches the lower-case form, e.g. "s1f13".
		return ((sf.equalsIgnoreCase("S1F0")) || (sf.equalsIgnoreCase("S1F2")) || (sf.equalsIgnoreCase("S1F13")) ||
				(sf.equalsIgnoreCase("S1F14")) || (sf.equalsIgnoreCase("S1F17")));
	}


	/**
	 * This callback method is called by the session after being connected.
	 * It forwards the notification to the channel.
	 * 
	 * @param layer the layer that is sending the notification
	 */
	@Override
	public void onConnected(ILayer<SECSLIBMessage, IMessage<?>> layer) {

		super.onMESConnected();		
	}


	/**
	 * This callback method is called by the session after being disconnected.
	 * It forwards the notification to the channel.
	 * 
	 * @param layer the layer that is sending the notification
	 */
	@Override
	public void onDisconnected(ILayer<SECSLIBMessage, IMessage<?>> layer) {

		super.onMESDisconnected();
	}


	/**
	 * This callback method is called by EI-Framwork when installing the handlers.
	 * It specifies which handlers will be installed:
	 * 
	 * 		MTBDHandler
	 * 		AlarmHandler
	 * 		CommunicationStateHandler
	 * 		ControlStateHandler
	 * 		EventReportHandler
	 * 		GenericMessageHandler
	 * 		LoopbackHandler
	 * 		RemoteCommandHandler
	 * 		SpoolingHandler
	 * 		TerminalServiceHandler
	 * 		TimeHandler
	 * 		VariableHandler
	 * 		SendECChangesToPLCHandler
	 * 		TraceHandler
	 * 		LinkTestHandler
	 * 		ProcessProgramHandler
	 * 
	 */
	@Override
	protected List<IHandler> getHandlersToInstall() throws InvalidConfigurationException {

		// Fresh instances on every call; list order is the install order.
		List<IHandler> handlerList = new ArrayList<IHandler>();			  

		handlerList.add(new MTBDHandler());
		handlerList.add(new AlarmHandler(""));
		handlerList.add(new CommunicationStateHandler());
		handlerList.add(new ControlStateHandler());
		handlerList.add(new EventReportHandler());
		handlerList.add(new GenericMessageHandler());
		handlerList.add(new LoopbackHandler());
		handlerList.add(new RemoteCommandHandler(""));
		handlerList.add(new SpoolingHandler());
		handlerList.add(new TerminalServiceHandler());
		handlerList.add(new TimeHandler());
		handlerList.add(new VariableHandler());
		handlerList.add(new SendECChangesToPLCHandler());
		handlerList.add(new TraceHandler()); 
		handlerList.add(new LinkTestHandler());
		handlerList.add(new ProcessProgramHandler());

		return handlerList;
	}


	/**
	 * This callback method is called by EI-Framwork when install the stack.
	 * The following steps will be performed:
	 * 
	 * 		1) read the channel configuration and build the stack
	 * 		2) create and install spool interceptor
	 * 		3) read EPPD config
	 * 		4) install handlers in case the SECSChannel is in PRODUCTIVE mode
	 * 		5) register the handlers as ECChangedListeners
	 * 		6) subscribe as workflow listener of the layer of this channel
	 * 		7) get handlers communicationStateHandler and controlStateHandler 
	 * 
	 * @param channelContext the channel context that contains all configuration parameters of 
	 * the channel 
	 */
	@Override
	public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {

		// The base context is set first, because the fields read below come from the base class.
		super.setContext(channelContext);

		Class<AbstractEIConfiguration> [] listOfConfigurationClasses = getConfigurations();
		ConfigurationPersistor persistor = new ConfigurationPersistor(listOfConfigurationClasses);

		FileInputStream inStream = null;
		File configFile = new File(configFileName);

		// The channel file sits next to configFileName as "<channelName>_Config.xml", e.g. channel
		// Tool1 with /opt/ei/plc.xml reads /opt/ei/Tool1_Config.xml. With no parent directory, the
		// name resolves against the working directory.
		File readConfigFile = new File(configFile.getParent(), this.channelName + "_Config.xml");			

		// Any failure, a missing file or a parse error alike, becomes an
		// InvalidConfigurationException naming the path.
		try {
			inStream = new FileInputStream(readConfigFile);
			channelConfigurations = persistor.readConfig(inStream);

		} catch (Exception e) {
			throw new InvalidConfigurationException("Can not read configuration file " + readConfigFile.getAbsolutePath(), e);
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {
					log.warn("Can not close configuration file " + readConfigFile.getAbsolutePath(), e);
				}
			}
		}

		// Config layers
		this.secsgemConfiguration = (SECSGEMConfiguration) super.findChannelSessionConfiguration(channelConfigurations, this.channelName);
		// Published in the context so handlers can read the SECS/GEM settings.
		channelContext.setParameter(ChannelContextParameter.secsgemConfiguration, secsgemConfiguration);			

		// use the toMesLayer from the context if one has been set
		this.toMesLayer = (ILayer) this.channelContext.getParameter(ChannelContextParameter.toMesLayer);

		// A stack is built only when none was injected through the context.
		if(this.toMesLayer == null){

			// otherwise build the stack based on the channel configuration
			this.toMesLayer = StackFactory.newInstance(channelConfigurations, this.channelName);

			if (toMesLayer == null) {
				throw new InvalidConfigurationException("No configuration found for stack '" + channelName + "' in file " + readConfigFile.getAbsolutePath());
			}
		}

		// Stored back so the context always holds the layer this channel actually uses.
		channelContext.setParameter(ChannelContextParameter.toMesLayer, this.toMesLayer);

		// This version is stamped into the internal DCP event messages built by
		// createUpcomingEvent.
		setProtocolAndApplicationVersion(plcConfiguration.getProtocolAndApplicationVersionAsInt());

		Parameter establishCommunicationsTimeoutParameter = variableCache.getParameter(SECSReservedVariableNames.EstablishCommunicationsTimeout.toString());
		if(establishCommunicationsTimeoutParameter == null){
			log.error("variable " + SECSReservedVariableNames.EstablishCommunicationsTimeout.toString() + " missing in file " + readConfigFile.getAbsolutePath());    	
		}
		// The cached value must be a Short; it is widened to int.
		this.establishCommunicationsTimeout = ((Short)establishCommunicationsTimeoutParameter.getParameterValue()).intValue();

		// create and install spool interceptor
		this.spoolInterceptor = new SpoolInterceptor(channelContext);
		channelContext.setParameter(ChannelContextParameter.spoolInterceptor, this.spoolInterceptor);

		setUpEPPD();

		// install Handlers only in productive mode
		if(this.isRunningProductive()){
			installHandlers();
		}



		this.spoolInterceptor.init();

		handlersSetContext(channelContext);
		registerHandlersAsEcChangedListeners();

		// subscribe to the layer to be notified about received messages and connects / disconnects
		this.toMesLayer.addWorkflowListener((IEIListener<IMessage<?>>) (IEIListener) this, "");

		// Cached so onData need not look the handlers up for each message.
		communicationStateHandler = (CommunicationStateHandler) getHandler(CommunicationStateHandler.class);
		controlStateHandler = (ControlStateHandler) getHandler(ControlStateHandler.class);

		// Set TimeFormat at the ParameterConverter
		ParameterConverter.setTimeFormat((Short)variableCache.getParameter(SECSReservedVariableNames.TimeFormat.getName()).getParameterValue());
	}

	/**
	 * Publishes EPPD and folder observer only when a ProcessProgramManagementConfiguration exists;
	 * if several exist, the last one wins.
	 */
	private void setUpEPPD(){
		FolderObserver folderObserver = null;
		IEPPD eppd = null;
		FolderObserverConfiguration folderObserverConfiguration = null;

		for (AbstractEIConfiguration abstractEIConfiguration : this.channelConfigurations) {
			if(abstractEIConfiguration instanceof ProcessProgramManagementConfiguration){
				folderObserverConfiguration = ((ProcessProgramManagementConfiguration)abstractEIConfiguration).getFolderObserverConfiguration();
				folderObserver = new FolderObserver(folderObserverConfiguration);
				// The EPPD works on the same folder the observer watches.
				eppd = new EPPD(folderObserverConfiguration.getFolder());
			}
		}

		if(folderObserverConfiguration == null){
			log.error("No folderObserverconfiguration found. Process program management will not work!");
		} else {
			// register EPPD and folder observer		
			this.channelContext.setParameter(ChannelContextParameter.eppd, eppd);
			this.channelContext.setParameter(ChannelContextParameter.folderObserver, folderObserver);
		}
	}

	/**
	 * This method returns the current Date and Time as E5Ascii.
	 * 
	 * @return The current Date and Time as E5Ascii
	 */
	public E5Ascii getClockAsString(){
		E5Ascii result = null;

		// A throwaway Variable typed Timestamp makes the converter produce a time string in the
		// current time format.
		Variable variable = new Variable();
		variable.setVariablePLCType(PLCVariableType.Timestamp);

		// The converter must return E5Ascii for a Timestamp, or this cast fails.
		result = (E5Ascii) ParameterConverter.getSECSValue(new Date(), variable, this.communicationStateHandler.getTimeFormat());

		return result;
	}

	/**
	 * This method returns the next DataID; the counter wraps around to 0.
	 * 
	 * @return The new DataID
	 */
	public long getDataID(){

		// Returns the value before incrementing, so the first call gives 0.
		long dID = dataID;
		dataID++;

		// Returned IDs run 0 to 2147483646; after 2147483646 the next call gives 0.
		if(dataID == Integer.MAX_VALUE){
			dataID = 0;
		}

		return dID;
	}

	/**
	 * Creates an internal event message for the given reserved event and 
	 * forwards it to the DCP message multiplexer.
	 * 
	 * @param eventName the event to raise
	 */
	public void createUpcomingEvent(IReservedSECSNames eventName){
		// look up the configured event id
		long eventID = this.plcConfigurationHelper.getEventIDByNameIgnoreCase(eventName.getName().toString());

		// Long.MIN_VALUE means no event with that name is configured.
		if(eventID == Long.MIN_VALUE){
			log.warn("Could not find event " + eventName.toString() + " in configuration. Cannot create upcoming event!");
			return;
		}

		// The event carries a single variable, Clock (id 3), set to the current time.
		DCPDateVariable timestampVariable = new DCPDateVariable(SECSReservedVariableNames.Clock.getId(), new Date());

		List<DCPVariable<?>> dcpVariables = new ArrayList<DCPVariable<?>>();
		dcpVariables.add(timestampVariable);
		DCPDataMessage dcpEventMessage = new DCPDataMessage(this.getProtocolAndApplicationVersion(), DCPPackageID.Event, eventID, dcpVariables);

		log.info("creating internal P" + dcpEventMessage.getPackageID() + "M" + dcpEventMessage.getMessageID() + " message " + dcpEventMessage);
		// Injected into the multiplexer as if it had arrived from the DCP side; there is no source
		// layer and the subject is empty.
		this.getDCPMessageMultiplexer().onData(null,"",dcpEventMessage);
	}

	@Override
	public Class<AbstractEIConfiguration>[] getConfigurations() {
		// These are the only configuration types the persistor can read from the channel file.
		return new Class[]{ SECSGEMConfiguration.class, 
				ProcessProgramManagementConfiguration.class, 
				FolderObserverConfiguration.class,
				TCPMgrConfiguration.class };
	}

	public int getEstablishCommunicationsTimeout() {
		return establishCommunicationsTimeout;
	}

	public void setProtocolAndApplicationVersion(
			int protocolAndApplicationVersion) {
		this.protocolAndApplicationVersion = protocolAndApplicationVersion;
	}

	public int getProtocolAndApplicationVersion() {

		return protocolAndApplicationVersion;
	}


	@Override
	public void start() {
		super.start();
	}


	@Override
	public AbstractProtocol<DCPMessage, ByteMessage, DCPSessionConfiguration> getProtocol() {
		// This channel has no DCP protocol of its own and always returns null.
		return null;
	}

	@Override
	protected boolean handleMESMessage(IHandler handler,
			AbstractMessage<?> receivedMESMessage, Method method) {
		// Always reports not handled.
		return false;
	}


	@Override
	protected void noHandlerFound(AbstractMessage<?> receivedMESMessage) {
		// nothing to do
	}


 //WHITE LIST CHECK

  
  /**
   * this method checks entries in the whitelist
   * with the serials of the connected CodeMeter sticks.
   */
  @Override
  public boolean isCmStickWhiteListed(List<String> serialsConnectCMSticks){

          // Returns true for the first connected serial found in this fixed list; an empty or
          // unmatched input gives false.
          List<String> pv2WhiteListed = new ArrayList<String>();
          pv2WhiteListed.add("2-1608629");
          pv2WhiteListed.add("2-1292976");
          pv2WhiteListed.add("2-1292976");
          pv2WhiteListed.add("2-1292976");
          pv2WhiteListed.add("2-1292976");
          pv2WhiteListed.add("2-1292976");
          pv2WhiteListed.add("2-1282022");
          pv2WhiteListed.add("2-1282034");
          pv2WhiteListed.add("2-1282021");
          pv2WhiteListed.add("2-1282042");
          pv2WhiteListed.add("2-1282035");
          pv2WhiteListed.add("2-1578556");
          pv2WhiteListed.add("2-1578545");
          pv2WhiteListed.add("2-1578544");
          pv2WhiteListed.add("2-1282039");
          pv2WhiteListed.add("2-1282044");
          pv2WhiteListed.add("2-1578542");
          pv2WhiteListed.add("2-1578566");
          pv2WhiteListed.add("2-1578549");
          pv2WhiteListed.add("2-1578546");
          pv2WhiteListed.add("2-1578540");
          pv2WhiteListed.add("2-1578541");
          pv2WhiteListed.add("2-1578555");
          pv2WhiteListed.add("2-1578538");
          pv2WhiteListed.add("2-1578552");
          pv2WhiteListed.add("2-1578554");
          pv2WhiteListed.add("2-1578565");
          pv2WhiteListed.add("2-1578550");
          pv2WhiteListed.add("2-1578553");
          pv2WhiteListed.add("2-1578551");
          pv2WhiteListed.add("2-1578548");
          pv2WhiteListed.add("2-1578561");
          pv2WhiteListed.add("2-1578559");
          pv2WhiteListed.add("2-1578567");
          pv2WhiteListed.add("2-1282032");
          pv2WhiteListed.add("2-1578562");
          pv2WhiteListed.add("2-1578558");
          pv2WhiteListed.add("2-1578563");
          pv2WhiteListed.add("2-1578547");
          pv2WhiteListed.add("2-1578560");
          pv2WhiteListed.add("2-1578539");
          pv2WhiteListed.add("2-1578564");
          pv2WhiteListed.add("2-1608641");
          pv2WhiteListed.add("2-1608640");
          pv2WhiteListed.add("2-1282035");
          pv2WhiteListed.add("2-1282024");
          pv2WhiteListed.add("2-1608630");
          pv2WhiteListed.add("2-1608633");
          pv2WhiteListed.add("2-1608634");
          pv2WhiteListed.add("2-1608635");
          pv2WhiteListed.add("2-1608636");
          pv2WhiteListed.add("2-1608637");
          pv2WhiteListed.add("2-1608631");
          pv2WhiteListed.add("2-1608632");
          pv2WhiteListed.add("2-1608626");
          pv2WhiteListed.add("2-1608629");
          pv2WhiteListed.add("2-1608628");
          pv2WhiteListed.add("2-1608627");
          pv2WhiteListed.add("2-1608624");
          pv2WhiteListed.add("2-1608625");
          pv2WhiteListed.add("2-1608621");
          pv2WhiteListed.add("2-1608617");
          pv2WhiteListed.add("2-1608623");
          pv2WhiteListed.add("2-1608613");
          pv2WhiteListed.add("2-1608611");
          pv2WhiteListed.add("2-1608610");
          pv2WhiteListed.add("2-1608610");
          pv2WhiteListed.add("2-1369676");
          pv2WhiteListed.add("2-1369696");
          pv2WhiteListed.add("2-1369673");
          pv2WhiteListed.add("2-1369671");
          pv2WhiteListed.add("2-1369668");

         List <String> serialsConnectedCMSticks = serialsConnectCMSticks;

    for (String serial : serialsConnectedCMSticks){

              // contains uses exact String equality, so case and spacing must match.
              if(pv2WhiteListed.contains(serial)){
                  log.debug("CodeMeter serial " + serial + " is white listed for channel " + getClass().getName() + " with name '" + super.getChannelName() +"'");
                 return true;
              }

    }  
  	return false;
  }


}
