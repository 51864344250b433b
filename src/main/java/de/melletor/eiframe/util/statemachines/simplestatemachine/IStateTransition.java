/*
 * A directed transition given by its source and target states.
 */
package de.melletor.eiframe.util.statemachines.simplestatemachine;

public interface IStateTransition {
    
    public IState getFrom();

    public IState getTo();

}
