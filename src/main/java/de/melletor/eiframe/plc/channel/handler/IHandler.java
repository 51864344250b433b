/*
 * Callbacks a channel calls on its handlers: setContext for setup, start and stop for lifecycle,
 * and events for PLC and MES connection and MES communication state.
 */
package de.melletor.eiframe.plc.channel.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;

public interface IHandler {

  public void onDCPDisconnected(String stackName);

  public void onMESConnected();

  public void onMESDisconnected();

  public void onMESCommunicationEnabled();

  public void onMESCommunicationDisabled();

  /**
   * Receives the shared channel context; it may throw InvalidConfigurationException when the
   * configuration is unusable.
   */
  public void setContext(IChannelContext channelContext) throws InvalidConfigurationException;

  public void start();

  public void stop();

  public void onConnectedToPLC(String stackName, String plcSoftwareVersion);

  public void onConnectedToAllPLCs();

}
