/*
 * Moves a SEMI E87 load port transfer state machine for one request: changeState on a constant
 * picks the next states as if the machine stood in that state, using the requested target and
 * three flags. Steps pair simpleStateMachine.changeState with
 * loadPort.verifyLoadPortTransferStateChanged, so the port hears of intermediate states too. Steps
 * into IN_SERVICE or TRANSFER_READY hand over to that constant's changeState, so one call can
 * chain: NO_STATE with the port available and no carrier passes IN_SERVICE and TRANSFER_READY to
 * READY_TO_LOAD, giving three notifications. Of the target, only a request for OUT_OF_SERVICE is
 * ever examined.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort;

import de.melletor.eiframe.util.statemachines.simplestatemachine.IState;
import de.melletor.eiframe.util.statemachines.simplestatemachine.InvalidTransitionException;
import de.melletor.eiframe.util.statemachines.simplestatemachine.SimpleStateMachine;

/**
 * <b>SEMI E87</b> load port transfer states.
 */
public enum LoadPortTransferState implements IState {
    /**
     * Start-up case: a request for OUT_OF_SERVICE goes there directly, and anything else enters
     * IN_SERVICE first so the flags can pick a substate.
     */
    NO_STATE(255){
        public void changeState(SimpleStateMachine simpleStateMachine, LoadPortTransferState loadPortTransferState, LoadPort loadPort, boolean availableForTransfer, boolean isCarrierPresent, boolean afterTransferUnsuccessful)
                throws InvalidTransitionException{
            if(loadPortTransferState.equals(OUT_OF_SERVICE)){
                simpleStateMachine.changeState(OUT_OF_SERVICE);
                loadPort.verifyLoadPortTransferStateChanged();
            }
            else{
                simpleStateMachine.changeState(LoadPortTransferState.IN_SERVICE);
                loadPort.verifyLoadPortTransferStateChanged();
                // The same arguments are passed on, so the target and flags reach every later step
                // of the chain.
                LoadPortTransferState.IN_SERVICE.changeState(simpleStateMachine, loadPortTransferState, loadPort, availableForTransfer, isCarrierPresent, afterTransferUnsuccessful);
            }
        }
    },
    /**
     * A requested OUT_OF_SERVICE is left to the machine, which has no such transition and refuses
     * it. Any other request leaves OUT_OF_SERVICE, then lets IN_SERVICE choose the substate.
     */
    OUT_OF_SERVICE(0){
        public void changeState(SimpleStateMachine simpleStateMachine, LoadPortTransferState loadPortTransferState, LoadPort loadPort, boolean availableForTransfer, boolean isCarrierPresent, boolean afterTransferUnsuccessful)
                throws InvalidTransitionException{
            if(loadPortTransferState.equals(OUT_OF_SERVICE)){
                simpleStateMachine.changeState(OUT_OF_SERVICE);
                return;
            }
            simpleStateMachine.changeState(IN_SERVICE);
            loadPort.verifyLoadPortTransferStateChanged();
            // For example, a request with the port unavailable ends here as IN_SERVICE then
            // TRANSFER_BLOCKED, which gives two notifications.
            IN_SERVICE.changeState(simpleStateMachine, loadPortTransferState, loadPort, availableForTransfer, isCarrierPresent, afterTransferUnsuccessful);
        }
    },
    IN_SERVICE(4){
        public void changeState(SimpleStateMachine simpleStateMachine, LoadPortTransferState loadPortTransferState, LoadPort loadPort, boolean availableForTransfer, boolean isCarrierPresent, boolean afterTransferUnsuccessful)
                throws InvalidTransitionException{
            // Only availableForTransfer decides here; the target is not read, so a request for
            // OUT_OF_SERVICE passed straight to this constant still ends in TRANSFER_BLOCKED or a
            // ready substate.
            if (availableForTransfer) {
                simpleStateMachine.changeState(LoadPortTransferState.TRANSFER_READY);
                loadPort.verifyLoadPortTransferStateChanged();
                LoadPortTransferState.TRANSFER_READY.changeState(simpleStateMachine, loadPortTransferState, loadPort, availableForTransfer, isCarrierPresent, afterTransferUnsuccessful);
            }else{
                // The chain stops at TRANSFER_BLOCKED; moving on needs a later call on that
                // constant.
                simpleStateMachine.changeState(LoadPortTransferState.TRANSFER_BLOCKED);
                loadPort.verifyLoadPortTransferStateChanged();
            }
        }
    },
    TRANSFER_BLOCKED(1){
        public void changeState(SimpleStateMachine simpleStateMachine, LoadPortTransferState loadPortTransferState, LoadPort loadPort, boolean availableForTransfer, boolean isCarrierPresent, boolean afterTransferUnsuccessful)
                throws InvalidTransitionException{
            // Leaving service is checked first, so it overrides both flags.
            if(loadPortTransferState.equals(OUT_OF_SERVICE)){
                simpleStateMachine.changeState(OUT_OF_SERVICE);
                loadPort.verifyLoadPortTransferStateChanged();
                return;
            }
            // A failed transfer detours through TRANSFER_READY: with a carrier present this gives
            // TRANSFER_READY then READY_TO_UNLOAD, two notifications, where the path below gives
            // READY_TO_UNLOAD alone.
            if (afterTransferUnsuccessful) {
                simpleStateMachine.changeState(LoadPortTransferState.TRANSFER_READY);
                loadPort.verifyLoadPortTransferStateChanged();
                LoadPortTransferState.TRANSFER_READY.changeState(simpleStateMachine, loadPortTransferState, loadPort, availableForTransfer, isCarrierPresent, afterTransferUnsuccessful);
                return;
            }
            if(isCarrierPresent){
                simpleStateMachine.changeState(LoadPortTransferState.READY_TO_UNLOAD);
                loadPort.verifyLoadPortTransferStateChanged();
            }else{
                simpleStateMachine.changeState(LoadPortTransferState.READY_TO_LOAD);
                loadPort.verifyLoadPortTransferStateChanged();
            }
        }
    },
    TRANSFER_READY(5){
        public void changeState(SimpleStateMachine simpleStateMachine, LoadPortTransferState loadPortTransferState, LoadPort loadPort, boolean availableForTransfer, boolean isCarrierPresent, boolean afterTransferUnsuccessful)
                throws InvalidTransitionException{
            // This is the last link of any chain: carrier presence alone picks the substate, and
            // no other constant is called.
            if (isCarrierPresent) {
                simpleStateMachine.changeState(LoadPortTransferState.READY_TO_UNLOAD);
                loadPort.verifyLoadPortTransferStateChanged();
            }
            else {
                simpleStateMachine.changeState(LoadPortTransferState.READY_TO_LOAD);
                loadPort.verifyLoadPortTransferStateChanged();
            }
        }
    },
    /**
     * From either ready substate, every request other than OUT_OF_SERVICE returns to
     * TRANSFER_BLOCKED, whatever the flags say; READY_TO_UNLOAD does the same.
     */
    READY_TO_LOAD(2){
        public void changeState(SimpleStateMachine simpleStateMachine, LoadPortTransferState loadPortTransferState, LoadPort loadPort, boolean availableForTransfer, boolean isCarrierPresent, boolean afterTransferUnsuccessful)
                throws InvalidTransitionException{
            if(loadPortTransferState.equals(OUT_OF_SERVICE)){
                simpleStateMachine.changeState(OUT_OF_SERVICE);
                loadPort.verifyLoadPortTransferStateChanged();
            }else{
                simpleStateMachine.changeState(LoadPortTransferState.TRANSFER_BLOCKED);
                loadPort.verifyLoadPortTransferStateChanged();
            }
        }
    },
    READY_TO_UNLOAD(3){
        public void changeState(SimpleStateMachine simpleStateMachine, LoadPortTransferState loadPortTransferState, LoadPort loadPort, boolean availableForTransfer, boolean isCarrierPresent, boolean afterTransferUnsuccessful)
                throws InvalidTransitionException{
            if(loadPortTransferState.equals(OUT_OF_SERVICE)){
                simpleStateMachine.changeState(OUT_OF_SERVICE);
                loadPort.verifyLoadPortTransferStateChanged();
            }else{
                simpleStateMachine.changeState(LoadPortTransferState.TRANSFER_BLOCKED);
                loadPort.verifyLoadPortTransferStateChanged();
            }
        }
    }
    ;

    /**
     * This is the code returned by getValue; the constructor always replaces the initializer 0.
     */
    int portTransferState = 0;

    LoadPortTransferState(int portTransferState) {
        this.portTransferState = portTransferState;
    }

    /**
     * The target must not be null wherever a body calls equals on it. An
     * InvalidTransitionException from the machine ends the chain, and the earlier steps stay
     * applied and already reported.
     */
    public abstract void changeState(SimpleStateMachine simpleStateMachine, LoadPortTransferState loadPortTransferState, LoadPort loadPort, boolean availableForTransfer, boolean isCarrierPresent, boolean afterTransferUnsuccessful)
            throws InvalidTransitionException;

    @Override
    public short getValue() {
        return (short)this.portTransferState;
    }

    /**
     * An unknown code returns null. Only the low 16 bits of the argument are compared.
     */
    public static LoadPortTransferState getLoadPortTransferState(int loadPortTransferState){
        LoadPortTransferState result = null;
        for (LoadPortTransferState portTransferState : values()) {
            // For example, 65541 casts to 5 and yields TRANSFER_READY.
            if(portTransferState.getValue() != (short)loadPortTransferState){
                continue;
            }
            result = portTransferState;
            break;
        }
        return result;
    }
}
