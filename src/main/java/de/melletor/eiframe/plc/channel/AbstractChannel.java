package de.melletor.eiframe.plc.channel;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.AbstractMessage;
import de.melletor.eiframe.plc.annotation.DCPPHandler;
import de.melletor.eiframe.plc.annotation.DCPPMHandler;
import de.melletor.eiframe.plc.annotation.DCPPackageHandler;
import de.melletor.eiframe.plc.annotation.DCPPackageMessageHandler;
import de.melletor.eiframe.plc.cache.DCPMessageMultiplexer;
import de.melletor.eiframe.plc.cache.IVariableCacheECChangedListener;
import de.melletor.eiframe.plc.cache.VariableCache;
import de.melletor.eiframe.plc.channel.annotations.Synchronized;
import de.melletor.eiframe.plc.channel.handler.IHandler;
import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.eiframe.plc.configuration.channel.ChannelConfiguration;
import de.melletor.eiframe.plc.configuration.channel.ChannelContextParameter;
import de.melletor.eiframe.plc.configuration.channel.Handler;
import de.melletor.eiframe.plc.configuration.channel.HandlerAction;
import de.melletor.eiframe.plc.configuration.channel.Handlers;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.configuration.plc.PLCConfiguration;
import de.melletor.eiframe.plc.configuration.plc.PLCConfigurationHelper;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.session.dcp.DCPMessageID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPDWordVariable;
import de.melletor.eiframe.session.dcp.type.DCPPLCType;
import de.melletor.eiframe.util.timer.ITimerController;
import de.melletor.inframe.secs.secs2.SECS2Message;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * implements generic channel functionality
 *
 */
public abstract class AbstractChannel implements IChannel {

	private Logger log = Logger.getLogger(this.getClass());


	/**
	 * registered handlers
	 */
	protected List<IHandler> handlers = new ArrayList<IHandler>();

	protected ChannelConfiguration channelConfiguration;
	protected ILayer<IMessage<?>, AbstractMessage<?>> toMesLayer;
	protected VariableCache variableCache;
	protected Map<String, ILayer<DCPMessage, IMessage<?>>> toPlcLayers;
	protected PLCConfiguration plcConfiguration;
	protected PLCConfigurationHelper plcConfigurationHelper;
	protected DCPMessageMultiplexer dcpMessageMultiplexer;
	
	/**
	 * whether MES communication is currently enabled
	 */
	protected boolean mesCommunicationEnabled;
	protected IChannelContext channelContext;
	protected ITimerController timerController;
	protected String channelName;
	protected String configFileName;
	protected List<AbstractEIConfiguration> configurations;
	protected MBeanServer mBeanServer = null;

	/**
	 * names of the handler MBeans registered by start()
	 */
	private List<ObjectName> registeredMBeans = new ArrayList<ObjectName>();
	
	/**
	 * Contains the required CM feature bit for a channel
	 */
	protected long requiredCMFeatureBit;

	/**
	 * Map containing layer names as key and connected status of layers as value
	 */
	protected Map<String, Boolean> plcLayerConnected = null;

	/**
	 * Map of semaphores used to synchronize handlers
	 */
	private Map<String, Semaphore> layerSemaphores = new ConcurrentHashMap<String, Semaphore>();

	@Override
	public DCPMessageMultiplexer getDCPMessageMultiplexer() {
		return dcpMessageMultiplexer;
	}

	/**
	 * adds a new handler to this channel
	 *
	 * @param handler
	 *            the handler to be added
	 * @throws InvalidConfigurationException
	 */
	@Override
	public void addHandler(IHandler handler) throws InvalidConfigurationException {


		handlers.add(handler);
	}

	protected void handlersSetContext(IChannelContext channelContext) throws InvalidConfigurationException {
		for (IHandler handler : this.handlers) {
			handler.setContext(channelContext);
		}
	}

