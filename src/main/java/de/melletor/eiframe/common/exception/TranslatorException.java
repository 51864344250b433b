/*
 * Checked EIFrameworkException subtype carrying only a message, catchable on its own.
 */
package de.melletor.eiframe.common.exception;

public class TranslatorException extends EIFrameworkException
{
    /** The serialVersionUID. */
    private static final long serialVersionUID = 1L;

    public TranslatorException(String s)
    {
        super(s);
    }

}
