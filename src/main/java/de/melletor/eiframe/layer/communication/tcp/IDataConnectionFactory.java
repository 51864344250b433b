/*
 * Lets callers fetch the TCPDataConnection a connector created; both connectors here return null
 * until one exists.
 */
package de.melletor.eiframe.layer.communication.tcp;

public interface IDataConnectionFactory {

	public TCPDataConnection getDataConnection();
}
