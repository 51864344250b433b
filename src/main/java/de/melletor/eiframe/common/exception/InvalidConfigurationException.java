/*
 * Checked EIFrameworkException carrying a message, optionally with a cause passed through the
 * package-private parent constructor.
 */
package de.melletor.eiframe.common.exception;

public class InvalidConfigurationException extends EIFrameworkException
{
    /** The serialVersionUID. */
    private static final long serialVersionUID = 1L;


    public InvalidConfigurationException(String reason, Exception e)
    {
        super(reason,e);
    }

    public InvalidConfigurationException(String msg)
    {
        super(msg);
    }

}
