/*
 * Records timer calls instead of scheduling anything, so tests can check which timers were started
 * and cancelled; no listener is ever called.
 */
package de.melletor.eiframe.util.timer.spy;

import de.melletor.eiframe.util.timer.ITimerController;
import de.melletor.eiframe.util.timer.ITimerExpiredListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpyTimerController implements ITimerController {

    Map<String, TimerAttributes> startedTimers = new HashMap<String, TimerAttributes>();
    List<String> cancelledTimers = new ArrayList<String>();

    /*
     * (non-Javadoc)
     * @see de.melletor.eiframe.util.timer.ITimerController#cancel(java.lang.String)
     */
    @Override
    public void cancel(String timerId) {
        // Every cancel is appended, including repeats and ids that were never started.
        cancelledTimers.add(timerId);
    }

    /*
     * (non-Javadoc)
     * @see de.melletor.eiframe.util.timer.ITimerController#start(java.lang.String, int, de.melletor.eiframe.util.timer.ITimerExpiredListener)
     */
    @Override
    public void start(String timerId, int delayInMillis, ITimerExpiredListener onTimerExpiredListener) {
        TimerAttributes t = new TimerAttributes(timerId, delayInMillis, onTimerExpiredListener);
        // A later start with the same id replaces the earlier entry, and unlike TimerController no
        // cancel is recorded.
        startedTimers.put(timerId, t);
    }

    /**
     * Returns the live map, so later calls show through.
     */
    public Map<String, TimerAttributes> getStartedTimers() {
        return startedTimers;
    }

    public List<String> getCancelledTimers() {
        return cancelledTimers;
    }

    /**
     * Empties both records.
     */
    public void clear() {
        startedTimers.clear();
        cancelledTimers.clear();
    }

}
