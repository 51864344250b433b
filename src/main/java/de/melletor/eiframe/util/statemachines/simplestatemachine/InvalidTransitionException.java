/*
 * Checked exception whose message describes a state change the machine does not allow.
 */
package de.melletor.eiframe.util.statemachines.simplestatemachine;

public class InvalidTransitionException extends Exception {

    private static final long serialVersionUID = 1L;
    
    public InvalidTransitionException(String string) {
        super(string);
    }

}
