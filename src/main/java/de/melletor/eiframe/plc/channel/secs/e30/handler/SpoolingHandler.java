/*
 * Ties the SECS spool machinery to host messages, PLC messages and a management interface.
 * setContext must run first: it takes the SpoolInterceptor from the channel context and registers
 * this handler as its listener, so spool status changes return through onSpoolingStatusChanged as
 * notifications. Host requests and the acknowledge replies to spooled primaries are passed to the
 * interceptor. The spooling state and settings are written through the variable cache. Losing MES
 * activates spooling; connecting MES or a PLC updates the interceptor.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.annotation.DCPPMHandler;
import de.melletor.eiframe.plc.cache.IVariableCacheECChangedListener;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.cache.VariableCache;
import de.melletor.eiframe.plc.channel.secs.SECSSpoolingState;
import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedVariableNames;
import de.melletor.eiframe.plc.channel.secs.e30.spooling.ISpoolInterceptorListener;
import de.melletor.eiframe.plc.channel.secs.e30.spooling.SpoolInterceptor;
import de.melletor.eiframe.plc.configuration.channel.ChannelContextParameter;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.session.dcp.DCPMessageID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;

import java.util.Collection;

import org.apache.log4j.Logger;

public class SpoolingHandler extends AbstractSECSHandler implements ISpoolInterceptorListener, IVariableCacheECChangedListener, SpoolingHandlerMBean {

	private Logger log = Logger.getLogger(getClass());
	
	/**
	 * Starts inactive, so S6F23 gets the no-more-data reply until the state changes; only
	 * setSECSSpoolingState mirrors it into the SpoolingState variable.
	 */
	private SECSSpoolingState secsSpoolingState = SECSSpoolingState.SPOOL_INACTIVE;	
	/**
	 * Null until setContext runs; every handler below dereferences it.
	 */
	private SpoolInterceptor spoolInterceptor = null;

	@Override
	public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {
		super.setContext(channelContext);
		// The context parameter must be a SpoolInterceptor: another type fails with
		// ClassCastException, and null fails at setListener.
		spoolInterceptor = (SpoolInterceptor) channelContext.getParameter(ChannelContextParameter.spoolInterceptor);
		spoolInterceptor.setListener(this);
	}
	
	
	@SECSSFHandler(stream = 2, function = 43)
	public void handleSECSMessageS2F43(SECS2Message s) {
		// The request is handed over entirely; this handler sends nothing itself.
		spoolInterceptor.respondOnS2F43(s);
	}
	
	@SECSSFHandler(stream = 6, function = 23)
	public void handleSECSMessageS6F23(SECS2Message s){
		// Only the inactive state is answered here, and the reply is the same whether spooling is
		// empty or disabled; only the log differs. Any other state hands the request to sendSpool.
		if (getSECSSpoolingState() == SECSSpoolingState.SPOOL_INACTIVE){
			//no more Spool
			if(spoolInterceptor.isEnableSpooling()){
				log.info("Receive S6F23, No messages in spool");
			}else{
				log.info("Receive S6F23, but Spooling is disabled.");
			}
			sendReply( new E5Binary(new byte[]{2}), s); // no more data	
		}else{
			spoolInterceptor.sendSpool(s);
		}					
	}
	
	
	@DCPPMHandler(packageID = DCPPackageID.Internal, messageID = DCPMessageID.RequestEnableSpooling)
	public void handleDCPMessageP3M3(DCPMessage receivedDCPMessage) {
				
		//there should be only one variable DCP_REQUESTED_ENABLE_SPOOLING, but if search possible for all
		Collection<DCPVariable<?>> variables = receivedDCPMessage.getVariables();		
		for (DCPVariable<?> dcpVariable : variables) {
			// Only the requested-enable variable is acted on, and it must be a DCPByteVariable.
			// Any nonzero value means enable: 1 or 255 give true, 0 gives false.
			if (dcpVariable.getParameterID() == DCPParameterID.DCP_REQUESTED_ENABLE_SPOOLING.getParameterID()) {
				short value = ((DCPByteVariable)dcpVariable).getValue();
				boolean requestedEnabledSpooling = value != 0;
				// The cached EnableSpooling value must be a Boolean. The cache is written only
				// when the request differs, so repeating the current state just logs.
				boolean enableSpooling = (Boolean) variableCache.getParameter(SECSReservedVariableNames.EnableSpooling.toString()).getParameterValue();
				
				if(enableSpooling != requestedEnabledSpooling){
					variableCache.updateParameter(variableCache.getParameter(SECSReservedVariableNames.EnableSpooling.toString()).getParameterID(), requestedEnabledSpooling);	
				}else{
					log.info("EnabledSpooling is already in state: '" + enableSpooling +"'.");	
				}							
			}
		}
	}
	
	// --- spool SECS messages - for generic handling all have the same spool acknowledge method
	
	@SECSSFHandler(stream = 2, function = 18)
	public void spoolS2F18(SECS2Message s)
	{
		// Every reply type in this group takes this same single call; acknowledging a further
		// stream/function needs only another handler like these.
		spoolInterceptor.ackReceivedforSF(s);
	}
	
	@SECSSFHandler(stream = 2, function = 26)
	public void spoolS2F26(SECS2Message s)
	{
		spoolInterceptor.ackReceivedforSF(s);
	}
	
	@SECSSFHandler(stream = 5, function = 2)
	public void spoolS5F2(SECS2Message s)
	{
		spoolInterceptor.ackReceivedforSF(s);
	}
	
	@SECSSFHandler(stream = 6, function = 2)
	public void spoolS6F2(SECS2Message s)
	{
		spoolInterceptor.ackReceivedforSF(s);
	}
	
	@SECSSFHandler(stream = 6, function = 12)
	public void spoolS6F12(SECS2Message s)
	{
		spoolInterceptor.ackReceivedforSF(s);
	}
	
	@SECSSFHandler(stream = 9, function = 2)
	public void spoolS9F2(SECS2Message s)
	{
		spoolInterceptor.ackReceivedforSF(s);
	}
	
	@SECSSFHandler(stream = 9, function = 4)
	public void spoolS9F4(SECS2Message s)
	{
		spoolInterceptor.ackReceivedforSF(s);
	}
	
	@SECSSFHandler(stream = 9, function = 6)
	public void spoolS9F6(SECS2Message s)
	{
		spoolInterceptor.ackReceivedforSF(s);
	}
	
	@SECSSFHandler(stream = 9, function = 8)
	public void spoolS9F8(SECS2Message s)
	{
		spoolInterceptor.ackReceivedforSF(s);
	}
	
	@SECSSFHandler(stream = 9, function = 10)
	public void spoolS9F10(SECS2Message s)
	{
		spoolInterceptor.ackReceivedforSF(s);
	}
	
	@SECSSFHandler(stream = 10, function = 1)
	public void spoolS10F1(SECS2Message s)
	{
		spoolInterceptor.ackReceivedforSF(s);
	}
	
	// --- track SECS
	
	@Override
	public void onConnectedToPLC(String stackName, String plcSoftwareVersion) 
	{
		// Each PLC connection gets the spooling settings, addressed by its stack name;
		// plcSoftwareVersion is not used.
		spoolInterceptor.sendSpoolingSettingsToPLC(stackName);
	}

	@Override
	public void onMESConnected() {
		super.onMESConnected();	
		// Runs after the base handling; this is the only place the flag is set, and always to
		// true.
		spoolInterceptor.setWasConenctedToMesAtleastForOneTime(true);
	}

	@Override
	public void onMESDisconnected() {
		super.onMESDisconnected();
		// The base handling runs first, then spooling is activated through the channel's
		// interceptor.
		secsChannel.getSpoolInterceptor().activateSpooling();
	}
	
	@Override
	public void onEcChanged(VariableCache variableCache, Parameter parameter) {
	    // Passed straight on; this handler keeps nothing from the change.
	    spoolInterceptor.onEcChanged(variableCache, parameter);
	}

	
	// --- misc
	public SECSSpoolingState getSECSSpoolingState() {
		return secsSpoolingState;
	}
	
	/**
	 * The field is set before the SpoolingState variable is written and the interceptor is told.
	 * Anything that then calls getSECSSpoolingState already sees the new state.
	 */
	public void setSECSSpoolingState(SECSSpoolingState secsSpoolingState) {	
		this.secsSpoolingState = secsSpoolingState;
		variableCache.updateParameter(variableCache.getParameter(SECSReservedVariableNames.SpoolingState.toString()).getParameterID(), secsSpoolingState.getDcpEncoding());	
		secsChannel.getSpoolInterceptor().spoolingSettingsHaveChanged();
	}
	
	/**
	 * sets the state without updating the variable cache or notifying the spool interceptor
	 * @param secsSpoolingState
	 */
	public void setSECSSpoolingStateWithoutSendingToPLC(SECSSpoolingState secsSpoolingState){
		this.secsSpoolingState = secsSpoolingState;
	}

	// --- MBean 
	@Override
	public SpoolingStatus getSpoolingStatus() {
		// A new SpoolingStatus is built on every call from this handler's state and the
		// interceptor's limits, counters and times.
		SpoolingStatus result = new SpoolingStatus();
		result.setSECSSpoolingState(getSECSSpoolingState());
		result.setEnableSpooling(spoolInterceptor.isEnableSpooling());
		result.setMaxSpoolMessages(spoolInterceptor.getMaxSpoolMessages());
		result.setMaxSpoolTransmit(spoolInterceptor.getMaxSpoolTransmit());
		result.setOverwriteSpool(spoolInterceptor.isOverWriteSpool());
		result.setSpoolCountActual(spoolInterceptor.getSpoolCountActual());
		result.setSpoolCountTotal(spoolInterceptor.getSpoolCountTotal());
		result.setSpoolFullTime(spoolInterceptor.getSpoolFullTime());
		result.setSpoolStartTime(spoolInterceptor.getSpoolStartTime());
		return result;
	}
	
	@Override
	public void setSpoolingEnabled(boolean enable) {		
		// Writes EnableSpooling through the variable cache, as handleDCPMessageP3M3 does, but
		// without its unchanged-value check.
		variableCache.updateParameter(variableCache.getParameter(SECSReservedVariableNames.EnableSpooling.toString()).getParameterID(), enable);		
	}
	
	@Override
	public void onSpoolingStatusChanged() {
		// Called by the interceptor as its listener; each call emits one notification carrying a
		// freshly built status.
		sendNotification(SpoolingHandlerNotifications.onSpoolingStatusChanged, getSpoolingStatus());
	}

	@Override
	public void setOverwriteSpool(boolean overwriteSpool) {
		// Like setSpoolingEnabled, this only writes the cache variable.
		variableCache.updateParameter(variableCache.getParameter(SECSReservedVariableNames.OverWriteSpool.toString()).getParameterID(), overwriteSpool);
	}
}
