/*
 * Starts named one-shot timers that notify a listener, and cancels them by id.
 */
package de.melletor.eiframe.util.timer;

public interface ITimerController {
    
    public void start(String timerId, int delayInMillis, ITimerExpiredListener onTimerExpiredListener);

    public void cancel(String id);

}