	/**
	 * inserts the context to this channel
	 *
	 * @param channelContext
	 *            a context object containing
	 */
	@Override
	public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {

		this.channelContext = channelContext;

		this.configFileName = (String) channelContext.getParameter(ChannelContextParameter.configFileName);

		this.variableCache = (VariableCache) channelContext.getParameter(ChannelContextParameter.variableCache);

		this.channelName = (String) channelContext.getParameter(ChannelContextParameter.channelName);

		this.channelConfiguration = (ChannelConfiguration) channelContext
				.getParameter(ChannelContextParameter.channelConfiguration);

		this.toPlcLayers = (Map<String, ILayer<DCPMessage, IMessage<?>>>) channelContext
				.getParameter(ChannelContextParameter.toPlcLayers);


		this.plcConfiguration = (PLCConfiguration) channelContext
				.getParameter(ChannelContextParameter.plcConfiguration);
		this.plcConfigurationHelper = new PLCConfigurationHelper(this.plcConfiguration);

		this.dcpMessageMultiplexer = (DCPMessageMultiplexer) channelContext
				.getParameter(ChannelContextParameter.dcpMessageMultiplexer);

		this.timerController = (ITimerController) channelContext
				.getParameter(ChannelContextParameter.timerController);

		this.configurations = (List<AbstractEIConfiguration>) channelContext
				.getParameter(ChannelContextParameter.configurations);

		this.mBeanServer = ManagementFactory
				.getPlatformMBeanServer();

		// Initiate the map
		plcLayerConnected = new HashMap<String, Boolean>();
		// Keys are the layers' stack names, not the map keys. Every stack starts out disconnected,
		// so onConnectedToAllPLCs can fire only after each stack has sent AreYouThere.
		for (Map.Entry<String, ILayer<DCPMessage, IMessage<?>>> entry : toPlcLayers.entrySet()){
            String stackName = entry.getValue().getStackName();
			plcLayerConnected.put(stackName, false);
		}
		// The same map instance is published through the context, so other components see every
		// later connect and disconnect update.
		channelContext.setParameter(ChannelContextParameter.plcLayerConnected, plcLayerConnected);

	}


	/**
	 * Adds and removes handlers.<br>
	 * Calls addHandler().
	 * @throws InvalidConfigurationException
	 */
	protected void installHandlers() throws InvalidConfigurationException {
		// The list returned by getHandlersToInstall is edited in place by REMOVE entries and
		// registered only after all configured entries are processed. Handlers from ADD entries
		// are registered at once, so they come before the default handlers in the list.
		List<IHandler> handlersToInstall = getHandlersToInstall();

		Handlers handlersConfig = channelConfiguration.getHandlers();

		if(handlersConfig != null){
			//config is not null --> there are modifications configured
			List<Handler> handlersConfigs = handlersConfig.getHandler();
			for (Handler handlerConfig : handlersConfigs) {
				String className = handlerConfig.getClassName();
				HandlerAction action = handlerConfig.getAction();

				log.info("Found action '" + action + "' for handler " + className);

				IHandler handler = null;
				// Matches on getCanonicalName, and only against the default handlers. A REMOVE
				// entry cannot remove a handler added by an earlier ADD entry, and it removes only
				// the first instance of that class.
				for(IHandler h : handlersToInstall){
					String name = h.getClass().getCanonicalName();
					if(name.equals(className)){
						handler = h;
						log.info("Handler found");
						break;
					}
				}

				//Handling the modifications
				switch (action) {
				case ADD:
					// ADD needs a class with a public no-argument constructor that implements
					// IHandler. Any failure is logged and that entry is skipped, so the rest of
					// the configuration still applies.
					try{
						//create a new instance of the handler
						Class<?> handlerClass = Class.forName(className);
						IHandler newInstance = (IHandler) handlerClass.newInstance();

						//Call addHandler() with this class
						addHandler(newInstance);

					} catch (Exception e) {
						log.error(e.getMessage(), e);
					}
					break;
				case REMOVE:
					if(handler == null){
						log.warn("Handler " + className + " not found!");
					} else {
						log.info("Removing handler " + className);
						handlersToInstall.remove(handler);
					}
					break;
				}
			}
		}

		//Register the handlers
		for(IHandler h : handlersToInstall){
			this.addHandler(h);
		}
	}

