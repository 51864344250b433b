package de.melletor.eiframe.util.statemachines.simplestatemachine;

/**
 * Called inside the machine's lock; an exception thrown here is logged and the other listeners are
 * still called.
 */
public interface IStateChangeListener {

    /**
     * Called when the stateMachine transitions from one state to another. This method should not take to much time, because it is called by the same thread causing the state change
     * 
     * @param stateMachineName
     *            The name of the machine
     * @param previousState
     *            The previous State
     * @param newState
     *            the new State
     */
    public void onStateChange(String stateMachineName,
            IState previousState,
            IState newState);
}
