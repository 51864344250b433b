/*
 * Runs each named timer on its own daemon java.util.Timer, kept in a map by id so it can be
 * cancelled later. Starting an id first cancels any timer already under it, so one id has at most
 * one pending timer. When the delay passes, the task notifies the listener on the Timer's thread,
 * then drops its own map entry and stops its Timer thread, even if the listener threw.
 */
package de.melletor.eiframe.util.timer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class TimerController implements ITimerController {

    Map<String, Timer> timers = new HashMap<String, Timer>();
    Logger log = Logger.getLogger(getClass());

    /* (non-Javadoc)
     * @see de.melletor.eiframe.util.timer.ITimerController#cancel(java.lang.String)
     */
    @Override
    public synchronized void cancel(String timerId) {
        log.debug("about to cancel timer '" + timerId + "'");
        Timer t = timers.get(timerId);
        if (t != null) {
            t.cancel();
            timers.remove(timerId);
        }
    }

    /* (non-Javadoc)
     * @see de.melletor.eiframe.util.timer.ITimerController#start(java.lang.String, int, de.melletor.eiframe.util.timer.ITimerExpiredListener)
     */
    @Override
    public synchronized void start(String timerId, int delayInMillis, ITimerExpiredListener onTimerExpiredListener) {
        log.debug("about to start timer '" + timerId + "'");
        cancel(timerId);
        final Timer t = new Timer(true);
        final String id = timerId;
        final TimerExpiredTask task = new TimerExpiredTask(onTimerExpiredListener, timerId, new Date());
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (TimerController.this) {
                        // Removes the entry only if it still refers to this Timer, since a later
                        // start with the same id may have replaced it.
                        if (timers.get(id) == t) {
                            timers.remove(id);
                        }
                    }
                    t.cancel();
                }
            }
        }, delayInMillis);
        timers.put(timerId, t);
    }

}
