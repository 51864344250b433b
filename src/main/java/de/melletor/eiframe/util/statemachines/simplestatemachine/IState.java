/*
 * A state with a name and a short numeric value.
 */
package de.melletor.eiframe.util.statemachines.simplestatemachine;

public interface IState {
    
    public String name();

    public short getValue();

}
