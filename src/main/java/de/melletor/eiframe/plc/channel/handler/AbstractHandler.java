/*
 * Base for channel handlers. setContext copies shared objects from the channel context: variable
 * cache, PLC layers by stack name, their connection flags, MES layer, configuration and version.
 * The PLC helpers send a DCP message to every connected stack and raise a notification for each
 * stack that is down. As a JMX NotificationBroadcaster it numbers each notification from a private
 * counter and delivers it on a separate thread through SendNotification. It also discovers
 * notification names from an enum class named after the handler. Lifecycle and connection
 * callbacks do nothing unless a subclass overrides them.
 */
package de.melletor.eiframe.plc.channel.handler;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.AbstractMessage;
import de.melletor.eiframe.plc.cache.VariableCache;
import de.melletor.eiframe.plc.channel.IChannel;
import de.melletor.eiframe.plc.channel.secs.e30.handler.CommunicationStateHandlerNotifications;
import de.melletor.eiframe.plc.configuration.channel.ChannelConfiguration;
import de.melletor.eiframe.plc.configuration.channel.ChannelContextParameter;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.configuration.plc.PLCConfiguration;
import de.melletor.eiframe.plc.configuration.plc.PLCConfigurationHelper;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.util.timer.ITimerController;

import java.util.List;
import java.util.Map;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

/**
 * Subclasses must call setContext before using any PLC, MES or notification helper, since all
 * shared references start unset.
 */
public abstract class AbstractHandler implements IHandler, NotificationBroadcaster {

  public List<AbstractEIConfiguration> getConfigurations() {
    return configurations;
  }

  public void setConfigurations(List<AbstractEIConfiguration> configurations) {
    this.configurations = configurations;
  }

  public Map<String, ILayer<DCPMessage, IMessage<?>>> getToPlcLayers() {
    return toPlcLayers;
  }

  public void setToPlcLayers(Map<String, ILayer<DCPMessage, IMessage<?>>> toPlcLayers) {
    this.toPlcLayers = toPlcLayers;
  }

  private Logger log = Logger.getLogger(this.getClass());

  protected Map<String, ILayer<DCPMessage, IMessage<?>>> toPlcLayers;

  /**
   * Keyed by stack name; sendToAllPLCs looks each key up in toPlcLayers, so both maps must use the
   * same names.
   */
  protected Map<String, Boolean> plcLayerConnected = null;

  protected ILayer<IMessage<?>, AbstractMessage<?>> toMesLayer;

  protected PLCConfiguration plcConfiguration;

  protected IChannel channel;

  protected ChannelConfiguration channelConfiguration;

  protected PLCConfigurationHelper plcConfigurationHelper;

  protected VariableCache variableCache;

  public VariableCache getVariableCache() {
    return variableCache;
  }

  /**
   * Keeps the registered listeners; every notification of this handler goes through it.
   */
  protected NotificationBroadcasterSupport broadCaster = new NotificationBroadcasterSupport();

  /**
   * Counter for notification sequence numbers, advanced only by getSequenceNumber.
   */
  private long sequenceNumber = 0;

  public ITimerController timerController = null;

  public int protocolAndApplicationVersion;

  protected String configFolderName;

  protected String configFileName;

  protected List<AbstractEIConfiguration> configurations;

  @Override
  public void onMESCommunicationEnabled() {
  }

  @Override
  public void onMESCommunicationDisabled() {
  }

  @Override
  public void onDCPDisconnected(String stackName) {
  }

  @Override
  public void onMESConnected() {

  }

  @Override
  public void onMESDisconnected() {

  }

  @Override
  public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {
    // Each parameter is cast without checks; a wrong type in the context throws ClassCastException
    // here.
    this.variableCache = (VariableCache) channelContext.getParameter(ChannelContextParameter.variableCache);
    this.toPlcLayers = (Map<String, ILayer<DCPMessage, IMessage<?>>>) channelContext
        .getParameter(ChannelContextParameter.toPlcLayers);
    this.plcConfiguration = (PLCConfiguration) channelContext.getParameter(ChannelContextParameter.plcConfiguration);
    this.plcConfigurationHelper = new PLCConfigurationHelper(plcConfiguration);
    this.timerController = (ITimerController) channelContext.getParameter(ChannelContextParameter.timerController);
    this.channel = (IChannel) channelContext.getParameter(ChannelContextParameter.channel);
    this.toMesLayer = (ILayer<IMessage<?>, AbstractMessage<?>>) channelContext
        .getParameter(ChannelContextParameter.toMesLayer);
    // Subclasses read configFileName and configurations after this call.
    this.configFileName = (String) channelContext.getParameter(ChannelContextParameter.configFileName);
    configurations = (List<AbstractEIConfiguration>) channelContext.getParameter(ChannelContextParameter.configurations);

    this.plcLayerConnected = (Map<String, Boolean>) channelContext
        .getParameter(ChannelContextParameter.plcLayerConnected);

    // The version parameter must be present, because unboxing a null Integer throws
    // NullPointerException.
    this.protocolAndApplicationVersion = (Integer) channelContext.getParameter(ChannelContextParameter.version);
  }

