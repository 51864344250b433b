/*
 * Pairs each slot map event with the CarrierSlotMapState it leaves and the one it enters. A
 * carrier starts at SLOT_MAP_NOT_READ, then either reaches SLOT_MAP_VERIFICATION_OK directly or
 * passes through WAITING_FOR_HOST, which ends in SLOT_MAP_VERIFICATION_OK or
 * SLOT_MAP_VERIFICATION_FAILED. Only the WAITING_FOR_HOST path can end in failure. getFrom and
 * getTo return CarrierSlotMapState without a cast.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.transitions;

import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.CarrierSlotMapState;
import de.melletor.eiframe.plc.channel.secs.semi300mm.handler.e87.reservedNames.E87_Events_CarrierSlotMapState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.IStateTransition;

/**
 * 
 * transitions for CarrierSlotMapState
 * 
 */
public enum E87_CarrierSlotMapStateTransitions implements IReservedSECSNames, IStateTransition {
	NoState2SlotMapNotRead(
			E87_Events_CarrierSlotMapState.NoState2SlotMapNotRead,
			CarrierSlotMapState.NO_STATE, 
			CarrierSlotMapState.SLOT_MAP_NOT_READ), 
	SlotMapNotRead2SlotMapVerificationOk(
			E87_Events_CarrierSlotMapState.SlotMapNotRead2SlotMapVerificationOk, 
			CarrierSlotMapState.SLOT_MAP_NOT_READ, 
			CarrierSlotMapState.SLOT_MAP_VERIFICATION_OK), 
	SlotMapNotRead2WaitingForHost(
			E87_Events_CarrierSlotMapState.SlotMapNotRead2WaitingForHost, 
			CarrierSlotMapState.SLOT_MAP_NOT_READ,
			CarrierSlotMapState.WAITING_FOR_HOST), 
	WaitingForHost2SlotMapVerificationOk(
			E87_Events_CarrierSlotMapState.WaitingForHost2SlotMapVerificationOk,
			CarrierSlotMapState.WAITING_FOR_HOST, 
			CarrierSlotMapState.SLOT_MAP_VERIFICATION_OK), 
	/**
	 * Example: getName returns CSM_16_WaitingForHost2SlotMapVerificationFail, copied from the
	 * event constant, with from WAITING_FOR_HOST and to SLOT_MAP_VERIFICATION_FAILED.
	 */
	WaitingForHost2SlotMapVerificationFail(
			E87_Events_CarrierSlotMapState.WaitingForHost2SlotMapVerificationFail,
			CarrierSlotMapState.WAITING_FOR_HOST, 
			CarrierSlotMapState.SLOT_MAP_VERIFICATION_FAILED);

	private String eventName = null;
	private CarrierSlotMapState from = null;
	private CarrierSlotMapState to = null;

	@Override
	public String getName() {
		return eventName;
	}

	@Override
	public CarrierSlotMapState getFrom() {
		return from;
	}

	@Override
	public CarrierSlotMapState getTo() {
		return to;	
	}

	
	E87_CarrierSlotMapStateTransitions(IReservedSECSNames event, CarrierSlotMapState from, CarrierSlotMapState to) {
		// A null event is tolerated and leaves eventName null; all five constants here pass one.
		if (event!=null){
			this.eventName = event.getName();
		}
		this.from = from;
		this.to = to;
				
	}
}
