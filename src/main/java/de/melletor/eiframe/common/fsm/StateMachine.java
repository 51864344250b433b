/*
 * Routes each message to the current state and passes itself along, so the state can switch the
 * machine through setNewState. Every switch is recorded in a bounded StateMachineLog and logged at
 * debug level. stop asks the current state to end its connect polling, and toString prints the
 * recorded transitions.
 */
package de.melletor.eiframe.common.fsm;

import de.melletor.eiframe.common.message.IMessage;

import org.apache.log4j.Logger;

/**
 * a state machine which passes messages to its current state and logs the state changes
 */
public final class StateMachine
{
    private String                                      stateMachineName = "StateMachine";
    private State<IMessage<?>,IMessage<?>> currentState     = null;
    private Logger                                      log;
    private StateMachineLog                             stateMachineLog  = null;

    public StateMachine(String stateMachineName, State<IMessage<?>,IMessage<?>> initState)
    {
        log = Logger.getLogger(stateMachineName);
        // A capacity of 50 keeps at most the 49 most recent transitions, since StateMachineLog
        // drops the oldest entry once its size reaches the limit.
        stateMachineLog = new StateMachineLog(50);
        this.stateMachineName = stateMachineName;
        currentState = initState;
        log.debug("Start StateMachine " + stateMachineName);
    }

    public final void handle(IMessage<?> message)
    {
        log.debug("Handle Message " + message.getMessageName());
        // The state receives this machine so that its handling can call setNewState.
        currentState.handle(this,message);
    }

    public final void setNewState(State<IMessage<?>,IMessage<?>> newState)
    {
        currentState = newState;
        stateMachineLog.addLogEntry("Set NEW State" + currentState);
        log.debug("State machine " + stateMachineName + " set new state=" + currentState.getStateName());
    }

    public final State<IMessage<?>,IMessage<?>> getCurrentState()
    {
        return currentState;
    }

    public final void stop()
    {
        // Guards against a machine constructed with a null initial state.
        if (currentState != null)
        {
            currentState.stopConnectPolling();
        }
    }

    public String getStateMachineName()
    {
        return stateMachineName;
    }

    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer("FSM : " + this.getStateMachineName() + "\n");
        result.append(stateMachineLog);
        return result.toString();
    }
}
