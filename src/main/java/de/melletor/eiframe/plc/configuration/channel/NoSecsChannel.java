package de.melletor.eiframe.plc.configuration.channel;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.plc.cache.DCPMessageMultiplexer;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.cache.VariableCache;
import de.melletor.eiframe.plc.channel.handler.IHandler;
import de.melletor.eiframe.plc.channel.secs.configuration.ProcessProgramManagementConfiguration;
import de.melletor.eiframe.plc.channel.secs.e30.SECSChannel;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedVariableNames;
import de.melletor.eiframe.plc.channel.secs.e30.handler.AlarmHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.CommunicationStateHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.ControlStateHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.EventReportHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.LinkTestHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.LoopbackHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.RemoteCommandHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.SendECChangesToPLCHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.TerminalServiceHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.TimeHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.VariableHandler;
import de.melletor.eiframe.plc.channel.secs.e30.processProgram.EPPD;
import de.melletor.eiframe.plc.channel.secs.e30.processProgram.IEPPD;
import de.melletor.eiframe.plc.channel.secs.e30.spooling.SpoolInterceptor;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ContextStore;
import de.melletor.eiframe.plc.configuration.plc.PLCConfiguration;
import de.melletor.eiframe.plc.configuration.plc.PLCConfigurationHelper;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.eiframe.plc.util.folderObserver.FolderObserver;
import de.melletor.eiframe.plc.util.folderObserver.FolderObserverConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.secslib.SECSLIBMessage;
import de.melletor.eiframe.util.timer.ITimerController;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * NoSecsChannel installs the handlers of the SECSChannel but does not handle SECS messages
 */
public class NoSecsChannel extends SECSChannel {

	private SpoolInterceptorNoSecs			spoolInterceptor;
	private CommunicationStateHandler	communicationStateHandler	= null;
	private ControlStateHandler				controlStateHandler				= null;

	private List<AbstractEIConfiguration>	channelConfigurations;
	private Logger												log																= Logger.getLogger(getClass());

	/**
	 * Every new instance replaces the channel held by the ContextStore singleton, so the most
	 * recently constructed channel is the one it refers to.
	 */
	public NoSecsChannel() {
		// switch context-store to NoSecsChannel
		ContextStore.getInstance().setChannel(this);
	}

	/**
	 * setContext switches the channel into the environment defined by the parameters
	 */
	@Override
	public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {
		// hold context
		this.channelContext = channelContext;

		// get some values for this channel from the channelContext material-tray
		configFileName = (String) channelContext.getParameter(ChannelContextParameter.configFileName);
		// A parameter that was never set arrives here as null, and the failure shows up only where
		// it is first used.
		variableCache = (VariableCache) channelContext.getParameter(ChannelContextParameter.variableCache);
		channelName = (String) channelContext.getParameter(ChannelContextParameter.channelName);
		channelConfiguration = (ChannelConfiguration) channelContext.getParameter(ChannelContextParameter.channelConfiguration);

		// Unchecked cast. toPlcLayers must be set, because the loop below iterates it without a
		// null check.
		toPlcLayers = (Map<String, ILayer<DCPMessage, IMessage<?>>>) channelContext.getParameter(ChannelContextParameter.toPlcLayers);
		plcConfiguration = (PLCConfiguration) channelContext.getParameter(ChannelContextParameter.plcConfiguration);
		// Depends on plcConfiguration, so the line above must run first.
		plcConfigurationHelper = new PLCConfigurationHelper(plcConfiguration);
		dcpMessageMultiplexer = (DCPMessageMultiplexer) channelContext.getParameter(ChannelContextParameter.dcpMessageMultiplexer);
	    timerController = (ITimerController) channelContext.getParameter(ChannelContextParameter.timerController);
		configurations =  (List<AbstractEIConfiguration>) channelContext.getParameter(ChannelContextParameter.configurations);
		
	    // get the platform MBeanServer for management and monitoring
		mBeanServer = ManagementFactory.getPlatformMBeanServer();
		
		// mark all PLC layers as not connected
		plcLayerConnected = new HashMap<>();
		// Entries are keyed by stack name. Layers that share a stack name end up as a single
		// entry.
		for (Map.Entry<String, ILayer<DCPMessage, IMessage<?>>> entry : toPlcLayers.entrySet()) {
			String stackName = entry.getValue().getStackName();
			plcLayerConnected.put(stackName, false);
		}
		// The map is published into the context so other components see the same map and its later
		// updates.
		channelContext.setParameter(ChannelContextParameter.plcLayerConnected,plcLayerConnected);
		
		// plcConfiguration must not be null here.
		setProtocolAndApplicationVersion(plcConfiguration.getProtocolAndApplicationVersionAsInt());

		// plausibilize variableCache
		Parameter establishCommunicationsTimeoutParameter = variableCache.getParameter(SECSReservedVariableNames.EstablishCommunicationsTimeout.toString());
		// A missing timeout variable is only logged, and setup continues.
		if(establishCommunicationsTimeoutParameter==null)
            log.error("variable "+SECSReservedVariableNames.EstablishCommunicationsTimeout.toString()+" missing in file "+configFileName);
		
		// create and install spool interceptor (sends nothing, there is no MES link)
		spoolInterceptor = new SpoolInterceptorNoSecs(channelContext);
		channelContext.setParameter(ChannelContextParameter.spoolInterceptor, spoolInterceptor);

		// install channel-specific handler
		if (isRunningProductive())
			installHandlers();

		// handlerSetContext
		handlersSetContext(channelContext);
		// after a new ECV is entered the DataChanged-Event has to be sent
		// for this the handler has to be EC Change Listener
		registerHandlersAsEcChangedListeners();

		// keep references to some handlers for later use (otherwise we would need a big getHandler(CommunicationStateHandler.class) in several methods) 
		communicationStateHandler = (CommunicationStateHandler) getHandler(CommunicationStateHandler.class);

		// TimeFormat, read next, must exist in the variable cache and hold a Short, or setContext
		// throws.
		controlStateHandler = (ControlStateHandler) getHandler(ControlStateHandler.class);

		// update TimeFormat
		ParameterConverter.setTimeFormat((Short) variableCache.getParameter(SECSReservedVariableNames.TimeFormat.getName()).getParameterValue());


	}

