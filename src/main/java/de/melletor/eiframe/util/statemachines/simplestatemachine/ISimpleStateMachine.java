/*
 * Contract for a state machine: read the current state, change it with a transition check or set
 * it without one, and register change listeners.
 */
package de.melletor.eiframe.util.statemachines.simplestatemachine;

public interface ISimpleStateMachine {
    
    public IState getState();
    
    public void changeState(IState state) throws InvalidTransitionException;
    
    public void setState(IState state);
    
    public void addListener(IStateChangeListener stateChangeListener);
    
    public void removeListener(IStateChangeListener stateChangeListener);

}