	/**
	 * Let each channel handle its own handler installation.
	 *
	 * @return List of IHandler
	 * @throws InvalidConfigurationException
	 */
	protected List<IHandler> getHandlersToInstall() throws InvalidConfigurationException {
		return new ArrayList<>();
	}

	/**
	 * registers all ec-changed listeners
	 */
	protected void registerHandlersAsEcChangedListeners() {

		/*
		 * register ECchanged event listeners
		 */
		for (IHandler handler : this.handlers) {
			if (handler instanceof IVariableCacheECChangedListener) {
				variableCache.addEcChangedListener((IVariableCacheECChangedListener) handler);
			}
		}
	}

	/**
	 * registers handlers are mbeans
	 */
	protected void registerHandlersAsMbeans() {

		// The local name shadows the channelName field. The JMX key uses the channel's class
		// simple name, so two channels of the same class produce the same ObjectName.
		String channelName = this.getClass().getSimpleName();

		// register handlers as mbeans
		for (IHandler handler : this.handlers) {

			// getInterfaces returns only interfaces declared directly on the handler's concrete
			// class. Interfaces on superclasses are not checked.
			Class<?>[] interfaces = handler.getClass().getInterfaces();
			for (Class<?> i : interfaces) {
				String interfaceName = i.getSimpleName();
				String handlerName = handler.getClass().getSimpleName();
				String objectName = "de.melletor:product=PLCConnector,channel=" + channelName + ",handler=" + handlerName;
				if (interfaceName.endsWith("MBean")) {
					try {

						ObjectName jmxName = new ObjectName(objectName);
						mBeanServer.registerMBean(handler, jmxName);
						registeredMBeans.add(jmxName);
					} catch (Exception e) {
						log.error("Failure registering MBean", e);
					}
				}
			}
		}
	}

	/**
	 * handles a received DCPMessage<br>
	 * for each registered handler the handlers methods are checked for a
	 * DCP handler annotation<br>
	 * if the method is annotated to handle this message, the method is called
	 *
	 * @param receivedDCPMessage
	 *            the received message
	 * @param stackName Name of the stack the message was received from
	 */
	@Override
	public void handleDCPMessage(DCPMessage receivedDCPMessage, String stackName) {

		Date start = new Date();

		// handle internal AreYouThere message
		DCPPackageID packageID = receivedDCPMessage.getPackageID();
		long messageID = receivedDCPMessage.getMessageID();
		// Connection state is updated before the handlers are dispatched. Handlers for this same
		// AreYouThere message therefore already see the stack as connected and have had
		// onConnectedToPLC.
		if (packageID == DCPPackageID.Internal && messageID == DCPMessageID.AreYouThere.getValue()) {
			onDCPConnectionStatusMessageReceived(receivedDCPMessage, stackName);
		}

		for (IHandler handler : this.handlers) {
			// getDeclaredMethods returns only the handler class's own methods, so annotated
			// methods inherited from a superclass are never dispatched.
			Method[] methods = handler.getClass().getDeclaredMethods();
			for (Method method : methods) {

				handleMatchingPackageMessageID(handler, receivedDCPMessage, method, stackName);
			}
		}

		/*
		 * Check if handling of message took too long
		 */
		Date end = new Date();
		long diff = end.getTime() - start.getTime();
		Level level = Level.DEBUG;

		int warningLevelInMillis = 2000;
		int errorLevelInMillis = 10000;

		// Uses wall-clock time. For example, 2500 ms logs at WARN, exactly 10000 ms still logs at
		// WARN, and 12000 ms logs at ERROR.
		if (diff > warningLevelInMillis && diff <= errorLevelInMillis)
			level = Level.WARN;
		else if (diff > errorLevelInMillis)
			level = Level.ERROR;

		log.log(level, "Handling of P" + receivedDCPMessage.getPackageID() + "M" + receivedDCPMessage.getMessageID()
		        + " took " + diff + " ms for channel " + this.getChannelName() + ".");

	}

