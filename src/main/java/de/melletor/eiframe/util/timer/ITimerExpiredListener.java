/*
 * Callback receiving a timer's id and the time it was started.
 */
package de.melletor.eiframe.util.timer;

import java.util.Date;

public interface ITimerExpiredListener {
    
    public void onTimerExpired(String id, Date started);

}