  /**
   * For example with stacks A connected and B not, the message goes to A only, and B yields one
   * onCommunicationLostToPlc notification and a warning.
   */
  protected void sendToAllPLCs(DCPDataMessage message) {
    log.info("About to send to PLC (" + message.getPackageID() + ") " + message.getMessageName());

    // Iterates the connection flags, not the layer map, so a layer without a flag entry never gets
    // the message.
    for (Map.Entry<String, Boolean> entry : this.plcLayerConnected.entrySet()) {
      if (entry.getValue()) {
        sendToPLC(message, entry.getKey());
      }
      else {
        sendNotification(CommunicationStateHandlerNotifications.onCommunicationLostToPlc, null);
        log.warn("Not connected to '" + entry.getKey() + "'. Cannot send message " + message);
      }
    }
  }

  /**
   * Stops at the first stack marked disconnected; an empty map yields true.
   */
  protected boolean isConnectedToAllPLCs() {
    boolean result = true;
    for (Map.Entry<String, Boolean> entry : this.plcLayerConnected.entrySet()) {
      Boolean connected = entry.getValue();
      if (!connected) {
        result = false;
        break;
      }
    }

    return result;
  }

  /**
   * Stops at the first connected stack; an empty map also yields true, so both checks are true
   * when no PLC is configured.
   */
  protected boolean isDisconnectedFromAllPLCs() {
    boolean result = true;
    for (Map.Entry<String, Boolean> entry : this.plcLayerConnected.entrySet()) {
      Boolean connected = entry.getValue();
      if (connected) {
        result = false;
        break;
      }
    }

    return result;
  }

  /**
   * Sends to one stack by name; an unknown name is logged as fatal and the message is dropped.
   */
  protected void sendToPLC(DCPDataMessage message, String stackName) {
    ILayer<DCPMessage, IMessage<?>> toPlcLayer = this.toPlcLayers.get(stackName);
    if (toPlcLayer == null) {
      log.fatal("PLCLayer with name " + stackName + " not found! WTF?");
      return;
    }
    toPlcLayer.send(message);
  }

  /**
   * Returns the current value and advances the counter; after handing out Long.MAX_VALUE - 1 the
   * counter resets to 0, so Long.MAX_VALUE itself is never used.
   */
  private long getSequenceNumber() {
    long result = sequenceNumber;
    sequenceNumber = sequenceNumber + 1;
    if (sequenceNumber == Long.MAX_VALUE)
      sequenceNumber = 0;
    return result;
  }

  /**
   * Registration goes to the shared broadcaster, so the listener receives later sendNotification
   * calls.
   */
  @Override
  public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
      throws IllegalArgumentException {
    broadCaster.addNotificationListener(listener, filter, handback);
    log.info("Notification listener added " + listener.toString());
  }

  /**
   * Looks up the enum class named "<handler package>.<handler simple name>Notifications" and uses
   * its constants' toString values as notification types.
   */
  @Override
  public MBeanNotificationInfo[] getNotificationInfo() {
    MBeanNotificationInfo data = null;

    String simpleHandlerName = this.getClass().getSimpleName();
    Package packageName = this.getClass().getPackage();
    // For example a handler de.x.FooHandler is looked up as de.x.FooHandlerNotifications.
    String notifierName = packageName.getName() + "." + simpleHandlerName + "Notifications";

    Object[] notifications = null;
    try {
      // getEnumConstants returns null for a class that is not an enum, so the length access throws
      // and the catch below applies.
      notifications = Class.forName(notifierName).getEnumConstants();
      String[] subjects = new String[notifications.length];
      for (int i = 0; i < notifications.length; i++) {
        subjects[i] = notifications[i].toString();
      }

      data = new MBeanNotificationInfo(subjects, Notification.class.getName(), "PLCConnector Notifications");
    }
    catch (Exception e) {
      // A missing or non-enum class gives an info entry with no types instead of an error.
      log.info("No notifications found (" + notifierName + ") for handler " + simpleHandlerName);
      data = new MBeanNotificationInfo(new String[0], Notification.class.getName(), "PLCConnector Notifications");
    }

    // Always a single-element array.
    return new MBeanNotificationInfo[] { data };
  }

  /**
   * Removes the listener from the shared broadcaster and logs it.
   */
  @Override
  public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
    broadCaster.removeNotificationListener(listener);
    log.info("Notification listener removed " + listener.toString());

  }

  /**
   * The type is the enum constant's toString value; userData may be null, as sendToAllPLCs passes.
   */
  public void sendNotification(Enum<?> notificationName, Object userData) {
    String name = notificationName.toString();
    log.debug("--> sendNotification " + name);
    // The handler itself is the notification source, with the next sequence number.
    Notification notification = new Notification(name, this, getSequenceNumber());
    notification.setUserData(userData);
    // Delivery runs on a new thread, so this method returns before listeners run and the closing
    // log line does not mean delivery is done.
    new SendNotification(broadCaster, notification);
    log.debug("<-- sendNotification ");
  }

  @Override
  public void start() {

  }

  @Override
  public void stop() {

  }

  @Override
  public void onConnectedToPLC(String stackName, String plcSoftwareVersion) {
  }

  @Override
  public void onConnectedToAllPLCs() {

  }
}
