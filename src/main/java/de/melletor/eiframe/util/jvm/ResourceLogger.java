/*
 * Starts a low-priority daemon thread that waits 30 seconds, then repeatedly writes one
 * semicolon-separated line of JVM metrics to the log4j logger "JVMRESOURCES" and sleeps for the
 * configured delay. startResourceLogging must run first, because it fills the static MXBean
 * fields, the CPU count and the delay that the thread reads on each round. Garbage collection
 * totals are recomputed into shared static fields before each line is built. The CPU percentage
 * comes from process CPU time and uptime measured against a baseline taken on the first call. main
 * is a test driver that adds one sleeping thread per second so the thread figures visibly grow.
 */
package de.melletor.eiframe.util.jvm;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Loggt in regelmaessigen Abstaenden die Ressourcenverhaeltnisse der JVM
 * ueber den Logger "JVMRESOURCES".
 */
public class ResourceLogger {
    /**
     * Default of one hour; startResourceLogging overwrites it, and the logging thread reads it
     * again before every sleep.
     */
    static long delayBetweenLogsInMillis = 1000 * 60 * 60;//einmal in der stunde

    /**
     * Sums over all garbage collectors, rewritten by updateGarbageCollectionData on each logging
     * round just before they are printed.
     */
    static long totalGarbageCollectionCount = 0;
    static long totalGarbageCollectionTime = 0;
    /**
     * Processor count taken in startResourceLogging; getCPU divides by it so the percentage refers
     * to all cores together.
     */
    private static int nCPUs;


    /**
     * Some sample threads
     */
    private static class NeverEndingThread extends Thread{
        private int value;
        NeverEndingThread(){
        }
        public void run() {
            try {
                // One billion milliseconds, about 11.5 days, so in practice the thread just stays
                // alive and counts toward the thread statistics.
                Thread.sleep(1000 * 1000 * 1000);
            } catch (InterruptedException e) {
                logger.debug("interrupted, leaving thread");
                // Interruption is the only way to end the thread early.
                return;
            }
        }

        public int get() {
            return value;
        }
    }


    /**
     * Watching the JVM's behavior
     */
    private static class JVMResourceLogger extends Thread{
        /**
         * Baseline set once by the first getCPU call and never updated afterwards, so later values
         * average over the whole time since that call.
         */
        private long prevProcessCpuTime;
        private long prevUpTime;

        JVMResourceLogger(){
        }

        public void run() {

            try {
                // An interrupt during this first wait ends the thread before anything is logged.
                Thread.sleep(30 * 1000);//30 sekunden warten bevor es los geht
            } catch (InterruptedException e) {
                logger.debug("interrupted, leaving thread");
                return;
            }

            try {
                Logger jvmResourcesLogger = Logger.getLogger("JVMRESOURCES");

                while (true) {

                    // Must run before the log line is built, since the line reads the static
                    // totals this call refreshes.
                    updateGarbageCollectionData();

                    MemoryUsage muHeap = memoryMXBean.getHeapMemoryUsage();
                    MemoryUsage muNonHeap = memoryMXBean.getNonHeapMemoryUsage();

                    // Field names and values alternate between semicolons in a fixed order.
                    // uptimeInDays uses integer division, so 36 hours of uptime prints 1.
                    jvmResourcesLogger.info(
                            ";JVMResources"
                                    + ";heap.used;" + muHeap.getUsed()
                                    + ";non-heap.used;" + muNonHeap.getUsed()
                                    + ";threadCount;" + threadMXBean.getThreadCount()
                                    + ";loadAverage;" + osMXBean.getSystemLoadAverage()
                                    + ";cpu;" + getCPU()
                                    + ";heap.init;" + muHeap.getInit()
                                    + ";heap.committed;" + muHeap.getCommitted()
                                    + ";heap.max;" + muHeap.getMax()
                                    + ";non-heap.init;" + muNonHeap.getInit()
                                    + ";non-heap.committed;" + muNonHeap.getCommitted()
                                    + ";non-heap.max;" + muNonHeap.getMax()
                                    + ";objectsPendingFinalization;" + memoryMXBean.getObjectPendingFinalizationCount()
                                    + ";peekThreadCount;" + threadMXBean.getPeakThreadCount()
                                    + ";totalStartedThreadCount;" + threadMXBean.getTotalStartedThreadCount()
                                    + ";loadedClassCount;" + classLoadingMXBean.getLoadedClassCount()
                                    + ";totalLoadedClassCount;" + classLoadingMXBean.getTotalLoadedClassCount()
                                    + ";unloadedClassCount;" + classLoadingMXBean.getUnloadedClassCount()
                                    + ";uptimeInDays;" + runtimeMXBean.getUptime() / (1000 * 60 * 60 * 24)
                                    + ";totalGarbageCollectionCount;" + totalGarbageCollectionCount
                                    + ";totalGarbageCollectionTime;" + totalGarbageCollectionTime
                                    + ";threadsInstancesPerName;" + getAllActiveThreadsInfo()

                    );

                    try {
                        // The delay field is read on every round, so a later startResourceLogging
                        // call also changes the interval of an already running thread.
                        Thread.sleep(delayBetweenLogsInMillis);
                    } catch (InterruptedException e) {
                        // An interrupted sleep is only logged; the loop continues with the next
                        // round.
                        logger.debug("unexpected interruption of sleep",e);
                    }
                }
            } catch (Exception e) {
                // Any other exception, for example from an MXBean left null because
                // startResourceLogging was not called, ends the loop and the thread for good.
                logger.error("unexpected exception",e);
            }


        }