	/**
	 * Update connection status and inform all handlers about connection to (all) stacks.
	 *
	 * @param receivedDCPMessage AreYouThere message
	 * @param stackName Name of the stack the message was received from
	 */
	private void onDCPConnectionStatusMessageReceived(DCPMessage receivedDCPMessage, String stackName) {
		DCPPLCType plcType = receivedDCPMessage.getPLCType();
		DCPDWordVariable plcSoftwareVersion = (DCPDWordVariable) receivedDCPMessage
				.getVariable(DCPParameterID.PLC_SOFTWARE_VERSION.getParameterID());

		// Set PLC type for this layer
		DCPPLCType.setPLCTypeForStack(stackName, plcType);

		// Handlers get an empty string when the message carries no software version variable.
		String plcSoftwareVer = "";
		if (plcSoftwareVersion != null) {
			byte[] plcSV = plcSoftwareVersion.variableDataToByte();
			plcSoftwareVer = (plcSV[0] & 0xFF) + "." + (plcSV[1] & 0xFF) + "." + (plcSV[2] & 0xFF) + "." + (plcSV[3] & 0xFF);
			log.info("About to handle DCPConnectionStatusMessageReceived (P3M0) for stackName: " + stackName
			         + " and PLCType: " + plcType.name() + " and PLCSoftwareVersion: " + plcSoftwareVer);
		} else {
			log.info("About to handle DCPConnectionStatusMessageReceived (P3M0) for stackName: " + stackName
			         + " and PLCType: " + plcType.name());
		}

		// Update map of connected PLCs
		plcLayerConnected.put(stackName, true);
		// Each handler's exception is caught on its own, so one failing handler does not keep the
		// others from being informed.
		for (IHandler handler : handlers) {
			try {
				handler.onConnectedToPLC(stackName, plcSoftwareVer);
			} catch (Exception e) {
				log.error("Unhandled exception", e);
			}
		}

		// Check if all stacks are connected and all handlers can be started
		boolean allConnected = true;
		// If toPlcLayers was empty, the stack added by this message is the only entry, so it
		// counts as all connected.
		for (Map.Entry<String, Boolean> entry : plcLayerConnected.entrySet ()) {
			Boolean connected = entry.getValue();
			if (!connected) {
				allConnected = false;
				break;
			}
		}
		if (allConnected) {
			for (IHandler handler : handlers) {
				try {
					handler.onConnectedToAllPLCs();
				} catch (Exception e) {
					log.error("Unhandled exception", e);
				}
			}
		}
	}

	@Override
	public String getChannelName() {
		return this.channelName;
	}

	/**
	 * Acquire semaphore if @Synchronized(name="<semaphore name>") is annotated for method.
	 *
	 * @param method Method to check for @Synchronized annotation
	 * @return Acquired semaphore or null
	 */
	private Semaphore acquireLayerSynchronization(Method method) {
		Synchronized sync = method.getAnnotation(Synchronized.class);
		Semaphore s = null;
		if (sync != null) {
			log.info("acquireLayerSynchronization " + method.getName());
			String semaphore = sync.name();
			// There is one single-permit semaphore per name, shared by all handlers of this
			// channel. Methods with the same @Synchronized name never run at the same time,
			// whichever stack the message came from.
			s = this.layerSemaphores.get(semaphore);
			if (s == null) {
				Semaphore created = new Semaphore(1);
				s = this.layerSemaphores.putIfAbsent(semaphore, created);
				if (s == null) {
					s = created;
				}
			}
			try {
				s.acquire();
			} catch (InterruptedException e) {
				log.error("Unhandled exception", e);
				s.acquireUninterruptibly();
				Thread.currentThread().interrupt();
			}
		}
		return s;
	}

