package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort;

import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;

/**
 * States of the E87 load port carrier association.
 */
public enum LoadPortCarrierAssociationState implements IState {
	/**
	 * NO_STATE uses 255 while the defined states start at 0. The field default of 255 is always
	 * overwritten by the constructor.
	 */
	NO_STATE(255),
	NOT_ASSOCIATED(0),
	ASSOCIATED(1);
	
	int associationState = 255;
	
	LoadPortCarrierAssociationState(int associationState) {
		this.associationState = associationState;
	}

	@Override
	public short getValue() {
		return (short)associationState;
	}
	
	/**
	 * 
	 * @param associationState
	 * @return LoadPortCarrierAssociationState value, or null if no state has this value
	 */
	public static LoadPortCarrierAssociationState getLoadPortCarrierAssociationState(int associationState) {
		LoadPortCarrierAssociationState result = null;
		LoadPortCarrierAssociationState[] values = LoadPortCarrierAssociationState.values();
		for (LoadPortCarrierAssociationState carrierAssociationState : values) {
			// The argument is cast to short before comparing, so 65536 matches NOT_ASSOCIATED (0).
			if (carrierAssociationState.getValue() == (short)associationState) {
				result = carrierAssociationState;
				break;
			}
		}
		
		return result;
	}
}