        /**
         * @return [0,100] entspricht %
         */
        private int getCPU() {
            // Without the com.sun bean there is no process CPU time, so the value is always 0.
            if (sunOsMxBean==null) return 0;

            if (prevProcessCpuTime>0 && prevUpTime>0) {
                long elapsedCpu = sunOsMxBean.getProcessCpuTime() - prevProcessCpuTime;
                long elapsedTime = runtimeMXBean.getUptime() - prevUpTime;

                // CPU time is in nanoseconds and uptime in milliseconds, so dividing by elapsed ms
                // times 10000 times cores gives a percentage: 60e9 ns over 60000 ms on 2 cores
                // gives 60e9 / 1.2e9 = 50. The result is capped at 100.
                float cpuUsage = Math.min(100F, elapsedCpu / (elapsedTime * 10000F * nCPUs));

                return Math.round(cpuUsage);
            } else {
                // The first call only records the baseline and reports 0.
                prevProcessCpuTime = sunOsMxBean.getProcessCpuTime();
                prevUpTime = runtimeMXBean.getUptime();
                return 0;
            }
        }

        private String getAllActiveThreadsInfo(){
            // Counts threads per name; threads with the same name are grouped.
            Map<String,Integer> counter = new HashMap<String, Integer>();
            SortedMap<String,String> sorted = new TreeMap<String, String>();
            try {
                ThreadInfo[] tis = threadMXBean.getThreadInfo(threadMXBean.getAllThreadIds());
                StringBuffer sb = new StringBuffer();
                for (ThreadInfo ti : tis) {
                    // getThreadInfo yields null for threads that ended after their ids were
                    // fetched; these are skipped.
                    if (ti!=null){
                        String threadName = ti.getThreadName();
                        if (counter.containsKey(threadName)){
                            int c = counter.get(threadName);
                            c++;
                            counter.put(threadName,c);
                        }else{
                            counter.put(threadName,1);
                        }
                    }
                }
                // Schluessel so bauen, dass die haeufigsten Threadnamen zuerst sortiert werden
                for (String threadName : counter.keySet()) {
                    // Key example: a name seen 3 times gets 0999997-name and one seen once gets
                    // 0999999-name, so higher counts sort first and equal counts fall back to name
                    // order.
                    sorted.put(String.format("%07d", 1000000-counter.get(threadName)) + "-"+ threadName, threadName);
                }
                for (String threadName : sorted.values()) {
                    // Output is name;count; pairs, for example abc;5;main;1;.
                    sb.append(threadName + ";" + counter.get(threadName) + ";");
                }
                return sb.toString();
            } catch (RuntimeException e) {
                logger.warn("could not read thread info",e);
                // A fixed marker replaces the thread list so the log line is still written.
                return ">could not read thread info<";
            }
        }

