/*
 * Checked EIFrameworkException subtype that carries only a message.
 */
package de.melletor.eiframe.common.exception;

public class LayerException extends EIFrameworkException
{
    private static final long serialVersionUID = 1L;

    public LayerException(String s)
    {
        super(s);
    }

}
