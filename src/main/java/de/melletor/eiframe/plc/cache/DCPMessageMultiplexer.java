/*
 * Receives DCP messages from PLC connection layers and fans each one out: first to registered
 * cache updater objects, whose annotated updateCache methods are found and invoked by reflection,
 * then to every registered IChannel. Before dispatch it maps the sending layer's stack name to a
 * chamber ID from the PLC configuration and stores that as the message source ID. It also logs
 * alarms, events and parameter messages with names looked up through PLCConfigurationHelper.
 * onData is synchronized, so messages are handled one at a time and the lazily built chamber map
 * is filled under that lock. Connect and disconnect notifications go to channels only.
 */
package de.melletor.eiframe.plc.cache;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.plc.annotation.DCPPHandler;
import de.melletor.eiframe.plc.annotation.DCPPMHandler;
import de.melletor.eiframe.plc.channel.IChannel;
import de.melletor.eiframe.plc.configuration.plc.PLCChamber;
import de.melletor.eiframe.plc.configuration.plc.PLCConfiguration;
import de.melletor.eiframe.plc.configuration.plc.PLCConfigurationHelper;
import de.melletor.eiframe.plc.exception.InvalidFormatException;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCPMessageMultiplexer implements IEIListener<DCPMessage> {

	VariableCache cache;
	/**
	 * Every channel gets each message after the cache updaters have run, plus connect and
	 * disconnect notifications, in the order the channels were added.
	 */
	List<IChannel> channels = new ArrayList<IChannel>();
	private PLCConfigurationHelper plcConfigurationHelper;
	private Logger log = Logger.getLogger(this.getClass());
	/**
	 * Plain objects with no common type; their public methods are scanned on every message, so
	 * adding an updater takes effect from the next message.
	 */
	private List<Object> cacheUpdaters = new ArrayList<Object>();
	
	//Map to resolve chamberName to sourceId.
	private Map<String, Long> chamberMap = null;
	
	public DCPMessageMultiplexer(VariableCache cache, PLCConfiguration plcConfiguration){
		this.cache = cache;
		this.plcConfigurationHelper = new PLCConfigurationHelper(plcConfiguration);
	}
	
	public void addChannel(IChannel channel){
		this.channels.add(channel);
	}
	
	@Override
	public String getReceiverName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Stamps the source ID, logs the message by package type, then runs cache updaters and
	 * channels, timing the whole dispatch in milliseconds.
	 */
	@Override
	public synchronized void onData(ILayer fromDevice, String subject, DCPMessage receivedDCPMessage) {
		log.debug(" --> onData");
		DCPPackageID packageID = receivedDCPMessage.getPackageID();
		log.debug("packageID: " + packageID.getValue());
		//Stackname ermitteln.
		String stackName = "";
		// With no device, stackName stays empty, the source ID is left as it is, and alarm and
		// event messages are logged as "Creating event".
		if( fromDevice != null )
		{
			stackName = fromDevice.getStackName(); //e.g. Chamber01
			//Umrechnen in die SourceID.
			long sourceID = getSourceIDFromStackName( stackName );
			// A result of 0 means the stack name matched no chamber, so the message keeps its
			// existing source ID; the chamber ID is narrowed to int.
			if( sourceID > 0 )
			{
				receivedDCPMessage.setSourceID( (int) sourceID );
			}
		}
		//Alarme, Events und Parameter (hier variablen), Fehlermeldungen extra loggen.
		if( packageID == DCPPackageID.Alarm ){
			// The full alarm ID is the helper's base for this message plus the message ID, e.g.
			// base 1000 and message 5 give 1005.
			long alarmID = plcConfigurationHelper.getBase(receivedDCPMessage) + receivedDCPMessage.getMessageID();
			String alarmName = plcConfigurationHelper.getAlarmTextByID(alarmID);
			if( fromDevice == null ){
				log.info("Creating event " + alarmName);
			}
			else{
				if( alarmName != null ){
					log.info("Received alarm '" + alarmName + "' (P"+ packageID + "M" + receivedDCPMessage.getMessageID() + ")" + " from PLC[" + stackName + "]: " + receivedDCPMessage );
				}else{
					log.info("Received alarm P" + packageID + "M" + receivedDCPMessage.getMessageID() + " from PLC[" + stackName + "]: " + receivedDCPMessage );
				}
			}
		}else if( packageID == DCPPackageID.Event ){
			long eventID = plcConfigurationHelper.getBase(receivedDCPMessage) + receivedDCPMessage.getMessageID();
			String eventName = plcConfigurationHelper.getEventNameByID(eventID);
			if( fromDevice == null ){
				log.info("Creating event " + eventName);
			}
			else{
			    if( eventName != null ) {
			    	log.info("Received event '" + eventName + "' (P"+ packageID + "M" + receivedDCPMessage.getMessageID() + ")" + " from PLC[" + stackName + "]: " + receivedDCPMessage );
			    } else {
			    	log.info("Received event P" + packageID + "M" + receivedDCPMessage.getMessageID() + " from PLC[" + stackName + "]: " + receivedDCPMessage );
			    }
			}
		 }else if( packageID == DCPPackageID.Parameter){
			// Message ID 0 in the Parameter package is logged at debug level with no variable
			// lookup.
			if(receivedDCPMessage.getMessageID() == 0){
				log.debug("Received variables P"+ packageID + "M" + receivedDCPMessage.getMessageID() + " from PLC[" + stackName + "]: " + receivedDCPMessage );
			}else{
				long variableID = plcConfigurationHelper.getBase(receivedDCPMessage) + receivedDCPMessage.getMessageID();
			    if(plcConfigurationHelper.getVariableByID(variableID) != null)
			    {
					String variableName = plcConfigurationHelper.getVariableByID(variableID).getVariableName();
				    if( variableName != null ) {
				    	log.info("Received variable '" + variableName + "' (P"+ packageID + "M" + receivedDCPMessage.getMessageID() + ")" + " from PLC[" + stackName + "]: " + receivedDCPMessage );
				    } 
				    else
				    {
				    	log.info("Received variables P"+ packageID + "M" + receivedDCPMessage.getMessageID() + " from PLC[" + stackName + "]: " + receivedDCPMessage );
				    }			    	
			    }else{
			    	log.info("Received variables P"+ packageID + "M" + receivedDCPMessage.getMessageID() + " from PLC[" + stackName + "]: " + receivedDCPMessage );
			    }
			}
		}else{
			log.info("Received P" + packageID + "M" + receivedDCPMessage.getMessageID() + " from PLC[" + stackName + "]: " + receivedDCPMessage );
		}
		
		
		Date start = new Date();
		
		// Cache updaters run before channels, so channels see the message after matching
		// updateCache methods have run. If an updater throws, the exception leaves this try block
		// and no channel is called for this message.
		try {
			callCacheUpdatingListeners(receivedDCPMessage, stackName);
			callMessageHandlingListeners(receivedDCPMessage, stackName);	
		} catch (InvocationTargetException e) {
			// Reflection wraps exceptions from an invoked updater in InvocationTargetException; an
			// InvalidFormatException cause is logged as one line without a stack trace.
			if( e != null ){
				if( e.getCause() instanceof InvalidFormatException )
				{
					log.error("Exception while updating variable cache: " + e.getCause().getMessage());
				}else{
					log.error("Unhandled exception ", e);
				}
			}
		} catch (Exception e) {
			log.error("Unhandled exception ", e);
		}

		Date end = new Date();
		long diff = end.getTime() - start.getTime();
		log.debug("Handling of P" + receivedDCPMessage.getPackageID() + "M" + receivedDCPMessage.getMessageID() + " took " + diff + "ms for all channels.");
	}
	
	/**
	 * Each channel is wrapped in its own try/catch, so one failing channel is logged and the rest
	 * still get the message.
	 */
	private void callMessageHandlingListeners(DCPMessage receivedDCPMessage,String stackName) {
		for(IChannel channel : channels){
			try {
				log.debug("--> callMessageHandlingListeners "+"--  channel: "+ channel.getChannelName());
				channel.handleDCPMessage(receivedDCPMessage,stackName);
				log.debug("<-- callMessageHandlingListeners "+"--  channel: "+ channel.getChannelName());
			} catch (Exception e) {
				log.error("unhandled exception while calling listeners for channel " + channel.getChannelName(),e);
			}
		}
	}

	/**
	 * For each updater, every public method is offered to both matchers. A method carrying both
	 * annotations that match can therefore be invoked twice for one message. Exceptions from
	 * invoked methods propagate and stop the remaining updaters.
	 */
	private void callCacheUpdatingListeners(DCPMessage receivedDCPMessage, String stackName) throws Exception {

		// Iterate over a copy, so updaters may be added while a message is being handled.
		for(Object cacheUpdater : new ArrayList<Object>(cacheUpdaters)){
		    
			Date start = new Date();
			
			// getMethods returns public methods only, including inherited ones; non-public
			// annotated methods are never found.
			Method [] methods = cacheUpdater.getClass().getMethods();
			for (Method method : methods) {
				updateCacheMatchingPackageID(cacheUpdater, receivedDCPMessage, method, stackName);
				updateCacheMatchingPackageMessageID(cacheUpdater, receivedDCPMessage, method, stackName);
			}
			Date end = new Date();
			long diff = end.getTime() - start.getTime();
			log.debug("Updating cache for P" + receivedDCPMessage.getPackageID() + "M"+ receivedDCPMessage.getMessageID()+ " took " + diff + "ms.");
		}
	}

	/**
	 * Invokes the method when it has DCPPHandler for the message's package ID and a name starting
	 * with updateCache. The package IDs are compared with == because an annotation member of this
	 * type must be an enum constant.
	 */
	private void updateCacheMatchingPackageID(Object handler, DCPMessage receivedDCPMessage, Method method, String stackName) throws Exception
	{
		DCPPHandler annotation = method.getAnnotation(DCPPHandler.class);
		
		if(annotation != null && annotation.packageID() == receivedDCPMessage.getPackageID() && method.getName().startsWith("updateCache"))
		{
			Class<?>[] parameterTypes = method.getParameterTypes();
			// Parameter types must match exactly: (DCPMessage) or (DCPMessage, String), where the
			// String receives the stack name.
			if( parameterTypes.length == 1 && parameterTypes[0] == DCPMessage.class ){
				log.debug("--> updateCacheMatchingPackageID "+"- handler: "+ handler.getClass());
				method.invoke(handler, new Object[] {receivedDCPMessage});
				log.debug("<-- updateCacheMatchingPackageID "+"- handler: "+ handler.getClass());
			}else if( parameterTypes.length == 2 && parameterTypes[0] == DCPMessage.class && parameterTypes[1] == String.class ){
				log.debug("--> updateCacheMatchingPackageID "+"- handler: "+ handler.getClass());
				method.invoke(handler, new Object[] {receivedDCPMessage,stackName});
				log.debug("<-- updateCacheMatchingPackageID "+"- handler: "+ handler.getClass());
			}else{
				log.error("Signature of method " + method.getName() + " of class " + this.getClass().getName() + "is not as expected  " );	
			}
		}
	}

	/**
	 * Same as the package-only matcher, but DCPPMHandler also requires the annotation's message ID
	 * value to equal the message's message ID.
	 */
	private void updateCacheMatchingPackageMessageID(Object handler, DCPMessage receivedDCPMessage, Method method, String stackName) throws Exception
	{
		DCPPMHandler annotation = method.getAnnotation(DCPPMHandler.class);
		
		if(annotation != null 
				&& annotation.packageID() == receivedDCPMessage.getPackageID()
				&& annotation.messageID().getValue() == receivedDCPMessage.getMessageID()
				&& method.getName().startsWith("updateCache"))
		{
			Class<?>[] parameterTypes = method.getParameterTypes();
			if( parameterTypes.length == 1 && parameterTypes[0] == DCPMessage.class ){
				log.debug("--> updateCacheMatchingPackageMessageID "+"- handler: "+ handler.getClass());
				method.invoke(handler, new Object[] {receivedDCPMessage});
				log.debug("<-- updateCacheMatchingPackageMessageID "+"- handler: "+ handler.getClass());
			}else if( parameterTypes.length == 2 && parameterTypes[0] == DCPMessage.class && parameterTypes[1] == String.class ){
				log.debug("--> updateCacheMatchingPackageMessageID "+"- handler: "+ handler.getClass());
				method.invoke(handler, new Object[] {receivedDCPMessage,stackName});
				log.debug("<-- updateCacheMatchingPackageMessageID "+"- handler: "+ handler.getClass());
			}else{
				log.warn("Signature of method " + method.getName() + " of class " + this.getClass().getName() + "is not as expected  " );	
			}
		}
	}

	/**
	 * Builds the chamber name to chamber ID map on first use and keeps it afterwards, so later
	 * configuration changes are not picked up. An unknown or empty stack name yields 0.
	 */
	private long getSourceIDFromStackName( String stackName ){
		
		if( chamberMap == null ){
			chamberMap = new HashMap<String, Long>();
			for( PLCChamber plcChamber : plcConfigurationHelper.getPLCChambers() ){
				chamberMap.put(plcChamber.getChamberName(), plcChamber.getChamberID() );
			}
		}
		
		long result = 0L;
		
		if( chamberMap.containsKey(stackName) ){
			result = chamberMap.get(stackName);
		}
		
		return result;
	}
	
	/**
	 * Passes the layer's stack name to each channel, isolating failures per channel as message
	 * dispatch does.
	 */
	@Override
	public void onConnected(ILayer<DCPMessage, IMessage<?>> layer) {
		String stackName = layer.getStackName();
		for (IChannel channel : channels) {
			try {
				channel.onDCPConnected(stackName);
			} catch (Exception e) {
				log.error("unhandled exception while calling channels", e);
			}
		}
	}
	
	@Override
	public void onDisconnected(ILayer<DCPMessage, IMessage<?>> layer) {
		String stackName = layer.getStackName();
		for (IChannel channel : channels) {
			try {
				channel.onDCPDisconnected(stackName);
			} catch (Exception e) {
				log.error("unhandled exception while calling channels", e);
			}
		}
	}
	
	
	/**
	 * The list is copied on each message, so an updater added during handling is used from the
	 * next message on.
	 */
	public void addCacheUpdater(Object cacheUpdater) {
		this.cacheUpdaters.add(cacheUpdater);
		
	}
	
}
