/*
 * Routes outgoing SECS primary messages either straight to the MES layer, into a persistent spool
 * store, or nowhere, depending on the SECS control state, the communication state, the equipment's
 * EnableSpooling switch, the host's spooling switch and whether spooling has already started.
 * Spool settings live in a SpoolSettingsEntity, and every setter writes it back to the
 * ISpoolingStore. init must run after construction, because it fetches the state handlers from the
 * channel and loads that entity, and nearly every other method reads one of them. An S6F23 request
 * starts a SendSpoolThread that drains the store to the MES, pausing on each W-bit message until
 * ackReceivedforSF reports the reply. Settings changes are batched by a one-second timer, then
 * pushed to the PLCs as one DCP internal data message and copied into the variable cache.
 */
package de.melletor.eiframe.plc.channel.secs.e30.spooling;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.configuration.secs.SECSGEMConfiguration;
import de.melletor.eiframe.layer.AbstractMessage;
import de.melletor.eiframe.layer.AbstractProtocol;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.cache.VariableCache;
import de.melletor.eiframe.plc.channel.secs.SECSCommunicationState;
import de.melletor.eiframe.plc.channel.secs.SECSControlState;
import de.melletor.eiframe.plc.channel.secs.SECSSpoolingState;
import de.melletor.eiframe.plc.channel.secs.e30.SECSChannel;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedEventNames;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedVariableNames;
import de.melletor.eiframe.plc.channel.secs.e30.handler.CommunicationStateHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.ControlStateHandler;
import de.melletor.eiframe.plc.channel.secs.e30.handler.SpoolingHandler;
import de.melletor.eiframe.plc.channel.secs.e30.spooling.entity.SpoolSettingsEntity;
import de.melletor.eiframe.plc.configuration.channel.ChannelContextParameter;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.configuration.plc.PLCConfiguration;
import de.melletor.eiframe.plc.configuration.plc.PLCConfigurationHelper;
import de.melletor.eiframe.plc.dcp.DCPParameterID;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPBoolVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPByteVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPDWordVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPDateVariable;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.eiframe.session.secslib.SECSLIBMessage;
import de.melletor.eiframe.session.secslib.SECSLIBReplyMessage;
import de.melletor.eiframe.util.timer.ITimerExpiredListener;
import de.melletor.eiframe.util.timer.TimerController;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;

/**
 * Most of the layer methods (connect, send, register, onData and so on) pass straight through to
 * toMesLayer, so this object can stand where the MES layer would, with spooling added only for
 * messages routed through sendPrimary.
 */
