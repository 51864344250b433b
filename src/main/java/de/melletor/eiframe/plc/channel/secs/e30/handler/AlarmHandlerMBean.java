/*
 * Read-only views of alarm handling: configured alarms, enabled and active alarm IDs, and recently
 * sent alarm records.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.plc.configuration.plc.Alarm;

import java.util.List;
import java.util.Set;

public interface AlarmHandlerMBean {

  Set<Alarm> getDefinedAlarms();

  Set<Long> getEnabledAlarms();

  Set<Long> getActiveAlarms();

  List<AlarmInformation> getLastSentAlarms();
}