	/**
	 * Check for DCPPMHandler annotation.
	 *
	 * @param method Method to check
	 * @param packageID Package ID to check
	 * @param messageID Message ID to check
	 * @return true if annotation was found, false otherwise
	 */
	private boolean checkDCPPMHandler(Method method, long packageID, int messageID) {
		DCPPMHandler dcppmHandler = method.getAnnotation(DCPPMHandler.class);
		if (dcppmHandler != null && dcppmHandler.packageID().getValue() == packageID
		        && dcppmHandler.messageID().getValue() == messageID) {
			log.info("Received DCPMessage " + dcppmHandler.messageID());
			return true;
		}
		return false;
	}

	/**
	 * Check for DCPPHandler annotation.
	 *
	 * @param method Method to check
	 * @param packageID Package ID to check
	 * @return true if annotation was found, false otherwise
	 */
	private boolean checkDCPPHandler(Method method, long packageID) {
		DCPPHandler dcppHandler = method.getAnnotation(DCPPHandler.class);
		if (dcppHandler != null && dcppHandler.packageID().getValue() == packageID) {
			return true;
		}
		return false;
	}

	/**
	 * Check for DCPPackageMessageHandler annotation.
	 *
	 * @param method Method to check
	 * @param packageID Package ID to check
	 * @param messageID Message ID to check
	 * @return true if annotation was found, false otherwise
	 */
	private boolean checkDCPPackageMessageHandler(Method method, long packageID, int messageID) {
		DCPPackageMessageHandler dcpPackageMessageHandler = method
		        .getAnnotation(DCPPackageMessageHandler.class);
		if (dcpPackageMessageHandler != null && dcpPackageMessageHandler.packageID() == packageID
		        && dcpPackageMessageHandler.messageID() == messageID) {
			return true;
		}
		return false;
	}

	/**
	 * Check for DCPPackageHandler annotation.
	 *
	 * @param method Method to check
	 * @param packageID Package ID to check
	 * @return true if annotation was found, false otherwise
	 */
	private boolean checkDCPPackageHandler(Method method, long packageID) {
		DCPPackageHandler dcpPackageHandler = method
		        .getAnnotation(DCPPackageHandler.class);
		if (dcpPackageHandler != null && dcpPackageHandler.packageID() == packageID) {
			return true;
		}
		return false;
	}

	/**
	 * Check if package ID and message ID are matching and call the handler function.
	 *
	 * @param handler Handler to call
	 * @param receivedDCPMessage Received DCP message
	 * @param method Method to call
	 * @param stackName Name of the stack the message was received from
	 */
	private void handleMatchingPackageMessageID(IHandler handler, DCPMessage receivedDCPMessage, Method method, String stackName) {
		long packageID = receivedDCPMessage.getPackageID().getValue();
		// Annotation IDs are compared against the message ID narrowed to int.
		int messageID = (int) receivedDCPMessage.getMessageID();

		boolean methodFound = false;
		// A method that carries several matching annotations is still invoked only once per
		// message. The order of checks only decides whether the DCPPMHandler log line appears.
		if (checkDCPPMHandler(method, packageID, messageID)) {
			methodFound = true;
		} else if (checkDCPPHandler(method, packageID)) {
			methodFound = true;
		} else if (checkDCPPackageHandler(method, packageID)) {
			methodFound = true;
		} else if (checkDCPPackageMessageHandler(method, packageID, messageID)) {
			methodFound = true;
		}

		if (!methodFound) {
			return;
		}

		// The semaphore is held across the signature check and the invoke. Invoke exceptions are
		// caught, so the release below is always reached.
		Semaphore semaphore = acquireLayerSynchronization(method);

		// allow methods with two or a single parameter
		Class<?>[] parameterTypes = method.getParameterTypes();
		// Parameter types must match exactly. A parameter declared as a supertype such as Object
		// does not qualify.
		if (parameterTypes.length == 1 && parameterTypes[0] == DCPMessage.class) {
			try {
				method.invoke(handler, receivedDCPMessage);
			} catch (Exception e) {
				log.error("Unhandled exception while invoking method " +
				          method.getName() + " of class " + this.getClass().getName() + ". ", e);
			}
		} else if (parameterTypes.length == 2 && parameterTypes[0] == DCPMessage.class &&
		           parameterTypes[1] == String.class) {
			try {
				method.invoke(handler, receivedDCPMessage, stackName);
			} catch (Exception e) {
				log.error("Unhandled exception while invoking method " +
				          method.getName() + " of class " + this.getClass().getName() + ". ", e);
			}
		} else {
			log.warn("Signature of method " + method.getName() + " of class " + this.getClass().getName()
			         + "is not as expected");
		}

		if (semaphore != null) {
			semaphore.release();
		}
	}

