/*
 * Maps SEMI E87 load port reservation codes to constants: each constant stores its code, getValue
 * returns it as a short, and the static lookup returns the first constant whose code equals the
 * argument, or null when none matches.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort;

import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;

/**
 * <b>SEMI E87</b> load port reservation state.
 */
public enum LoadPortReservationState implements IState {
    NO_STATE(255),
    NOT_RESERVED(0),
    RESERVED(1);

    int reservationState = 255;

    LoadPortReservationState(int reservationState) {
        this.reservationState = reservationState;
    }

    @Override
    public short getValue() {
        return (short)this.reservationState;
    }

    public static LoadPortReservationState getLoadPortReservationState(int reservationState){
        LoadPortReservationState result = null;
        for (LoadPortReservationState loadPortReservationState : values()) {
            // Both sides are cut to short, so 65536 becomes 0 and matches NOT_RESERVED.
            if(loadPortReservationState.getValue() != (short)reservationState){
                continue;
            }
            result = loadPortReservationState;
            break;
        }
        return result;
    }
}
