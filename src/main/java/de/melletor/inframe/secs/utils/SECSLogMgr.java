/*
 * Writes SECS traffic to a log4j logger as text, prefixed with "Received: " or "Sent: " and the
 * SnFm header. info entries for stream 9 also carry a readable error name from the S9Fx texts
 * through getStream9MessageName; the debug variants leave it out. Raw bytes are logged as hex
 * lines of 16, and showLogFrame opens a LogFactor5 viewer window.
 */
package de.melletor.inframe.secs.utils;

import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;

import org.apache.log4j.Logger;
import org.apache.log4j.lf5.LogLevel;
import org.apache.log4j.lf5.StartLogFactor5;
import org.apache.log4j.lf5.viewer.LogBrokerMonitor;

public class SECSLogMgr {
    private static final Logger logger = Logger.getLogger(SECSLogMgr.class);
    private static final String linesep = System.getProperty("line.separator");
    private static final int formatLength = 16;
    /**
     * S9Fx Messages
     */
    public static String S9F1MessageText = "Unrecognized Device ID (UDN)";
    /**
     * Public and not final, so other code can replace the texts that info puts in front of stream
     * 9 entries.
     */
    public static String S9F3MessageText = "Unrecognized Stream Type (USN)";
    public static String S9F5MessageText = "Unrecognized Function Type (UFN)";
    public static String S9F7MessageText = "Illegal Data (IDN)";
    public static String S9F9MessageText = "Transaction Timer Timeout (TTN)";
    public static String S9F11MessageText = "Data Too Long (DLN)";
    public static String S9F13MessageText = "Conversation Timeout (CTN)";

    public static void debug(byte[] msg, boolean received) {
        // Bytes print as two-digit hex with a line break after each 16.
        logger.debug((received ? "Received: " : "Sent: ") + linesep + ByteHelper.toHexString(msg, formatLength) + linesep);
    }

    public static void info(SECS2Message msg, boolean received) {
        String errMsg = "";

        // Example: S9F7 logs "(Illegal Data (IDN)) " just before the SML text.
        if (msg.getStream() == 9) {
            errMsg = getStream9MessageName(msg.getFunction(), errMsg);
        }

        logger.info((received ? "Received: " : "Sent: ") + "S" + msg.getStream() + "F" + msg.getFunction() +
                linesep + errMsg + msg.toSMLString() + linesep);
    }

    public static void debug(SECS2Message msg, boolean received) {
        logger.debug((received ? "Received: " : "Sent: ") + "S" + msg.getStream() + "F" + msg.getFunction() +
                linesep + msg.toSMLString() + linesep);
    }

    public static void log(String str) {
        logger.info(str);
    }

    public static void info(int stream, int function, DataItem item, boolean isWaitingReply, boolean received) {
        String errMsg = "";

        if (stream == 9) {
            errMsg = getStream9MessageName(function, errMsg);
        }
        // The logged text carries SnFm twice: once after the direction prefix and again inside
        // str, after any stream 9 name.
        String str = errMsg + "S" + stream + "F" + function +
                " W=" + (isWaitingReply ? "1" : "0") +
                (null == item ? " " : linesep + item.toSMLString()) + ".";

        logger.info((received ? "Received: " : "Sent: ") + "S" + stream + "F" + function + linesep + str + linesep);
    }

    /**
     * Only odd functions 1 to 13 have a text; any other function, including even ones, gives an
     * empty string. Every branch assigns errMsg, so the value passed in is never read.
     */
    private static String getStream9MessageName(int function, String errMsg) {
        switch (function) {
            case 1:
                errMsg = "(" + S9F1MessageText + ") ";
                break;
            case 3:
                errMsg = "(" + S9F3MessageText + ") ";
                break;
            case 5:
                errMsg = "(" + S9F5MessageText + ") ";
                break;
            case 7:
                errMsg = "(" + S9F7MessageText + ") ";
                break;
            case 9:
                errMsg = "(" + S9F9MessageText + ") ";
                break;
            case 11:
                errMsg = "(" + S9F11MessageText + ") ";
                break;
            case 13:
                errMsg = "(" + S9F13MessageText + ") ";
                break;
            default:
                errMsg = "";
                break;
        }
        return errMsg;
    }

    /**
     * Unlike info, adds no stream 9 error name.
     */
    public static void debug(int stream, int function, DataItem item, boolean isWaitingReply, boolean received) {
        String str = "S" + stream + "F" + function +
                " W=" + (isWaitingReply ? "1" : "0") +
                (null == item ? " " : linesep + item.toSMLString()) + ".";

        logger.debug((received ? "Received: " : "Sent: ") + "S" + stream + "F" + function + linesep + str + linesep);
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
}