	/**
	 * handles a message received from the eiInterface<br>
	 * every handler method the channel handles or whose {@link SECSSFHandler} stream and function
	 * match the message is called
	 *
	 * @param receivedMESMessage
	 *            the received message
	 */
	public void onMESMessage(AbstractMessage<?> receivedMESMessage) {
		callListenersHandleMESMessage(receivedMESMessage);
	}

	private void callListenersHandleMESMessage(AbstractMessage<?> receivedMESMessage) {

		Date start = new Date();
		boolean handlerFound = false;

		for (IHandler handler : this.handlers) {
			// getMethods returns public methods, including inherited ones, unlike the DCP dispatch
			// above.
			Method[] methods = handler.getClass().getMethods();
			for (Method method : methods) {

				// A method runs while the semaphore of its @Synchronized name is held, so methods
				// with the same name never run at the same time.
				Semaphore semaphore = acquireLayerSynchronization(method);

				if (handleMESMessage(handler, receivedMESMessage, method)) {
					handlerFound = true;
				} else if (isSECSSFHandler(method, receivedMESMessage.getMessage())) {
					handlerFound = true;
					try {
						method.invoke(handler, receivedMESMessage.getMessage());
					} catch (Exception e) {
						log.error("Unhandled exception while invoking method " +
						          method.getName() + " of class " + handler.getClass().getName() + ". ", e);
					}
				}

				if (semaphore != null) {
					semaphore.release();
				}
			}
		}

		if (!handlerFound) {
			noHandlerFound(receivedMESMessage);
		}

		/*
		 * Check if handling of message took too long
		 */
		Date end = new Date();
		long diff = end.getTime() - start.getTime();
		log.debug("Handling of " + receivedMESMessage.getMessageName() + " took " + diff + "ms for channel "
		          + this.getChannelName() + ".");
	}

	/**
	 * Check for a SECSSFHandler annotation matching stream and function of a SECS message.
	 *
	 * @param method Method to check
	 * @param message Message to check
	 * @return true if annotation was found, false otherwise
	 */
	private boolean isSECSSFHandler(Method method, Object message) {
		SECSSFHandler secsSFHandler = method.getAnnotation(SECSSFHandler.class);
		if (secsSFHandler != null && message instanceof SECS2Message
		        && secsSFHandler.stream() == ((SECS2Message) message).getStream()
		        && secsSFHandler.function() == ((SECS2Message) message).getFunction()) {
			return true;
		}
		return false;
	}

	/**
	 * Channel can handle the received message. If the channel finds a suitable handler method, it must call it and return true.
	 *
	 *
	 * @param handler
	 * @param receivedMESMessage
	 * @param method
	 * @return true if the handler could handle the message
	 */
	protected abstract boolean handleMESMessage(IHandler handler, AbstractMessage<?> receivedMESMessage, Method method);


	/**
	 *
	 * Channel did not find a corresponding handler method for receivedMessage
	 *
	 * @param receivedMESMessage
	 */
	protected abstract void noHandlerFound(AbstractMessage<?> receivedMESMessage);


	/**
	 * was informed about establishing connection to PLC<br>
	 * only logs the event
	 */
	@Override
	public void onDCPConnected(String stackName) {
		log.debug("TCP connection to plc " + stackName + " has been established");
	}

