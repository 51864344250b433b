/*
 * Checked EIFrameworkException subtype carrying only a message, catchable on its own.
 */
package de.melletor.eiframe.common.exception;

public class InvalidTransactionAssignmentException extends EIFrameworkException
{
    private static final long serialVersionUID = 1L;

    public InvalidTransactionAssignmentException(String s)
    {
        super(s);
    }

}
