/*
 * Two notification kinds: an alarm's state changed, or the enabled alarms changed.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

public enum AlarmHandlerNotifications {
  onAlarmStateChanged, onEnabledAlarmsChanged
}