	/**
	 * was informed about disconnection from PLC<br>
	 * all registered handlers are informed through onDCPDisconnected
	 */
	@Override
	public void onDCPDisconnected(String stackName) {

		// only inform handlers if this stack was connected until now
		if (!plcLayerConnected.get(stackName)) {
			log.warn("Ignoring second call of onDCPDisconnected for stack " + stackName + ".");
			return;
		}
		plcLayerConnected.put(stackName, false);

		// inform all handlers about disconnect
		for (IHandler handler : this.handlers) {
			try {
				handler.onDCPDisconnected(stackName);
			} catch (Exception e) {
				log.error("unhandled exception while calling handlers", e);
			}
		}
	}

	/**
	 * was informed about establishing connection to the EIInterface
	 */
	@Override
	public void onMESConnected() {

		log.info("Connected to MES");
		for (IHandler handler : this.handlers) {
			try {
				handler.onMESConnected();
			} catch (Exception e) {
				log.error("unhandled exception while calling handlers", e);
			}
		}
	}

	/**
	 * was informed about disconnection from the EIInterface
	 */
	@Override
	public void onMESDisconnected() {

		log.info("Disconnected from MES");
		for (IHandler handler : this.handlers) {
			try {
				handler.onMESDisconnected();
			} catch (Exception e) {
				log.error("unhandled exception while calling handlers", e);
			}
		}
	}

	/**
	 * triggers all handlers for onMESCommunicationEnabled()
	 */
	@Override
	public void enableMESCommunication() {

		// already enabled
		if (mesCommunicationEnabled) {
			log.info("MES communication already enabled. Ignoring request to enable MES communication");
			return;
		}

		log.info("About to enable MES communication");

		try {
			// With no MES layer, only the handlers are notified.
			if (this.toMesLayer != null) {
				this.toMesLayer.connect();
			}
		} catch (InterruptedException ex) {
			log.warn("unhandled exception", ex);
		}

		for (IHandler handler : handlers) {
			try {
				handler.onMESCommunicationEnabled();

			} catch (Exception e) {
				log.error("unhandled exception while starting handler " + handler.getClass().getName(), e);
			}
		}

		mesCommunicationEnabled = true;
	}

	/**
	 * triggers all handlers for onMESCommunicationDisabled()
	 */
	@Override
	public void disableMESCommunication() {

		// already disabled
		if (!mesCommunicationEnabled) {
			log.info("MES communication already disabled. Ignoring request to disable MES communication");
			return;
		}

		log.info("About to disable MES communication");

		try {
			if (this.toMesLayer != null) {
				this.toMesLayer.disconnect();
			}
		} catch (InterruptedException ex) {
			log.warn("unhandled exception", ex);
		}

		for (IHandler handler : handlers) {
			try {
				handler.onMESCommunicationDisabled();
			} catch (Exception e) {
				log.error("unhandled exception while starting handler " + handler.getClass().getName(), e);
			}
		}

		mesCommunicationEnabled = false;

	}

	/**
	 * searches for the eiframework configuration whose stack name matches the given channel name<br>
	 *
	 * @param configurations
	 *            a list of eiframework configurations
	 * @param channelName
	 *            the name of the channel
	 * @return the matching configuration
	 */
	protected AbstractEIConfiguration findChannelSessionConfiguration(List<AbstractEIConfiguration> configurations,
	        String channelName) throws InvalidConfigurationException {

		// Both names are trimmed before comparing. The first match wins, and no match throws.
		String name = channelName.trim();
		log.debug("searching for SESSION configuration of channel " + name);
		for (AbstractEIConfiguration configuration : configurations) {
			String n = configuration.getStackName().trim();
			if (n.equals(name)) {
				log.debug("found match '" + n + "'");
				return configuration;
			} else {
				log.debug("found '" + n + "'. no match, keep searching...");
			}
		}
		throw new InvalidConfigurationException("no EIFramework session configuration found for channel " + channelName);
	}