public class SpoolInterceptor implements ISpooling,
		ITimerExpiredListener {

	/*
	 * SpoolingSettings (Spool Start, ...) have changed? -> then send new
	 * settings to the PLC as soon as possible
	 */
	private static final String SPOOLING_STATE_UPDATE_TIMER = "SPOOLING_STATE_UPDATE_TIMER";
	/**
	 * Set when the batching timer is started and cleared when it fires, so a burst of changes
	 * starts one timer; volatile because the timer callback clears it while other callers set it.
	 */
	private volatile boolean isSpoolingSettingsHaveChanged = false;
	/**
	 * Used only for SPOOLING_STATE_UPDATE_TIMER; this object is the listener that receives its
	 * expiry.
	 */
	private TimerController timerController = new TimerController();
	
	/**
	 * Layer zum MES
	 */
	private ILayer<IMessage<?>, AbstractMessage<?>> toMesLayer = null;
	
	/**
	 * Layer zur SPS
	 */
	protected Map<String, ILayer<DCPMessage, IMessage<?>>> toPlcLayers;
	/**
	 * Supplies the state handlers in init and raises the SpoolingActivated and SpoolingDeactivated
	 * events.
	 */
	protected SECSChannel secsChannel = null;
	/**
	 * Passed as the first argument of every DCPDataMessage built for the PLCs.
	 */
	protected int protocolAndApplicationVersion;

	protected PLCConfigurationHelper plcConfigurationHelper = null;
	protected PLCConfiguration plcConfiguration = null;
	/**
	 * Source of EnableSpooling, OverWriteSpool, MaxSpoolTransmit and MaxSpoolMessages, and target
	 * of the spool counters and times; the getters cast these values to Boolean or Long, so a
	 * parameter of another type throws ClassCastException and a null value throws
	 * NullPointerException on unboxing.
	 */
	VariableCache variableCache = null;

	private Logger log = Logger.getLogger(getClass());
	/**
	 * Index 0 holds the stream and index 1 the function of the last spooled W-bit message sent;
	 * both are reset to 0 once a reply arrives, whether it matches or not.
	 */
	private long[] lastSendStreamFunction = new long[2];
	/**
	 * True while the spool thread sleeps waiting for a reply; after an interrupt the thread reads
	 * it to tell a matched reply (false) from termination (still true).
	 */
	private volatile boolean waitForSpoolingAck = false;

	/**
	 * Checked only when the link is not communicating and spooling has not started: while false
	 * such messages are dropped instead of starting the spool.
	 */
	private boolean wasConenctedToMesAtleastForOneTime = false;

	/**
	 * Setzt, ob der PLC-Connector mindestens einmal mit dem MES verbunden war.
	 * @param wasConenctedToMesAtleastForOneTime
	 */
	public void setWasConenctedToMesAtleastForOneTime(
			boolean wasConenctedToMesAtleastForOneTime) {
		this.wasConenctedToMesAtleastForOneTime = wasConenctedToMesAtleastForOneTime;

	}
	
	/**
	 * Keeps SpoolFullTime at the moment the store first became full when overwriting is off;
	 * cleared as soon as a spooled message finds the store not full.
	 */
	boolean spoolFullTimeIsSet = false;
	/**
	 * spooling settings entity, to persist all spooling settings in the
	 * spooling store
	 */
	SpoolSettingsEntity sse = null;
	
	
	/**
	 * Default stream-to-function map copied into a new settings entity in init;
	 * proofMsgCanBeSpooled reads the entity's map, not this field. It holds the same List objects
	 * as SupportedStreamFunctionList, so changing a list through one map changes it in the other.
	 */
	private HashMap<Integer, List<Integer>> Spooling_SF_Hashmap = new HashMap<Integer, List<Integer>>();
	/**
	 * Falls back to the JPASpoolingStore singleton when the channel context supplies no store.
	 */
	public ISpoolingStore storeSpoolingDriver = null;
	private HashMap<Integer, List<Integer>> SupportedStreamFunctionList = null;
	private SECSGEMConfiguration secsgemConfiguration = null;
	/**
	 * Null until the first S6F23 with RSDC 0; a later request creates a new instance once the
	 * previous one has stopped running.
	 */
	private SendSpoolThread sendSpoolThread;
	/**
	 * Only stored and returned here; sendSpoolingSettingsToPLC uses its own parameter, not this
	 * field.
	 */
	private String stackName;
	private ControlStateHandler controlStateHandler;
	private CommunicationStateHandler communicationStateHandler;
	private SpoolingHandler spoolingHandler;
	/**
	 * Optional; when set, it is called after each settings push to the PLCs.
	 */
	private ISpoolInterceptorListener spoolInterceptorListener;

	/**
	 * Takes every collaborator from the channel context with unchecked casts; the handlers and the
	 * settings entity stay null until init runs.
	 */
	public SpoolInterceptor(IChannelContext channelContext) {
		this.secsgemConfiguration = (SECSGEMConfiguration) channelContext.getParameter(ChannelContextParameter.secsgemConfiguration);

		this.toMesLayer = (ILayer<IMessage<?>, AbstractMessage<?>>) channelContext.getParameter(ChannelContextParameter.toMesLayer);
		this.toPlcLayers = (Map<String, ILayer<DCPMessage, IMessage<?>>>) channelContext.getParameter(ChannelContextParameter.toPlcLayers);
		this.plcConfiguration = (PLCConfiguration) channelContext.getParameter(ChannelContextParameter.plcConfiguration);
		this.variableCache = (VariableCache) channelContext.getParameter(ChannelContextParameter.variableCache);
		this.storeSpoolingDriver = (ISpoolingStore) channelContext.getParameter(ChannelContextParameter.spoolingStore);
		if(this.storeSpoolingDriver == null) {
			this.storeSpoolingDriver = JPASpoolingStore.getInstance();
		}
		this.secsChannel = (SECSChannel) channelContext.getParameter(ChannelContextParameter.channel);
		// plcConfiguration must be present in the context, or this dereference throws
		// NullPointerException.
		this.protocolAndApplicationVersion = plcConfiguration.getProtocolAndApplicationVersionAsInt();
		this.plcConfigurationHelper = new PLCConfigurationHelper(this.plcConfiguration);
		
		// Builds the default stream/function maps now, so init can seed a newly created settings
		// entity with them.
		SupportedStreamFunctionList();
		
	}

	/**
	 * Reads the persisted flag, so the spool survives restarts as started; throws
	 * NullPointerException if called before init.
	 */
	public boolean isSpoolingStarted() {
		return sse.isSpoolingStarted();
	}

	/**
	 * 
	 * @param SpoolingStarted
	 */
	public void setSpoolingStarted(boolean SpoolingStarted) {
		// Each change is stored right away so the flag survives a restart.
		sse.setSpoolingStarted(SpoolingStarted);
		storeSpoolingDriver.store(sse);
	}

	/**
	 * Fills both maps with the same lists: S2 {17, 25}, S5 {1}, S6 {1, 11}, S9 {1, 3, 5, 7, 9} and
	 * S10 {1}. Stream 1 has no entry, so no S1 message passes proofMsgCanBeSpooled with the
	 * default map.
	 */
	private void SupportedStreamFunctionList() {
		SupportedStreamFunctionList = new HashMap<>();
		List<Integer> fcnListS2 = new ArrayList<Integer>();
		List<Integer> fcnListS5 = new ArrayList<Integer>();
		List<Integer> fcnListS6 = new ArrayList<Integer>();
		List<Integer> fcnListS9 = new ArrayList<Integer>();
		List<Integer> fcnListS10 = new ArrayList<Integer>();

		fcnListS2.clear();
		// add at an index equal to the list's size appends, so each list keeps the order written
		// here.
		fcnListS2.add(0, 0x11); // S2F17 (Date and Time Request)
		fcnListS2.add(1, 0x19); // S2F25 (Loopback Diagnostic Request)
		SupportedStreamFunctionList.put(2, fcnListS2);
		Spooling_SF_Hashmap.put(2, fcnListS2);

		fcnListS5.clear();
		fcnListS5.add(0, 0x01); // S5F1 (Alarm Report Send)
		SupportedStreamFunctionList.put(5, fcnListS5);
		Spooling_SF_Hashmap.put(5, fcnListS5);

		fcnListS6.clear();
		fcnListS6.add(0, 0x01); // S6F01 (Trace Data Send)
		fcnListS6.add(1, 0x0B); // S6F11 (Event Report Send)
		SupportedStreamFunctionList.put(6, fcnListS6);
		Spooling_SF_Hashmap.put(6, fcnListS6);

		fcnListS9.clear();
		fcnListS9.add(0, 0x01); // S9F01 (Unrecognized Device ID)

		fcnListS9.add(1, 0x03); // S9F03 (Unrecognized Stream Type (SType))
		fcnListS9.add(2, 0x05); // S9F05 (Unrecognized Function Type) - (SFCN)
		fcnListS9.add(3, 0x07); // S9F07 (Illegal Data) - (SDN)

		fcnListS9.add(4, 0x09); // S9F09 (Transaction Timer Timeout)
		SupportedStreamFunctionList.put(9, fcnListS9);
		Spooling_SF_Hashmap.put(9, fcnListS9);

		fcnListS10.clear();
		fcnListS10.add(0, 0x01); // S10F01 (Terminal Request)
		SupportedStreamFunctionList.put(10, fcnListS10);
		Spooling_SF_Hashmap.put(10, fcnListS10);

	}

	// TODO: rename to sendPrimaryMessage/createAndSendPrimaryMessage!?
	/**
	 * 
	 * Nachricht wird entweder zum Mes oder Spool gesendet
	 */
	public void sendPrimary(SECS2Message secs2Msg) {
		// Builds a name such as "S1F13" for stream 1, function 13. Traces: S6F11 while
		// HOST_OFFLINE is dropped with a warning; S1F13 goes directly to the MES in any control
		// state; an S9 message passes the control-state check and then follows the
		// communication-state path like any other message.
		String sf = "S" + secs2Msg.getStream() + "F" + secs2Msg.getFunction();
/*		check the statuses:
		if(ControlState==(ATTEMPT_ONLINE || EQUIPMENT_OFFLINE || HOST_OFFLINE)) 
		{ 
			handle message only in case sf=S1F13/S1F1 or s9, otherwise discard it
		} 
*/

		if ((controlStateHandler.getSECSControlState() == SECSControlState.ATTEMPT_ONLINE ||
			 controlStateHandler.getSECSControlState() == SECSControlState.EQUIPMENT_OFFLINE ||
			 controlStateHandler.getSECSControlState() == SECSControlState.HOST_OFFLINE) &&
			!(sf.equalsIgnoreCase("S1F13") || sf.equalsIgnoreCase("S1F1") || secs2Msg.getStream() == 9)) 
		{
				// Do nothing
				log.warn(secs2Msg.getSFString() +
						 " could neither be sent to MES nor spooled: SECS control state is "
						 + controlStateHandler.getSECSControlState());
		
		} else {
			// send equipment online (establish communication) request or
			// are you there request
			if (sf.equalsIgnoreCase("S1F13") || sf.equalsIgnoreCase("S1F1"))
			{
				// S1F13 and S1F1 skip both the communication state and spooling, because they are
				// what establishes communication with the host.
				toMesLayer.send(new SECSLIBMessage(secs2Msg));
	
			} else {
				
				// While communicating, messages still go to the spool as long as spooling is
				// started, which lasts until the spool thread empties the store or the spool is
				// purged.
				if (communicationStateHandler.getSECSCommunicationState() == SECSCommunicationState.COMMUNICATING) 
				{
					// Messages that are not spooled here are sent directly to the MES.
					if(isEnableSpooling() && isHostEnableSpooling()&& isSpoolingStarted()) 
					{
						sendMessageToSpool(secs2Msg);
	
					} else {
						toMesLayer.send(new SECSLIBMessage(secs2Msg));
					}
				}	
					// not communicating: store message in spool
					else {
								// Not communicating: the three guards below each drop the message
								// and return, in order the equipment switch, the host switch, and
								// then "not started and never connected".
								if(!isEnableSpooling()) 
								{
									log.info("Message will not be send, because EnableSpooling=false and CommunicationState="
											+ communicationStateHandler
													.getSECSCommunicationState()
											+ " Message: " + secs2Msg);
									// Don't send message to MES if spooling is disabled
									return;
								}
	
								if (!isHostEnableSpooling()) 
								{
									log.info("Message will not be send, because spooling has been turned off with S2F43 for all streams and functions. Message: "
											+ secs2Msg);
									// Don't send message to MES if the host disabled spooling
									return;
								}

								if (!isSpoolingStarted()) 
								{
		
									// Before the first MES connection nothing is spooled; after
									// it, an unstarted spool is started by activateSpooling inside
									// sendMessageToSpool.
									if(!wasConenctedToMesAtleastForOneTime) 
									{
										
										log.info("Message will not be send, because spooling state is "
																+ SECSSpoolingState.getSECSSpoolingState(sse.getSpoolingState())
																+ " and PLC-Connector wasn't connected to the MES at least once. Message: " + secs2Msg);
										return;
									}
								}
								sendMessageToSpool(secs2Msg);
								
							}
						}
		}
	}

	/**
	 * Checks the stream/function filter, starts spooling if needed, updates the total counter,
	 * stores the message, then re-evaluates fullness and schedules a PLC update.
	 */
	private void sendMessageToSpool(SECS2Message secs2Msg) 
	{
		if (proofMsgCanBeSpooled(secs2Msg)) {
			activateSpooling();

			// The value written is the store's total before this message is added; the next
			// timer-driven refresh in updateVariablesCacheSpooling overwrites it from the store.
			variableCache.updateParameter(
								variableCache.getParameter(SECSReservedVariableNames.SpoolCountTotal.toString()).getParameterID(),
								Long.valueOf((storeSpoolingDriver.getSpoolCountTotal())));
			storeSpoolingDriver.storeMsg(secs2Msg);

			// Fullness is checked after storing. The state changes to SPOOL_FULL only when no
			// spool output is running; with overwrite on, SpoolFullTime moves to the time of each
			// message stored while full, and with it off, only the first one sets it.
			if (storeSpoolingDriver.isDBFull()) {
				if (sendSpoolThread == null ||
						(sendSpoolThread != null && !sendSpoolThread.isRunning())) {
					spoolingHandler.setSECSSpoolingState(SECSSpoolingState.NO_SPOOL_OUTPUT_AND_SPOOL_FULL);					
				}
				if (isOverWriteSpool()) {
					setSpoolFullTime(new Date());;
				} else if (!spoolFullTimeIsSet) {
					setSpoolFullTime(new Date());;
					spoolFullTimeIsSet = true;
				}
			} else {
				// Lets the next fill after space was freed record a new full time.
				spoolFullTimeIsSet = false;
			}

			// ...have changed? -> then send new settings to the PLC as soon as possible
			spoolingSettingsHaveChanged();

		} else {
			// Reached only when the stream/function filter rejects the message.
			log.warn(secs2Msg.getSFString() +
					" could neither be sento to MES nor spooled: Message is discarded. connectedToMES="
					+ toMesLayer.isConnected() 
					+ ", SECS communication state:" + communicationStateHandler.getSECSCommunicationState() 
					+ ", isSpoolStared=" + isSpoolingStarted()
					+ ", isEnableSpooling=" + isEnableSpooling()
					+ ", isHostEnableSpooling=" + isHostEnableSpooling());
		}
	}

	/**
	 * Maps isWaitingReply to W-bit 1 or 0 and routes the message like any other primary.
	 */
	public void sendPrimary(int stream, int function, DataItem item,
			boolean isWaitingReply) {
		SECS2Message secs2Msg = new SECS2Message(stream, function, item,
				(isWaitingReply ? 1 : 0));
		sendPrimary(secs2Msg);
	}

	/**
	 * Uses the entity's map, which the host can replace through setSpooling_SF_Hashmap. With the
	 * default map S6F11 passes because key 6 lists 11, while S1F3 fails because there is no key 1,
	 * and it is logged.
	 */
	public boolean proofMsgCanBeSpooled(SECS2Message secs2Msg) {
		if (getSpooling_SF_Hashmap().containsKey(secs2Msg.getStream())) {
			if (getSpooling_SF_Hashmap().get(secs2Msg.getStream()).contains(
					secs2Msg.getFunction())) {
				return true;
			}
		}
		log.info("Message will not be spooled because spooling is not enabled for S"
				+ secs2Msg.getStream() + ",F" + secs2Msg.getFunction());
		return false;
	}

	public Date getSpoolFullTime() {
		return sse.getSpoolFullTime();
	}

	public Date getSpoolStartTime() {
		return sse.getSpoolStartTime();
	}

	/**
	 * Returns the entity's live map; throws NullPointerException before init.
	 */
	public HashMap<Integer, List<Integer>> getSpooling_SF_Hashmap() {
		return sse.getSpooling_SF_Hashmap();
	}

	/**
	 * Update SpoolCountTotal without sending the new state to the PLC!
	 * 
	 * @param SpoolCountTotal
	 */
	public void setSpoolCountTotalWithoutSendingNewStateToPLC(
			long SpoolCountTotal) {
		// Writes only the cache and schedules no push; updateVariablesCacheSpooling later
		// overwrites this value with the store's own total.
		variableCache.updateParameter(
				variableCache.getParameter(
						SECSReservedVariableNames.SpoolCountTotal.toString())
						.getParameterID(), Long.valueOf(SpoolCountTotal));

		// Don't update PLC
	}

	/**
	 * Each time setter stores the entity and schedules a PLC update, since both times are part of
	 * the DCP settings message.
	 */
	public void setSpoolFullTime(Date spoolFullTime) {
		sse.setSpoolFullTime(spoolFullTime);
		storeSpoolingDriver.store(sse);
		spoolingSettingsHaveChanged();
	}

	public void setSpoolStartTime(Date spoolStartTime) {
		sse.setSpoolStartTime(spoolStartTime);
		storeSpoolingDriver.store(sse);
		spoolingSettingsHaveChanged();
	}

	/**
	 * Updates the entity, the store and the field; no PLC update is scheduled because the map is
	 * not part of the DCP message.
	 */
	public void setSpooling_SF_Hashmap(
			HashMap<Integer, List<Integer>> Spooling_SF_Hashmap) {
		sse.setSpooling_SF_Hashmap(Spooling_SF_Hashmap);
		storeSpoolingDriver.store(sse);
		this.Spooling_SF_Hashmap = Spooling_SF_Hashmap;
	}

	/**
	 * Answers S6F23 with an RSDA byte: 1 if output is already running, 2 if the store is empty, 0
	 * otherwise. The reply goes out before any action, then RSDC 0 starts output and RSDC 1
	 * purges. Any other RSDC still gets RSDA 0 and nothing else happens. A data item that is not
	 * E5U1 throws ClassCastException.
	 */
	public void sendSpool(SECS2Message message) {
		if (sendSpoolThread != null &&
				sendSpoolThread.isRunning()) {
			log.info("Received S6F23 twice");

			// SPOOL PREVIOUSLY REQUESTED
			byte RSDA = 1;
			sendReply(new E5Binary(new byte[] { RSDA }), message);
		} else {
			E5U1 rsdcItem = (E5U1) message.getDataItem(); 
			int RSDC = (int) rsdcItem.longValue();
			if (storeSpoolingDriver.isDBEmpty()) { // SPOOL HAS NO MESSAGES
				byte RSDA = 2; 
				sendReply(new E5Binary(new byte[] { RSDA }), message);
			} else {
				byte RSDA = 0; 
				sendReply(new E5Binary(new byte[] { RSDA }), message);
				if(RSDC == 0) { // S6F23 (Send Spooled Data): SEND SPOOL 

					// The constructor starts the thread, so creating it begins output.
					sendSpoolThread = new SendSpoolThread();

				} else if (RSDC == 1) { // S6F23 (Send Spooled Data): PURGE SPOOL

					// update spooling state
					if (storeSpoolingDriver.isDBFull()) {
						// This PURGE state lasts only until resetSpoolSettingsAndPurgeDB sets
						// SPOOL_INACTIVE.
						spoolingHandler.setSECSSpoolingState(SECSSpoolingState.PURGE_SPOOL_AND_SPOOL_FULL);
					} else {
						spoolingHandler.setSECSSpoolingState(SECSSpoolingState.PURGE_SPOOL_AND_SPOOL_NOT_FULL);	
					}
	
					resetSpoolSettingsAndPurgeDB();
	
					// ...have changed? -> then send new settings to the
					// PLC as soon as possible
					spoolingSettingsHaveChanged();
	
				}
			}
		}
	}

	public boolean isHostEnableSpooling() {
		return sse.isHostEnableSpooling();
	}

	/**
	 * Disabling sets SPOOL_INACTIVE but leaves the started flag and any stored messages untouched.
	 */
	public void setHostEnableSpooling(boolean HostEnableSpooling) {
		sse.setHostEnableSpooling(HostEnableSpooling);
		storeSpoolingDriver.store(sse);
		if (!HostEnableSpooling) {
			spoolingHandler.setSECSSpoolingState(SECSSpoolingState.SPOOL_INACTIVE);
		}
	}

	public HashMap<Integer, List<Integer>> getSupportedStreamFunctionList() {
		return SupportedStreamFunctionList;
	}

	public void respondOnS2F43(SECS2Message message) 
	{
		// S2F44Creator receives this interceptor and the request; the reply is sent before the
		// host flag is read, so the log reflects the entity as it is after the creator ran.
		sendReply(S2F44Creator.create(this, message), message);
		if (!sse.isHostEnableSpooling()) {
			log.info("Sooling is turned of for all streams and functions");
		}
	}


	/**
	 * Handles the acknowledge for the last spooled message sent to the MES.
	 */
	public void ackReceivedforSF(SECS2Message message) {
		// Acknowledgements are ignored unless spooling is started. A reply matches when its
		// function is one above the stored one, so S6F12 matches a stored S6F11. After a mismatch
		// the pair is zeroed but waitForSpoolingAck stays true, so any later reply also mismatches
		// and the spool thread waits until its timeout.
		if (isSpoolingStarted()) {
			log.debug("Received " + message);
			if (waitForSpoolingAck) {
				log.debug("Received ack for S" + message.getStream() + " F"
						+ message.getFunction());
				if ((lastSendStreamFunction[0] == message.getStream())
						&& (lastSendStreamFunction[1] == message.getFunction() - 1)) {
					waitForSpoolingAck = false;
					lastSendStreamFunction[0] = 0;
					lastSendStreamFunction[1] = 0;
					// waitForSpoolingAck is cleared before the interrupt, so the woken thread
					// treats it as a reply and deletes the message.
					sendSpoolThread.thread.interrupt();
				} else {
					log.error("Received acknowledge (S" + message.getStream()
							+ "F" + (message.getFunction() - 1)
							+ ") does not match with the foregoing sended message (S"
							+ lastSendStreamFunction[0] + "F"
							+ lastSendStreamFunction[1] + ")");
					lastSendStreamFunction[0] = 0;
					lastSendStreamFunction[1] = 0;
				}
			} else {
				log.warn("Received ACK, but not waiting for it");
			}
		}
	}

	/**
	 * Worker thread for sending the spool.
	 */
	class SendSpoolThread implements Runnable {
		
		/**
		 * Counts messages deleted by this instance; compared with MaxSpoolTransmit.
		 */
		long msgSendCounter = 0l;
		/**
		 * Milliseconds terminate waits for the thread to die.
		 */
		private static final long MAX_JOIN_WAIT = 5000;
		/** waiting time for the reply to a spooled message (SEMI E37 default T3) */
		private static final long ACK_TIMEOUT = 45000;
		private Thread thread = null;
		private volatile boolean running = false;

		/**
		 * Creates and starts the thread at once, so no separate start call is needed.
		 */
		public SendSpoolThread() {
			thread = new Thread(this, "SendSpoolThread");
			start();
		}

		/**
		 * running is set before Thread.start, so isRunning is true as soon as the constructor
		 * returns; a second call throws IllegalThreadStateException from Thread.start.
		 */
		public synchronized void start() throws IllegalThreadStateException {
			running = true;
			thread.start();
		}

		/**
		 * Clears running and interrupts; a sleeping thread finds waitForSpoolingAck still true and
		 * breaks. Returns whether the thread died within MAX_JOIN_WAIT.
		 */
		public synchronized boolean terminate() {
			boolean result = false;
			running = false;
			thread.interrupt();
			try {
				thread.join(MAX_JOIN_WAIT);
				result = !thread.isAlive();
			} catch (InterruptedException e) {
				log.error("terminating thread has been interrupted");
			}
			
			return result;
		}
		
		public boolean isRunning() {
			return running;
		}

		/**
		 * Sends the spool oldest first, at most MaxSpoolTransmit messages (0 = all), while
		 * communicating. A message with W-bit is deleted from the spool only after its reply
		 * (ackReceivedforSF interrupts the wait); without reply within ACK_TIMEOUT the output stops
		 * and the message stays spooled. An emptied spool ends spooling.
		 */
		public void run() 
		{
			spoolingHandler.setSECSSpoolingState(storeSpoolingDriver.isDBFull() ? SECSSpoolingState.TRANSMIT_SPOOL_AND_SPOOL_FULL : SECSSpoolingState.TRANSMIT_SPOOL_AND_SPOOL_NOT_FULL);
			// Read once, so changing MaxSpoolTransmit during output affects only the next run; 0
			// means no limit.
			long maxSpoolTransmit = getMaxSpoolTransmit();
			SECS2Message secs2Msg;
			// getMsg is evaluated last, so no message is fetched once another condition fails.
			// Example: MaxSpoolTransmit 3 with 10 stored sends 3, leaves 7, and ends in a
			// NO_SPOOL_OUTPUT state.
			while (running && (maxSpoolTransmit == 0 || msgSendCounter < maxSpoolTransmit)
					&& communicationStateHandler.getSECSCommunicationState() == SECSCommunicationState.COMMUNICATING
					&& (secs2Msg = storeSpoolingDriver.getMsg()) != null) {
				if (secs2Msg.isWBit()) {
					// Set before sending, so a fast reply already finds waitForSpoolingAck true.
					lastSendStreamFunction[0] = secs2Msg.getStream();
					lastSendStreamFunction[1] = secs2Msg.getFunction();
					waitForSpoolingAck = true;
				}
				toMesLayer.send(new SECSLIBMessage(secs2Msg));
				if (secs2Msg.isWBit()) {
					try {
						// sleep returns normally only after the full timeout, and the break leaves
						// the message in the store.
						Thread.sleep(ACK_TIMEOUT);
						log.warn("No reply to spooled " + secs2Msg.getSFString() + ", spool output stopped");
						break;
					} catch (InterruptedException e) {
						if (waitForSpoolingAck) {
							break; // terminated
						}
					}
				}
				// A message without W-bit is deleted right after sending.
				storeSpoolingDriver.deleteLastMessage();
				msgSendCounter++;
			}
			// Clears any pending wait so late replies are only logged.
			waitForSpoolingAck = false;
			running = false;
			log.info("Spool output ended: " + msgSendCounter + " messages sent");
			// An empty store ends spooling and raises SpoolingDeactivated; otherwise the state
			// falls back to no output, full or not full.
			if (storeSpoolingDriver.isDBEmpty()) {
				setSpoolingStarted(false);
				spoolingHandler.setSECSSpoolingState(SECSSpoolingState.SPOOL_INACTIVE);
				secsChannel.createUpcomingEvent(SECSReservedEventNames.SpoolingDeactivated);
			} else {
				spoolingHandler.setSECSSpoolingState(storeSpoolingDriver.isDBFull() ? SECSSpoolingState.NO_SPOOL_OUTPUT_AND_SPOOL_FULL : SECSSpoolingState.NO_SPOOL_OUTPUT_AND_SPOOL_NOT_FULL);
			}
		}
	}

	// =========================================================================================================================================

	public void init() {
		// Must run before sendPrimary, sendSpool or any accessor that reads the entity or a
		// handler.
		this.controlStateHandler = (ControlStateHandler) secsChannel
				.getHandler(ControlStateHandler.class);
		this.communicationStateHandler = (CommunicationStateHandler) secsChannel
				.getHandler(CommunicationStateHandler.class);
		this.spoolingHandler = (SpoolingHandler) secsChannel
				.getHandler(SpoolingHandler.class);
		// restore the spool settings entity from the store
		this.sse = storeSpoolingDriver.getSpoolSettingsEntity();

		/*
		 * no spooling settings found in the store?! then create a default
		 * spooling settings entry
		 */
		if (this.sse == null) {
			// Defaults for a first start: host spooling enabled, spooling not started, both times
			// now.
			this.sse = new SpoolSettingsEntity();
			this.sse.setSpoolFullTime(new Date());
			this.sse.setSpoolStartTime(new Date());
			this.sse.setSpooling_SF_Hashmap(Spooling_SF_Hashmap);
			this.sse.setSpoolingStarted(false);
			this.sse.setHostEnableSpooling(true);
		}
		// force spooling settings...
		this.storeSpoolingDriver.setOverWriteSpool(isOverWriteSpool());
		// Pushes the cache limits into the store before first use, then stores the entity, which
		// also persists a newly created one.
		this.storeSpoolingDriver.setMaxSpoolMessages(getMaxSpoolMessages());
		this.storeSpoolingDriver.store(sse);
		log.info("SpoolingInterceptor initialized: " + sse);

		/*
		 * check whether the spool is full or inactive
		 */

		if (sse.isSpoolingStarted() && isEnableSpooling() && sse.isHostEnableSpooling()) {
			if (storeSpoolingDriver.isDBFull()) {
				// States are set without a PLC push here; a restart never restores a TRANSMIT
				// state, so interrupted output comes back as NO_SPOOL_OUTPUT.
				spoolingHandler.setSECSSpoolingStateWithoutSendingToPLC(SECSSpoolingState.NO_SPOOL_OUTPUT_AND_SPOOL_FULL);				
			} else {
				spoolingHandler.setSECSSpoolingStateWithoutSendingToPLC(SECSSpoolingState.NO_SPOOL_OUTPUT_AND_SPOOL_NOT_FULL);				
			}
		} else {
			spoolingHandler.setSECSSpoolingStateWithoutSendingToPLC(SECSSpoolingState.SPOOL_INACTIVE);				
		}

	}

	public void disconnect() {
		try {

			this.toMesLayer.disconnect();

		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers still see the interruption.
			Thread.currentThread().interrupt();
			log.warn("Disconnect failed!");
		}
	}

	@Override
	public boolean isConnected() {
		return toMesLayer.isConnected();
	}

	public ILayer<?, ?> addWorkflowListener(IEIListener<IMessage<?>> listener, String subject) 
	{
		return toMesLayer.addWorkflowListener(listener, subject);
	}

	public ILayer<IMessage<?>, IMessage<?>> register(
			ILayer<IMessage<?>, IMessage<?>> upperLayer) {
		return toMesLayer.register(upperLayer);
	}

	public void registerLowerLayer(
			ILayer<AbstractMessage<?>, IMessage<?>> lowerLayer) {
		this.toMesLayer.registerLowerLayer(lowerLayer);
	}

	public ILayer<?, ?> removeWorkflowListener(
			IEIListener<IMessage<?>> listener, String subject) {
		return toMesLayer.removeWorkflowListener(listener, subject);
	}

	/**
	 * Send a message to the MES.
	 */
	public int send(IMessage<?> messageToSend) {
		// Bypasses spooling entirely and returns 0 whatever the layer did.
		this.toMesLayer.send(messageToSend);
		return 0;
	}

	/**
	 * Also bypasses spooling.
	 */
	public void send(IMessage<?> messageToSend, Object transactionID, long timeOut, String transactionName) {
		this.toMesLayer.send(messageToSend, transactionID, timeOut, transactionName);		
	}
	
	@Override
	public ILayer<IMessage<?>, IMessage<?>> unregister(
			ILayer<IMessage<?>, IMessage<?>> upperLayer) {

		return this.toMesLayer.unregister(upperLayer);
	}

	public String getReceiverName() {

		return this.toMesLayer.getReceiverName();
	}

	/**
	 * Forward a received message to the MES layer.
	 */
	public void onData(ILayer fromDevice, String subject,
			AbstractMessage<?> receivedMessage) {
		this.toMesLayer.onData(fromDevice, subject, receivedMessage);
	}

	public void onConnected(ILayer<AbstractMessage<?>, IMessage<?>> layer) {
	}

	public void onDisconnected(ILayer<AbstractMessage<?>, IMessage<?>> layer) {
	}

	/**
	 * Connect to the MES.
	 * 
	 */
	public void connect() throws InterruptedException {
		this.toMesLayer.connect();
	}

	/*
	 * 
	 * 
	 * -------------------------------------------------------------- HELPERS
	 * ------------------------------------------------------------------
	 */

	public void sendReply(DataItem item, SECS2Message primarySecs2Msg) {
		// The secondary uses function + 1 and the primary's transaction id, so an S6F23 request is
		// answered as S6F24.
		toMesLayer.send(new SECSLIBReplyMessage(primarySecs2Msg.getStream(),
				primarySecs2Msg.getFunction() + 1, item, primarySecs2Msg
						.getTransactionId()));
	}

	public void sendReply(int stream, int function, DataItem secondary,
			int transactionId) {
		// Takes the primary's function and adds 1 itself, like the overload above.
		toMesLayer.send(new SECSLIBReplyMessage(stream, function + 1,
				secondary, transactionId));
	}
	
	// ===========================================================================
	// SIMPLE ACCESSORS FOR BOTH THE MES AND PLC COMMUNICATIONS
	// ===========================================================================

	/**
	 * Do not spool messages, if enableSpooling is not activated.
	 * 
	 * @return <b>true</b> if spooling is enabled or <b>false</b>
	 */
	public boolean isEnableSpooling() {
		// The parameter must exist in the cache, or getParameter's result is dereferenced as null.
		return (Boolean) variableCache.getParameter(SECSReservedVariableNames.EnableSpooling.toString()).getParameterValue();
	}

	public boolean isOverWriteSpool() {
		return (Boolean) variableCache.getParameter(SECSReservedVariableNames.OverWriteSpool.toString()).getParameterValue();
	}

	public long getMaxSpoolTransmit() {
		return (Long) variableCache.getParameter(SECSReservedVariableNames.MaxSpoolTransmit.toString()).getParameterValue();
	}

	/**
	 * @return the configured maximum number of spooled messages
	 */
	public long getMaxSpoolMessages() {
		return (Long) variableCache.getParameter(SECSReservedVariableNames.MaxSpoolMessages.toString()).getParameterValue();
	}

	// ===========================================================================
	// VARIABLE CACHE CALLBACK:
	// ===========================================================================

	public void onEcChanged(VariableCache variableCache, Parameter parameter) {

		// Each of the four reserved names handled below updates what depends on it and marks a
		// change; MaxSpoolTransmit is only marked, because the spool thread reads it at the start
		// of its next run.
		boolean sthHasChanged = false;

		// spooling parameters have changed?

		if (parameter.getParameterName().equals(
				SECSReservedVariableNames.OverWriteSpool.toString())) {
			// Variables.OVER_WRITE_SPOOL
			storeSpoolingDriver.setOverWriteSpool(isOverWriteSpool());
			sthHasChanged = true;
		}
		if (parameter.getParameterName().equals(
				SECSReservedVariableNames.MaxSpoolMessages.toString())) {
			// MAX_SPOOL_MESSAGES
			storeSpoolingDriver.setMaxSpoolMessages(getMaxSpoolMessages());
			sthHasChanged = true;
			
			// Fullness is re-evaluated against the new limit; the state is updated while spooling
			// is started and no spool output is running.
			if (isSpoolingStarted() && (sendSpoolThread == null || !sendSpoolThread.isRunning())) {
				if (storeSpoolingDriver.isDBFull()) {
					spoolingHandler.setSECSSpoolingState(SECSSpoolingState.NO_SPOOL_OUTPUT_AND_SPOOL_FULL);
					// Sets the time on the entity without storing it; it reaches the store with
					// the next store(sse) call.
					sse.setSpoolFullTime(new Date());
				} else {
					spoolingHandler.setSECSSpoolingState(SECSSpoolingState.NO_SPOOL_OUTPUT_AND_SPOOL_NOT_FULL);
				}
			}
		}
		if (parameter.getParameterName().equals(
				SECSReservedVariableNames.MaxSpoolTransmit.toString())) {
			// MAX_SPOOL_TRANSMIT
			sthHasChanged = true;
		}
		if (parameter.getParameterName().equals(
				SECSReservedVariableNames.EnableSpooling.toString())) {
			// ENABLE_SPOOLING
			if (!isEnableSpooling() && isSpoolingStarted()) {
				// by setting EnableSpooling=false and clearing the database
				// all the entries in the database will be lost.
				log.info("Spooling disabled. Purging the complete database");
				// Disabling EnableSpooling while started loses every stored message.
				resetSpoolSettingsAndPurgeDB();
			}
			
			sthHasChanged = true;
		}

		// Other parameters schedule no PLC update.
		if (sthHasChanged) {
			// only reload the PLC with the new settings when they have changed
			spoolingSettingsHaveChanged();
		}
	}

	/**
	 * (SPOOL START) Starts spooling if it is not started yet and spooling is
	 * enabled by the equipment and the host.
	 */

	public void activateSpooling() {
		// force spool settings before...
		storeSpoolingDriver.setMaxSpoolMessages(getMaxSpoolMessages());
		// Limits are pushed to the store on every call; the start branch runs only once per
		// spooling period because it requires not started.
		storeSpoolingDriver.setOverWriteSpool(isOverWriteSpool());
		if (!isSpoolingStarted() && isHostEnableSpooling()
				&& isEnableSpooling()) 
		{
			// update and store spooling settings
			setSpoolingStarted(true);
			log.info("Spooling activated");
			// setSpoolingStarted and setSpoolStartTime each store the entity separately.
			setSpoolStartTime(new Date());
			if (storeSpoolingDriver.isDBFull()) {
				spoolingHandler.setSECSSpoolingState(SECSSpoolingState.NO_SPOOL_OUTPUT_AND_SPOOL_FULL);
			} else {
				spoolingHandler.setSECSSpoolingState(SECSSpoolingState.NO_SPOOL_OUTPUT_AND_SPOOL_NOT_FULL);
			}

			secsChannel.createUpcomingEvent(SECSReservedEventNames.SpoolingActivated);
		}
		
	}

	/**
	 * Purge the spool and reset its settings to its intial settings.
	 */
	public void resetSpoolSettingsAndPurgeDB() {
		// Called for an S6F23 purge and when EnableSpooling is turned off. The store is purged
		// first, then both times are set to one instant and the entity is stored, the flag is
		// cleared, the state becomes SPOOL_INACTIVE and SpoolingDeactivated is raised.
		log.info("Spooling disabled. Purging the complete database");
		// first...purge the db ...then reset all entity values and store to the
		// db
		storeSpoolingDriver.purgeDB();
		Date date = new Date();
		sse.setSpoolFullTime(date);
		sse.setSpoolStartTime(date);
		storeSpoolingDriver.store(sse);
		setSpoolingStarted(false);
		spoolingHandler.setSECSSpoolingState(SECSSpoolingState.SPOOL_INACTIVE);

		secsChannel.createUpcomingEvent(SECSReservedEventNames.SpoolingDeactivated);

	}

	public void sendSpoolingSettingsToPLC() {
		// null selects every PLC, and the message goes out only if all of them are connected.
		sendSpoolingSettingsToPLC(null);
	}

	/**
	 * Returns true for an empty map; stops at the first disconnected layer.
	 */
	boolean isConnectedToAllPLCs() {
		boolean result = true;
		
		for (Iterator<Entry<String, ILayer<DCPMessage, IMessage<?>>>> iterator = toPlcLayers
				.entrySet().iterator(); iterator.hasNext();) 
		{
			Entry<String, ILayer<DCPMessage, IMessage<?>>> entry = iterator.next();
			ILayer<DCPMessage, IMessage<?>> toPlcLayer = entry.getValue();
			if (!toPlcLayer.isConnected()) 
			{
				result = false;
				break;
			}
		}
		return result;
	}

	protected void sendToAllPLCs(DCPDataMessage message) 
	{
		for (Iterator<Entry<String, ILayer<DCPMessage, IMessage<?>>>> iterator = toPlcLayers
				.entrySet().iterator(); iterator.hasNext();) 
		{
			Entry<String, ILayer<DCPMessage, IMessage<?>>> entry = iterator.next();
			ILayer<DCPMessage, IMessage<?>> toPlcLayer = entry.getValue();
			toPlcLayer.send(message);
		}
	}

	protected void sendToPLC(DCPDataMessage message, String stackName) 
	{
		ILayer<DCPMessage, IMessage<?>> toPlcLayer = toPlcLayers
				.get(stackName);
		if (toPlcLayer == null) 
		{
			// Nothing is sent when the name is not in toPlcLayers.
			log.fatal("PLCLayer with name " + stackName + " not found! WTF?");
		} else {
			toPlcLayer.send(message);
		}
	}

	/**
	 * Creates a new DCPDataMessage (ID:3, Internal data) with the actual
	 * spooling settings and sends this message to the PLC
	 */
	public void sendSpoolingSettingsToPLC(String stackName) 
	{
		// The spooling state is sent as the enum's ordinal, so reordering SECSSpoolingState
		// changes the values the PLC receives.
		List<DCPVariable<?>> variables = new ArrayList<DCPVariable<?>>();

		variables.add(new DCPByteVariable(DCPParameterID.DCP_SPOOLING_STATE
				.getParameterID(), (short)spoolingHandler.getSECSSpoolingState().ordinal()));
		variables.add(new DCPBoolVariable(
				DCPParameterID.DCP_ENABLE_SPOOLING.getParameterID(), isEnableSpooling()));
		variables.add(new DCPBoolVariable(
				DCPParameterID.DCP_OVER_WRITE_SPOOL.getParameterID(), isOverWriteSpool()));
		variables.add(new DCPDWordVariable(
				DCPParameterID.DCP_MAX_SPOOL_MESSAGES.getParameterID(),
				getMaxSpoolMessages()));
		variables.add(new DCPDWordVariable(
				DCPParameterID.DCP_MAX_SPOOL_TRANSMIT.getParameterID(),
				getMaxSpoolTransmit()));
		variables.add(new DCPDWordVariable(
				DCPParameterID.DCP_SPOOL_COUNT_ACTUAL.getParameterID(),
				getSpoolCountActual()));
		variables.add(new DCPDWordVariable(
				DCPParameterID.DCP_SPOOL_COUNT_TOTAL.getParameterID(),
				getSpoolCountTotal()));
		variables.add(new DCPDateVariable(
				DCPParameterID.DCP_SPOOL_START_TIME.getParameterID(),
				getSpoolStartTime()));
		variables.add(new DCPDateVariable(
				DCPParameterID.DCP_SPOOL_FULL_TIME.getParameterID(),
				getSpoolFullTime()));


		// Sent as package Internal with id 3.
		DCPDataMessage settings = new DCPDataMessage(
				this.protocolAndApplicationVersion, DCPPackageID.Internal,
				3L,
				variables);
		// If any PLC is disconnected nothing is sent, but the listener and the cache are still
		// updated below.
		if (stackName == null) 
		{
			if (isConnectedToAllPLCs()) 
			{
				sendToAllPLCs(settings);
			}
		}
		else 
		{
			sendToPLC(settings, stackName);
		}
		
		if (spoolInterceptorListener != null) 
		{
			spoolInterceptorListener.onSpoolingStatusChanged();
		}
		
		updateVariablesCacheSpooling();
	}


	/**
	 * Schedules sending the spooling settings to all PLCs. This prevents a lot
	 * of change messages to the PLC if many settings are changed in a short
	 * amount of time.
	 */
	public void spoolingSettingsHaveChanged() {
		// The first change starts a 1000 ms timer; changes within that second find the flag set
		// and rely on the same push.
		if (!isSpoolingSettingsHaveChanged) {
			isSpoolingSettingsHaveChanged = true;
			// startTimer
			timerController.start(SPOOLING_STATE_UPDATE_TIMER, 1000, this);
		}
		
	}
	
	/**
	 * Counters come from the store and times from the entity, so the cache matches what was just
	 * sent to the PLCs.
	 */
	private void updateVariablesCacheSpooling() {

		// updating the Variables cache
		Parameter spoolCountActual = variableCache.getParameter(SECSReservedVariableNames.SpoolCountActual.toString());
		long numberOfMessages = this.storeSpoolingDriver.getNumberOfMessages();
		variableCache.updateParameter(spoolCountActual.getParameterID(), numberOfMessages);

		Parameter spoolCountTotal = variableCache.getParameter(SECSReservedVariableNames.SpoolCountTotal.toString());
		long spoolCountTotalValue = this.storeSpoolingDriver.getSpoolCountTotal();
		variableCache.updateParameter(spoolCountTotal.getParameterID(), spoolCountTotalValue);

		Parameter spoolFullTime = variableCache.getParameter(SECSReservedVariableNames.SpoolFullTime.toString());
		variableCache.updateParameter(spoolFullTime.getParameterID(), this.getSpoolFullTime());

		Parameter spoolStartTime = variableCache.getParameter(SECSReservedVariableNames.SpoolStartTime.toString());
		variableCache.updateParameter(spoolStartTime.getParameterID(), this.getSpoolStartTime());
	}

	public void onTimerExpired(String timer, Date expiredDate) {
		// Other timer names are ignored.
		if (timer.equals(SPOOLING_STATE_UPDATE_TIMER)) {
			// The flag is cleared before sending, so a change made during the send starts
			// another timer.
			isSpoolingSettingsHaveChanged = false;
			sendSpoolingSettingsToPLC();
		}
	}

	public String getStackName() {
		return stackName;
	}

	public void setStackName(String stackName) {
		this.stackName = stackName;
	}
	
	/**
	 * Messages currently in the store, as opposed to the running total.
	 */
	public long getSpoolCountActual() {
		
		return storeSpoolingDriver.getNumberOfMessages();
	}

	public long getSpoolCountTotal() {
		
		return storeSpoolingDriver.getSpoolCountTotal();
	}

	public void setListener(ISpoolInterceptorListener spoolInterceptorListener) {
		this.spoolInterceptorListener = spoolInterceptorListener;
	}

	@Override
	public void notifyHandlingFailed(IMessage<?> messageToHandle) {
	}

	@Override
	public AbstractProtocol<DCPMessage, ByteMessage, DCPSessionConfiguration> getProtocol() {
		return null;
	}	
}
