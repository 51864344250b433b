package de.melletor.eiframe.common.connection;

/**
 * a connector establishes or releases a connection to an external system
 */
public interface IConnector
{
    /**
     * connect to the external system
     * 
     * @throws InterruptedException
     */
    public void connect() throws InterruptedException;

    /**
     * disconnect from the external system
     * 
     * @throws InterruptedException
     */
    public void disconnect() throws InterruptedException;
}
