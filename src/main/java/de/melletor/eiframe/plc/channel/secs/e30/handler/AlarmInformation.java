/*
 * Serializable record of one alarm's ID, active flag and time, keeping the time also as epoch
 * milliseconds.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import java.io.Serializable;
import java.util.Date;

public class AlarmInformation implements Serializable
{
  private static final long serialVersionUID = 1L;

  private long alarmID = Long.MIN_VALUE;

  private boolean state = false;

  private Date timeStamp = null;

  private long timerTicks;

  public AlarmInformation(long alarmID, boolean state, Date timeStamp)
  {
    this.alarmID = alarmID;
    this.state = state;
    this.timeStamp = timeStamp;
    // timeStamp must not be null, and the millisecond copy is taken only once, here.
    this.timerTicks = timeStamp.getTime();
  }

  public long getAlarmID()
  {
    return alarmID;
  }

  /**
   * State is the only field with a setter.
   */
  public void setState(boolean state)
  {
    this.state = state;
  }

  public boolean isActive()
  {
    return state;
  }

  public Date getTimeStamp()
  {
    return timeStamp;
  }

  public long getTimerTicks()
  {
    return timerTicks;
  }
}