        private void updateGarbageCollectionData(){
            // The totals are rebuilt from scratch each time because the collector counters are
            // already cumulative.
            totalGarbageCollectionCount=0;
            totalGarbageCollectionTime=0;
            try{
                for (GarbageCollectorMXBean garbageCollectorMXBean : garbageCollectorMXBeans) {
                    totalGarbageCollectionCount += garbageCollectorMXBean.getCollectionCount();
                    totalGarbageCollectionTime += garbageCollectorMXBean.getCollectionTime();
                }
            } catch (Exception ex){
                logger.warn("unhandled exception", ex);
                // After any failure both totals read 0 rather than a partial sum.
                totalGarbageCollectionCount=0;
                totalGarbageCollectionTime=0;
            }
        }
    }

    /**
     * startet das threadbasierte logging der resourcenverhaeltnisse
     * es wird ein deamonthread gestartet, dh ein programm stoppt seinen lauf nicht einfach, wenn nur deamon threads noch am leben sind
     */
    public static void startResourceLogging(long delayBetweenLogsInMillis){
        // Stored in the static field that the logging thread reads before each sleep.
        ResourceLogger.delayBetweenLogsInMillis = delayBetweenLogsInMillis;

        memoryMXBean = ManagementFactory.getMemoryMXBean();
        logger.debug("memoryMXBean="+memoryMXBean);

        threadMXBean = ManagementFactory.getThreadMXBean();
        logger.debug("threadMXBean="+threadMXBean);

        classLoadingMXBean = ManagementFactory.getClassLoadingMXBean();
        logger.debug("classLoadingMXBean="+classLoadingMXBean);

        runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        logger.debug("runtimeMXBean="+runtimeMXBean);

        osMXBean = ManagementFactory.getOperatingSystemMXBean();
        logger.debug("osMXBean="+osMXBean);
        // Read once here; getCPU uses this value for the whole run.
        nCPUs = osMXBean.getAvailableProcessors();

        if (osMXBean instanceof com.sun.management.OperatingSystemMXBean){
            // Only this com.sun subtype offers process CPU time; otherwise the field stays null
            // and getCPU reports 0.
            sunOsMxBean = (com.sun.management.OperatingSystemMXBean)osMXBean;
        }

        garbageCollectorMXBeans = ManagementFactory.getGarbageCollectorMXBeans();
        logger.debug("garbageCollectorMXBeans="+garbageCollectorMXBeans);

        // Each call starts another logging thread and reassigns the shared fields.
        JVMResourceLogger jvmResourceLogger = new JVMResourceLogger();
        // As a daemon the thread does not keep the JVM alive, and minimal priority keeps it behind
        // the application's own threads.
        jvmResourceLogger.setDaemon(true);
        jvmResourceLogger.setPriority(Thread.MIN_PRIORITY);
        jvmResourceLogger.setName("JvmResourceLoggerThread");
        jvmResourceLogger.start();

    }

    /**
     * startet das threadbasierte logging der resourcenverhaeltnisse
     * es wird ein deamonthread gestartet, dh ein programm stoppt seinen lauf nicht einfach, wenn nur deamon threads noch am leben sind
     */
    public static void startResourceLogging(){
        // One hour between log lines.
        startResourceLogging(1000*60*60);
    }

    static Logger logger = Logger.getLogger(ResourceLogger.class);
    private static MemoryMXBean memoryMXBean;
    private static ThreadMXBean threadMXBean;
    private static ClassLoadingMXBean classLoadingMXBean;
    private static RuntimeMXBean runtimeMXBean;
    private static OperatingSystemMXBean osMXBean;
    private static com.sun.management.OperatingSystemMXBean sunOsMxBean;
    private static List<GarbageCollectorMXBean> garbageCollectorMXBeans;


    /**
     * Testprogramm: startet viele schlafende Threads und loggt dabei die Ressourcen
     * @param args
     * @throws InterruptedException
     */
    public static void main(String[] args) throws InterruptedException {
        // Gives log4j a console appender so the test output is visible.
        BasicConfigurator.configure();
        // Logs every 10 seconds instead of hourly, so the growth shows up quickly.
        ResourceLogger.startResourceLogging(10*1000);
        // Starts up to 100000 threads, one per second, all named abc, so the abc count in
        // threadsInstancesPerName rises with each log line.
        for (int i=0 ; i<100000 ; i++){
            NeverEndingThread neverEndingThread = new NeverEndingThread();
            neverEndingThread.setDaemon(true);
            neverEndingThread.setName("abc");
            neverEndingThread.start();
            Thread.sleep(1*1000);
        }
        // Keeps main alive, since all started threads are daemons and would not keep the JVM
        // running.
        Thread.sleep(1000000000);
    }

}
