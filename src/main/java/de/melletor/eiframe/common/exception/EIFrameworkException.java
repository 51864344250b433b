/*
 * Checked base exception of the framework; only classes in this package can use the cause-chaining
 * constructor.
 */
package de.melletor.eiframe.common.exception;

public class EIFrameworkException extends Exception
{

    /** The serialVersionUID. */
    private static final long serialVersionUID = 1L;

    
    EIFrameworkException(String reason, Exception e)
    {
        super(reason, e);
    }

    public EIFrameworkException(String string)
    {
        super(string);
    }

}
