/*
 * Checked EIFrameworkException subtype carrying only a message text.
 */
package de.melletor.eiframe.common.exception;

public class LinkTestFailedException extends EIFrameworkException
{
    private static final long serialVersionUID = 1L;

    public LinkTestFailedException(String s)
    {
        super(s);
    }
}