	@Override
	public boolean isMesCommunicationEnabled() {
		return this.mesCommunicationEnabled;
	}

	/**
	 * returns the instance of a registered handler class<br>
	 * if no Handler of requested class is found, null ist returned<br>
	 * if more than one handlers of the same class are registered, the first match is returned
	 *
	 * @param handlerClass
	 *            the class of the requested handler
	 *
	 * @return the requested handler instance
	 */
	@Override
	public IHandler getHandler(Class<?> handlerClass) {

		for (IHandler handler : handlers) {
			// The class must be identical; an instance of a subclass is not returned.
			if (handler.getClass() == handlerClass) {
				return handler;
			}
		}
		log.warn("Requestet handler " + handlerClass + " does not exist");
		return null;
	}

	/**
	 * getter for the handler list
	 */
	@Override
	public List<IHandler> getHandlers() {
		// This is the live list, so changes to it change which handlers receive messages and
		// callbacks.
		return this.handlers;
	}

	/**
	 * Specifies whether this application is running under productive conditions. In a test environment the
	 * isRunningUnderTest parameter should be set to true.
	 *
	 * @return Operating mode of this instance of the PLCConnector
	 */
	protected boolean isRunningProductive() {
		// A missing parameter means productive mode. Otherwise the parameter must be a Boolean.
		if (channelContext.getParameter(ChannelContextParameter.isRunningUnderTest) == null) {
			// Default: Running productive
			return true;
		} else {
			return !(Boolean) channelContext.getParameter(ChannelContextParameter.isRunningUnderTest);
		}
	}

	/**
	 * starts the channel<br>
	 */
	@Override
	public void start() {
		// Handlers are started in registration order before MBean registration. An exception from
		// start() is not caught, so it skips the remaining handlers and the registration.
		for (IHandler handler : this.handlers) {
			handler.start();
		}

		registerHandlersAsMbeans();
	}

	/**
	 * stops the channel<br>
	 * stops the handlers and unregisters the handler MBeans that start() registered
	 */
	@Override
	public void stop() {
		for (IHandler handler : this.handlers) {
			handler.stop();
		}
		for (ObjectName jmxName : registeredMBeans) {
			try {
				mBeanServer.unregisterMBean(jmxName);
			} catch (Exception e) {
				log.error("Failure unregistering MBean", e);
			}
		}
		registeredMBeans.clear();
	}

	/**
	 * disconnects the channel's links to the MES and to the PLCs
	 */
	public void disconnect() throws InterruptedException {
		if (this.toMesLayer != null) {
			this.toMesLayer.disconnect();
		}
		for (ILayer<DCPMessage, IMessage<?>> toPlcLayer : toPlcLayers.values()) {
			toPlcLayer.disconnect();
		}
	}

	/**
	 * Returns the required CM feature bit for this channel
	 * @return the required CM feature bit
	 */
	public long getRequiredCMFeatureBit(){
		return this.requiredCMFeatureBit;
	}

	/**
	 * Checks if the plugged in cm connect stick firmware is compatible with the channel
	 * Returns false by default
	 *
	 * @param serialsConnectCMSticks List of serial strings of connect cm sticks plugged into the eiframe host
	 * @return true if a compatible cm stick is plugged in. false otherwise
	 */
	public boolean isCmStickWhiteListed(List<String> serialsConnectCMSticks) {
		return false;
	}


	/**
	 * Find the korrekt configuration, implemented in the channel
	 *
	 * @param <E> Specifiec configuration class
	 * @param clazz Configuration class
	 * @return Found specific configuration, or null if nothing was found
	 */
	protected <E extends AbstractEIConfiguration> E getConfiguration(Class<E> clazz) {
		E result = null;
		// Classes are compared by name, and if several configurations match, the last one in the
		// list is returned.
		for(AbstractEIConfiguration configuration : this.configurations){
			if(configuration.getClass().getName().equals(clazz.getName())){
				result = (E) configuration;
			}
		}
		return result;
	}

}
