/*
 * Holds a source and target state set once in the constructor; SimpleStateMachine's list
 * constructor reads these pairs to build its allowed transitions.
 */
package de.melletor.eiframe.util.statemachines.simplestatemachine;

public class StateTransition {

    private IState from;
    private IState to;

    public StateTransition(IState from,
            IState to) {
        this.from = from;
        this.to = to;
    }

    public IState getFrom() {
        return from;
    }

    public IState getTo() {
        return to;
    }
}
