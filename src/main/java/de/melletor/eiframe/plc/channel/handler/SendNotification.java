/*
 * Delivers one JMX notification on a thread it starts itself, so the sender does not wait for the
 * listeners.
 */
package de.melletor.eiframe.plc.channel.handler;

import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

import org.apache.log4j.Logger;

/**
 * Each instance serves exactly one notification, since the thread starts in the constructor.
 */
public class SendNotification implements Runnable {

  private NotificationBroadcasterSupport _broadCaster;
  private Notification _notification;
  private Logger log = Logger.getLogger(this.getClass());

  public SendNotification(NotificationBroadcasterSupport broadCaster, Notification notification) {
    _broadCaster = broadCaster;
    _notification = notification;
    // Both fields are assigned before start, because run reads them on the new thread.
    Thread notify = new Thread(this, "Notification Tread");
    notify.start();
  }

  @Override
  public void run() {
    log.info("--> sendNotificationThread " + _notification.getType());
    // Each notification gets its own thread, so two notifications sent quickly may reach listeners
    // in either order.
    _broadCaster.sendNotification(_notification);
    log.info("<-- sendNotificationThread " + _notification.getType());
  }

}
