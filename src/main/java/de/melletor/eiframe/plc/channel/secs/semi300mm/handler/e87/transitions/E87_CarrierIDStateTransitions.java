/*
 * Pairs each carrier ID event with the CarrierIDState it leaves and the one it enters. From
 * NO_STATE a carrier can enter any of the other four states; ID_NOT_READ leads to WAITING_FOR_HOST
 * or ID_VERIFICATION_OK, and WAITING_FOR_HOST leads to ID_VERIFICATION_OK or
 * ID_VERIFICATION_FAILED. No constant leaves either verification result. getFrom and getTo return
 * CarrierIDState directly.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierIDState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames.E87_Events_CarrierIDState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateTransition;

/**
 * 
 * possible transitions of CarrierIDState
 * 
 */
public enum E87_CarrierIDStateTransitions implements IReservedSECSNames, IStateTransition {
	NoState2IDNotRead(
			E87_Events_CarrierIDState.NoState2IDNotRead,
			CarrierIDState.NO_STATE, 
			CarrierIDState.ID_NOT_READ), 
	NoState2WaitingForHost(
			E87_Events_CarrierIDState.NoState2WaitingForHost, 
			CarrierIDState.NO_STATE,
			CarrierIDState.WAITING_FOR_HOST), 
	NoState2IDVerificationOk(
			E87_Events_CarrierIDState.NoState2IDVerificationOk, 
			CarrierIDState.NO_STATE,
			CarrierIDState.ID_VERIFICATION_OK), 
	/**
	 * Named NoState2IDVerificationFail while its event constant is NoState2IDVerificationFailed;
	 * getName still yields the event's string, CID_5_NoState2IDVerificationFailed.
	 */
	NoState2IDVerificationFail(
			E87_Events_CarrierIDState.NoState2IDVerificationFailed, 
			CarrierIDState.NO_STATE,
			CarrierIDState.ID_VERIFICATION_FAILED),
	IDNotRead2IDVerificationOk(
			E87_Events_CarrierIDState.IDNotRead2IDVerificationOk, 
			CarrierIDState.ID_NOT_READ,
			CarrierIDState.ID_VERIFICATION_OK),
	IDNotRead2WaitingForHost(
			E87_Events_CarrierIDState.IDNotRead2WaitingForHost, 
			CarrierIDState.ID_NOT_READ,
			CarrierIDState.WAITING_FOR_HOST),
	WaitingForHost2IDVerificationOk(
			E87_Events_CarrierIDState.WaitingForHost2IDVerificationOk, 
			CarrierIDState.WAITING_FOR_HOST,
			CarrierIDState.ID_VERIFICATION_OK), 
	WaitingForHost2IDVerificationFailed(
			E87_Events_CarrierIDState.WaitingForHost2IDVerificationFailed, 
			CarrierIDState.WAITING_FOR_HOST,
			CarrierIDState.ID_VERIFICATION_FAILED);

	private String eventName = null;
	private CarrierIDState from = null;
	private CarrierIDState to = null;

	
	@Override
	public String getName() {
		return eventName;
	}

	@Override
	public CarrierIDState getFrom() {
		return from;
	}

	@Override
	public CarrierIDState getTo() {
		return to;	
	}

	
	E87_CarrierIDStateTransitions(
			IReservedSECSNames event, 
			CarrierIDState from, CarrierIDState to) {
		
		// No null check here, unlike the carrier accessing and slot map enums, so every constant
		// must pass an event or class initialization fails with a NullPointerException.
		this.eventName = event.getName();
		this.from = from;
		this.to = to;
				
	}
}
