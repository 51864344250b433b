/*
 * Value object holding the id, delay and listener that SpyTimerController captured from one start
 * call.
 */
package de.melletor.eiframe.util.timer.spy;

import de.melletor.eiframe.util.timer.ITimerExpiredListener;

public class TimerAttributes {

    String id;
    /**
     * Stored as long, widened from the int delay that start receives.
     */
    long delayInMillis;
    ITimerExpiredListener timerExpiredListener;

    public TimerAttributes(String id, long delayInMillis, ITimerExpiredListener timerExpiredListener) {
        super();
        this.id = id;
        this.delayInMillis = delayInMillis;
        this.timerExpiredListener = timerExpiredListener;
    }

    public String getId() {
        return id;
    }

    public long getDelayInMillis() {
        return delayInMillis;
    }

    public ITimerExpiredListener getTimerExpiredListener() {
        return timerExpiredListener;
    }

}
