package de.melletor.eiframe.common.fsm;

import de.melletor.eiframe.common.message.IMessage;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * the base class for all states of a state machine, remembering when the state was entered
 */
public abstract class State<R extends IMessage<?>, S extends IMessage<?>>
{
    /**
     * The logger is named after the concrete state class, not after State.
     */
    protected Logger   log         = Logger.getLogger(this.getClass().getSimpleName());
    /**
     * Set when the state object is created, not when the machine switches to it, so a reused
     * instance shows its creation time.
     */
    protected Date     entryDate   = new Date();
    protected StateMachine stateMachine;

    public State()
    {

    }

    /**
     * abstract method to be implemented in derived states
     */
    public abstract void handle(StateMachine theFSM,IMessage<?> message);

    public final String getStateName()
    {
        return this.getClass().getSimpleName();
    }
    
    /**
     * StateMachine.stop calls this on the current state; implementations must end any pending
     * connect polling.
     */
    public abstract void stopConnectPolling();

    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer("FSM STATE: FSM=");
        // Shows "Not Set" while no machine has been assigned to this state.
        result.append(stateMachine ==null ? "Not Set" : stateMachine.getStateMachineName());
        result.append(" StateName=" + this.getStateName());
        result.append(" Entered State : " + entryDate.toString());
        return result.toString();
    }
}
