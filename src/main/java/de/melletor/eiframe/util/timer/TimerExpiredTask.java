/*
 * TimerTask that logs the expiry with its start time and passes the id and start time to the
 * listener; TimerController wraps it and calls run from its scheduled task.
 */
package de.melletor.eiframe.util.timer;

import java.util.Date;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class TimerExpiredTask extends TimerTask {

    Logger log = Logger.getLogger(getClass());
    private ITimerExpiredListener timerExpiredListener;
    private String timerId;
    private Date started;

    public TimerExpiredTask(ITimerExpiredListener timerExpiredListener, String timerId, Date started) {
        this.timerExpiredListener = timerExpiredListener;
        this.timerId = timerId;
        this.started = started;
    }

    @Override
    public void run() {
        log.debug("Timer '" + timerId + "' has expired. Was started at " + started);
        timerExpiredListener.onTimerExpired(timerId, started);
    }
}
