/*
 * Keeps one process-wide, ordered list of stack names with a connected flag each, and writes
 * semicolon-separated rows to the "MTBD" log4j logger. init logs a header row of the names and
 * then an all-zero row. After that, onConnect and onDisconnect each change one stack's flag and
 * log the full row, so the columns stay in header order. Before init the list is empty, so these
 * calls log an empty row.
 */
package de.melletor.eiframe.plc.channel;

import de.melletor.eiframe.misc.Pair;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Logs the connection state of all stacks as CSV lines to the MTBD logger.
 */
public class MTBDLogger {

    private Logger log = Logger.getLogger(getClass());
    private Logger mtbdlogger = Logger.getLogger("MTBD");
    private List<Pair<String, Boolean>> stacks = new ArrayList<>();
    /**
     * The single shared instance, created lazily by getInstance while holding the class lock.
     */
    private static MTBDLogger mtbfLogger = null;
    /**
     * Stops a second init from adding the stacks again, so only the first call's list ever sets
     * the columns.
     */
    private boolean init = false;

    public synchronized static MTBDLogger getInstance() {
        if (MTBDLogger.mtbfLogger == null) {
            MTBDLogger.mtbfLogger = new MTBDLogger();
        }
        return MTBDLogger.mtbfLogger;
    }

    private MTBDLogger() {

    }

    public void init(List<String> stackNames) {

        if (this.init) {
            log.warn("MTBDLogger already initialized");
            return;
        }

        StringBuilder header = new StringBuilder();
        for (String stackName : stackNames) {
            // Null names are skipped, so they get neither a header column nor a state column.
            if (stackName != null) {
                this.stacks.add(new Pair<String, Boolean>(stackName, false));
                header.append(stackName + ";");
            }
        }
        this.init = true;
        this.mtbdlogger.info(header.toString());
        writeCurrentState();
    }

    public void writeCurrentState() {

        StringBuilder stringBuilder = new StringBuilder();

        for (Pair<String, Boolean> pair : this.stacks) {
            Boolean state = pair.getSecond();
            if (state.equals(true)) {
                stringBuilder.append("1;");
            } else {
                stringBuilder.append("0;");
            }
        }
        this.mtbdlogger.info(stringBuilder.toString());
    }

    private String setConnectionStateAndGetCSV(String stackName, Boolean newState) {
        StringBuilder stringBuilder = new StringBuilder();

        for (Pair<String, Boolean> pair : this.stacks) {
            String name = pair.getFirst();
            Boolean state = pair.getSecond();
            // Every pair with a matching name is updated, so a name given twice to init changes in
            // both columns. Example: stacks A and B, then onConnect("B") logs "0;1;".
            if (name.equals(stackName))
                pair.setSecond(newState);
            state = pair.getSecond();
            if (state.equals(true)) {
                stringBuilder.append("1;");
            } else {
                stringBuilder.append("0;");
            }
        }
        return stringBuilder.toString();
    }

    public void onConnect(String stackName) {
        String string = setConnectionStateAndGetCSV(stackName, true);
        this.mtbdlogger.info(string);
    }

    public void onDisconnect(String stackName) {
        String string = setConnectionStateAndGetCSV(stackName, false);
        this.mtbdlogger.info(string);
    }

}
