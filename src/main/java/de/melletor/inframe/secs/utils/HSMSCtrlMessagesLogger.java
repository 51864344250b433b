/*
 * Writes SECS messages to a log4j logger as text: whole messages through their SML form, or
 * stream, function, wait bit and an optional data item, or raw bytes as hex lines of 16. Each
 * entry starts with "Received: " or "Sent: ", chosen by the received flag, then a line break.
 */
package de.melletor.inframe.secs.utils;

import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;

import org.apache.log4j.Logger;
import org.apache.log4j.lf5.LogLevel;
import org.apache.log4j.lf5.StartLogFactor5;
import org.apache.log4j.lf5.viewer.LogBrokerMonitor;

public class HSMSCtrlMessagesLogger {
    private static final Logger logger = Logger.getLogger(HSMSCtrlMessagesLogger.class);
    private static final String linesep = System.getProperty("line.separator");
    private static final int formatLength = 16;

    public static void info(SECS2Message msg, boolean received) {
        logger.info((received ? "Received: " : "Sent: ") + linesep + msg.toSMLString() + linesep);
    }

    public static void debug(SECS2Message msg, boolean received) {
        logger.debug((received ? "Received: " : "Sent: ") + linesep + msg.toSMLString() + linesep);
    }

    public static void log(String str) {
        logger.info(str);
    }

    /**
     * Builds e.g. "S1F13 W=1", then the item's SML on a new line and a closing period; a null item
     * gives "S1F13 W=1 .".
     */
    public static void info(int stream, int function, DataItem item, boolean isWaitingReply, boolean received) {
        String str = "S" + stream + "F" + function +
                " W=" + (isWaitingReply ? "1" : "0") +
                (null == item ? " " : linesep + item.toSMLString()) + ".";

        logger.info((received ? "Received: " : "Sent: ") + linesep + str + linesep);
    }

    public static void debug(int stream, int function, DataItem item, boolean isWaitingReply, boolean received) {
        String str = "S" + stream + "F" + function +
                " W=" + (isWaitingReply ? "1" : "0") +
                (null == item ? " " : linesep + item.toSMLString()) + ".";

        logger.debug((received ? "Received: " : "Sent: ") + linesep + str + linesep);
    }

    /**
     * opens a LogFactor5 monitor window; every call opens another one
     */
    public static void showLogFrame() {
        new StartLogFactor5();
        LogBrokerMonitor monitor = new LogBrokerMonitor(LogLevel.getLog4JLevels());
        monitor.setFrameSize(600, 400);
        monitor.show();
    }

    /**
     * type labels the raw bytes, which print as two-digit hex, 16 per line, through
     * ByteHelper.toHexString.
     */
    public static void debug(String type, byte[] allBytes, boolean received) {
        logger.debug((received ? "Received: " : "Sent: ") + linesep + type + " " + ByteHelper.toHexString(allBytes, formatLength) + linesep);
    }
}
