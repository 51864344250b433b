/*
 * Checked EIFrameworkException subtype carrying only a message text.
 */
package de.melletor.eiframe.common.exception;

public class ProtocolException extends EIFrameworkException
{
    private static final long serialVersionUID = 1L;

    public ProtocolException(String s)
    {
        super(s);
    }

}