	@Override
	public SpoolInterceptor getSpoolInterceptor() {
		return spoolInterceptor;
	}

	/**
	 * Builds new handler instances on every call. setContext looks up CommunicationStateHandler
	 * and ControlStateHandler by class, so both must stay in this list.
	 */
	@Override
	protected List<IHandler> getHandlersToInstall() throws InvalidConfigurationException {
		List<IHandler> handlersToInstall = new ArrayList<IHandler>();

		handlersToInstall.add(new AlarmHandler(channelName));
		handlersToInstall.add(new CommunicationStateHandler());
		handlersToInstall.add(new ControlStateHandler(false, channelName));
		handlersToInstall.add(new EventReportHandler(channelName));
		handlersToInstall.add(new LoopbackHandler());
		handlersToInstall.add(new RemoteCommandHandler(channelName));
		handlersToInstall.add(new TerminalServiceHandler());
		handlersToInstall.add(new TimeHandler());
		handlersToInstall.add(new VariableHandler());
		handlersToInstall.add(new SendECChangesToPLCHandler());
		handlersToInstall.add(new LinkTestHandler());

		return handlersToInstall;
	}

	/**
	 * isCmStickWhiteListed: no Wibu-Stick is whitelisted for this channel.
	 * 
	 * @param serialsConnectCMSticks
	 *            List of stick-serialnumber to test
	 */
	@Override
	public boolean isCmStickWhiteListed(List<String> serialsConnectCMSticks) {
		// Always false, so no stick serial counts as whitelisted for this channel, whatever the
		// list holds.
		return false;
	}

	/**
	 * SECSLIB messages are ignored by this channel
	 * @param fromDevice the ILayer calling this method
	 * @param subject subject to send back (Reply) - not used in this case
	 * @param receivedSECSLIBMessage received message
	 */
	@Override
	public void onData(ILayer fromDevice, String subject, SECSLIBMessage receivedSECSLIBMessage) {
	}

	/**
	 * set up process program management (EPPD and folder observer)
	 */
	private void setUpEPPD() {
		// Sets up process program management from the channel configurations.
		// channelConfigurations must be non-null before this runs.
		FolderObserver folderObserver = null;
		IEPPD eppd = null;
		FolderObserverConfiguration folderObserverConfiguration = null;

		// If several ProcessProgramManagementConfiguration entries exist, the last one wins.
		// Objects built for earlier entries are discarded.
		for (AbstractEIConfiguration abstractEIConfiguration : channelConfigurations) {
			if (abstractEIConfiguration instanceof ProcessProgramManagementConfiguration) {
				folderObserverConfiguration = ((ProcessProgramManagementConfiguration) abstractEIConfiguration).getFolderObserverConfiguration();
				folderObserver = new FolderObserver(folderObserverConfiguration);
				eppd = new EPPD(folderObserverConfiguration.getFolder());
			}
		}
		// Without such a configuration only an error is logged, and the eppd and folderObserver
		// context entries are left unchanged.
		if (folderObserverConfiguration == null) {
			log.error("No folderObserverconfiguration found. Process program management will not work!");
		}
		else {
			channelContext.setParameter(ChannelContextParameter.eppd, eppd);
			channelContext.setParameter(ChannelContextParameter.folderObserver, folderObserver);
		}
	}


}
