package de.melletor.inframe.copiedFromCore;

import java.io.InterruptedIOException;
import java.nio.channels.ClosedByInterruptException;

import org.apache.log4j.Logger;

public class ThreadUtils {

    /**
     * Method to determine the number of active threads of all threadgroups
     * @return the number of active threads in the top level thread group
     */
    public static int activeCountAllThreads() {
        ThreadGroup topLevelThreadGroup = getTopLevelThreadGroup();
        // activeCount is an estimate and includes all subgroups.
        int activeCount = topLevelThreadGroup.activeCount();
        return activeCount;
    }

    public static ThreadGroup getTopLevelThreadGroup() {
        ThreadGroup threadgroup;
        // Walks up until the root group, whose parent is null.
        for (threadgroup = Thread.currentThread().getThreadGroup(); threadgroup.getParent() != null; threadgroup = threadgroup.getParent()) {
        }
        return threadgroup;
    }

    /**
     * Pauses the current thread for the specified time period plus an additional random interval in order to stop it from starting concurrently with another thread.
     * 
     * @param delayInMillis
     *            is the base delay in millis
     * @param maxAdditionalRandomDelayInMillis
     *            is the max additional delay imillis - will vary randomly with each invocation
     * @throws InterruptedException
     */
    public static void sleepRandom(long delayInMillis, long maxAdditionalRandomDelayInMillis)
            throws InterruptedException {

        // add random factor in order to stop tasks that have the same period from starting concurrent
        long randomDelay = (long) (Math.random() * (double) maxAdditionalRandomDelayInMillis);
        // e.g. 1000 and 500 sleep between 1000 and 1499 ms, since Math.random is below 1 and the
        // cast truncates.
        long delay = delayInMillis + randomDelay;
        Thread.sleep(delay);
    }

    /**
     * True when the thread's interrupt flag is set or the exception comes from an interrupt;
     * isInterrupted leaves the flag set, and a null thread skips that test.
     */
    public static boolean isAboutToShutDown(Thread t, Exception ex) {
        if (t != null && t.isInterrupted()) {
            return true;
        } else if (ex instanceof InterruptedIOException) {
            return true;
        } else if (ex instanceof InterruptedException) {
            return true;
        } else if (ex instanceof ClosedByInterruptException) {
            return true;
        } else {
            return false;
        }
    }

    public static void sleep(int i) {
        try {
            Thread.sleep(i);
        } catch (InterruptedException e) {
            logger.warn("unexpected exception", e);
            Thread.currentThread().interrupt();
        }

    }

    private static Logger logger = Logger.getLogger(ThreadUtils.class);

}
