package de.melletor.eiframe.util.statemachines.simplestatemachine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Allowed moves are fixed at construction and checked only by changeState.
 */
public class SimpleStateMachine implements ISimpleStateMachine {

    private static Logger log = Logger.getLogger(SimpleStateMachine.class);
    private String stateMachine = null;
    private IState state = null;
    private IState prevState = null;
    /**
     * Maps a source state to its allowed targets; a state with no outgoing transition has no key.
     */
    private Map<IState, Set<IState>> allowedTransitions = new HashMap<IState, Set<IState>>();
    private List<IStateChangeListener> stateChangeListeners = new CopyOnWriteArrayList<IStateChangeListener>();

    /**
     * Constructs the State Machine
     * 
     * @param states
     *            An array Listing all states of the state machine
     * @param transitions
     *            An array Listing all valid transitions the state machine
     * @param initState
     *            the initial state of the machine
     * @param stateMachineName
     *            The name of the machine
     */
    public SimpleStateMachine(IState[] states,
            IStateTransition[] transitions,
            IState initState,
            String stateMachineName) {
        this.stateMachine = stateMachineName;
        this.state = initState;
        // Each target set is a HashSet, so a duplicate transition adds nothing.
        for (IStateTransition stateTransition : transitions) {
            IState from = stateTransition.getFrom();
            IState to = stateTransition.getTo();
            Set<IState> set = allowedTransitions.get(from);
            if (set == null) {
                set = new HashSet<IState>();
                allowedTransitions.put(from, set);
            }
            set.add(to);
        }

    }

    /**
     * Constructs the State Machine
     * 
     * @param states
     *            A List Listing all states of the state machine
     * @param transitions
     *            A List Listing all valid transitions the state machine
     * @param initState
     *            the initial state of the machine
     * @param stateMachineName
     *            The name of the machine
     */
    public SimpleStateMachine(IState[] states,
            List<StateTransition> transitions,
            IState initState,
            String stateMachineName) {
        this.stateMachine = stateMachineName;
        this.state = initState;
        // Same graph building as the array constructor, from StateTransition objects.
        for (StateTransition stateTransition : transitions) {
            IState from = stateTransition.getFrom();
            IState to = stateTransition.getTo();
            Set<IState> set = allowedTransitions.get(from);
            if (set == null) {
                set = new HashSet<IState>();
                allowedTransitions.put(from, set);
            }
            set.add(to);
        }

    }

    /**
     * Tries to make a Transition from the current state to the new State
     * 
     * @param newState
     *            the desired new State
     * 
     * @throws InvalidTransitionException
     *             if the transition is not allowed
     */
    @Override
    public synchronized void changeState(IState newState)
            throws InvalidTransitionException {

        // A null set means the current state has no outgoing transition, so every request is
        // refused.
        Set<IState> set = allowedTransitions.get(state);
        if (set != null && set.contains(newState)) {
            // prevState is set before listeners run, so getPreviousState already matches the
            // change inside a callback.
            prevState = state;
            state = newState;
            log.debug("State change from " + prevState.name() + " to " + newState.name());
            for (IStateChangeListener listener : stateChangeListeners) {
                // Each listener is isolated; a failing one does not stop the rest.
                try {
                    listener.onStateChange(stateMachine, prevState, state);
                } catch (Exception e) {
                    log.error("Unhandled exception " + e.getMessage(), e);
                }
            }

        } else {
            throw new InvalidTransitionException("Transition from " + state.name() + " to " + newState.name() + " is not allowed");
        }

    }

    /**
     * @return the current State
     */
    @Override
    public IState getState() {

        return state;
    }

    /**
     * @return the previous State
     */
    public IState getPreviousState() {

        return prevState;
    }

    /**
     * Add a stateListener. This method is called whenever the stateMachine changes its state
     * 
     * @param stateChangeListener
     *            The Listener
     */
    @Override
    public void addListener(IStateChangeListener stateChangeListener) {
        stateChangeListeners.add(stateChangeListener);

    }

    /**
     * @return all possible NextStates from the current state
     */
    public Set<IState> getNextStates() {

        // Returns null, not an empty set, when no move is allowed; the set returned is the one in
        // the map, so changing it changes the allowed transitions.
        return allowedTransitions.get(state);
    }

    /**
     * Sets the State without checking transitions. This should be avoided. Only used for Initialisation
     * 
     * @param state
     *            the new State
     */
    @Override
    public void setState(IState state) {
        // Leaves prevState as it was and notifies no listener.
        this.state = state;

    }

    @Override
    public void removeListener(IStateChangeListener stateChangeListener) {
        stateChangeListeners.remove(stateChangeListener);

    }

}
