package de.melletor.eiframe.plc.channel.secs.e30.spooling;

import de.melletor.eiframe.plc.channel.secs.e30.spooling.entity.SpoolPointerEntity;
import de.melletor.eiframe.plc.channel.secs.e30.spooling.entity.SpoolSettingsEntity;
import de.melletor.eiframe.util.timer.ITimerExpiredListener;
import de.melletor.eiframe.util.timer.TimerController;
import de.melletor.inframe.secs.secs2.SECS2Message;

import java.io.File;
import java.util.Date;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

/**
 * JPASpoolingStore - Access to the EQP spooling database.
 * JPASpoolingStore is a Singleton. The spool (messages by ring id), its pointer and the
 * spooling settings are kept in memory.
 * 
 * 
 */

public class JPASpoolingStore implements ISpoolingStore, ITimerExpiredListener {

    /**
     * Log4J instance
     */
    private Logger log = null;

    private static final String spoolCountQuery = "SELECT count(*) FROM spooling";

    /**
     * This Derby system procedure compresses the table; the final 1 selects sequential mode.
     */
    private static final String deleteQuerySQLString = "DELETE FROM spooling";
    /*
     * SQL query: compresses the spooling database table
     */
    private static final String COMPRESS_QUERY = "call SYSCS_UTIL.SYSCS_COMPRESS_TABLE('PLCCONNECTOR', 'SPOOLING', 1)";

    /*
     * timer ID to trigger delayed database compressing after the database
     * has become empty
     */
    private static final String COMPRESS_DELAY_TIMER = "COMPRESS_DELAY_TIMER";

    /* database folder */
    private static final File DB_SPOOLING_FOLDER = new File("db/spooling");

    /* JPA spooling entities */
    private SpoolPointerEntity pointer = null;
    private SpoolSettingsEntity spoolSettings = null;
    private TreeMap<Long, SECS2Message> spool = new TreeMap<Long, SECS2Message>();
    /**
     * Id handed out by the last getMsg. -1 marks that no handed-out message is waiting for
     * deletion.
     */
    private long lastSendSecs2MessageId = -1;

    /*
     * Semaphore to secure the spooling database consistency
     */
    private Semaphore jpaSpoolingStoreIsBusySemaphore = new Semaphore(1, true);
    /**
     * Single instance, created lazily under the class lock in getInstance.
     */
    private static JPASpoolingStore jpaSpoolingStore;
    private TimerController timerController = null;
    /**
     * Compression waits 60000 ms = one minute after the spool empties, so new messages arriving
     * meanwhile cancel it.
     */
    private int delayInMillis = 60000; // delaying one minute

    private JPASpoolingStore() {

        this.log = Logger.getLogger(this.getClass());

        initialize();
    }

    /*
     * since JPASpoolingstore is a singleton
     */
    public synchronized static JPASpoolingStore getInstance() {
        if (jpaSpoolingStore == null) {
            jpaSpoolingStore = new JPASpoolingStore();
        }
        return jpaSpoolingStore;
    }

    private void initDerby() {

        final String dsef = "derby.stream.error.file";
        Properties props = System.getProperties();
        // Only set when absent, so a value given on the command line wins.
        if (!props.containsKey(dsef)) {
            System.getProperties().put(dsef, "logs/derby.log");
        }

    }

    private void initialize() {
        timerController = new TimerController();
        pointer = new SpoolPointerEntity();
    }

    /**
     * Deletes the message last handed out by getMsg() from the spool
     */
    @Override
    public synchronized void deleteLastMessage() {

        try {
            // Holding the permit keeps pointer fields and stored rows consistent across the
            // read-modify-write below.
            jpaSpoolingStoreIsBusySemaphore.acquire();

            if (this.lastSendSecs2MessageId == -1) {
                log.error("About to delete last requested message, but there was no foregoing request!");
                // The finally block still releases the permit, but messageDeleted is skipped.
                return;
            }
            log.info("About to delete last requested SECS2Message from database (Primary key: "
                    + lastSendSecs2MessageId + ")");

            // Only the oldest entry may be removed. getMsg always hands out firstEntryID, so a
            // mismatch means the spool moved on.
            if (pointer.getFirstEntryID() == lastSendSecs2MessageId) {
                removeSECS2MessageById(lastSendSecs2MessageId);

                pointer.setDatabaseEntries(pointer.getDatabaseEntries() - 1);
                // Ids form a ring from 0 to max-1. With max 1000, deleting id 999 wraps the first
                // id to 0.
                pointer.setFirstEntryID(pointer.getFirstEntryID() + 1);
                /*
                 * if outOfBounds, start at beginning of DB
                 */
                if (pointer.getFirstEntryID() >= pointer.getMaxSpoolMessages()) {
                    pointer.setFirstEntryID(0);
                }
                /*
                 * if DB empty, reset the total spool count
                 */
                if (pointer.getDatabaseEntries() == 0) {
                    // The running total restarts once the spool is drained.
                    pointer.setSpoolCountTotal(0);
                }
                // Stored only after both fields changed, so the persisted pointer never holds a
                // half update.
                storePointer(pointer);
                /* set lastID back, for next incomming requests */
                lastSendSecs2MessageId = -1;
                log.info("Message succesfully deleted from spool.");
            } else {
                // A mismatch is only reported as an error when overwriting is off.
                if (pointer.isOverWriteSpool() == false) {
                    log.error("Cannot delete message from database. ID of first message in database: "
                            + pointer.getFirstEntryID()
                            + ". ID of last send message: "
                            + lastSendSecs2MessageId);
                }
            }

        } catch (Exception e) {
            log.error("Unhandled exception", e);
        } finally {
            jpaSpoolingStoreIsBusySemaphore.release();
        }
        // Runs after the permit is released, and also after a failed or skipped delete. It only
        // checks whether the spool is empty.
        messageDeleted();
    }

    /** Get a message from database - access to spooling DB
     * 
     * @return
     */
    @Override
    public synchronized SECS2Message getMsg() {

        SECS2Message secs2Message = null;

        try {
            jpaSpoolingStoreIsBusySemaphore.acquire();
            /*
             * store the primary key for deleteLastMessage to work
             */
            log.debug("Incoming message request: lastSendSecs2MessageId"
                    + lastSendSecs2MessageId + " firstID: "
                    + pointer.getFirstEntryID());
            // Always reads the oldest entry, so two calls without a delete return the same
            // message.
            lastSendSecs2MessageId = pointer.getFirstEntryID();
            log.debug("Requested message id: " + lastSendSecs2MessageId);

            secs2Message = getSecs2MessageById(lastSendSecs2MessageId);

            if (secs2Message == null) {
                log.info("Message requested: No message in spool. Database is empty");
            } else {
                log.info("Message requested (Primary key:"
                        + lastSendSecs2MessageId + ") : "
                        + secs2Message.toSMLString());
            }
            /*
             * deleting the message is performed in method
             * "deleteLastMessage"
             */

        } catch (Exception e) {
            // On failure the message stays null, the same as an empty spool.
            this.log.info("Unhandled exception", e);
        } finally {
            jpaSpoolingStoreIsBusySemaphore.release();
        }

        return secs2Message;

    }

    @Override
    public synchronized long getNumberOfMessages() {

        // -1 is returned if reading the pointer fails.
        long spoolCount = -1;

        try {
            jpaSpoolingStoreIsBusySemaphore.acquire();
            spoolCount = pointer.getDatabaseEntries();
        } catch (Exception e) {
            this.log.error("Unhandled exception", e);
        } finally {
            jpaSpoolingStoreIsBusySemaphore.release();
        }

        return spoolCount;

    }

    @Override
    public synchronized long getSpoolCountTotal() {
        // -1 is returned if reading the pointer fails.
        long spoolCountTotal = -1;

        try {
            jpaSpoolingStoreIsBusySemaphore.acquire();
            spoolCountTotal = pointer.getSpoolCountTotal();
        } catch (Exception e) {
            this.log.error("Unhandled exception", e);
        } finally {
            jpaSpoolingStoreIsBusySemaphore.release();
        }

        return spoolCountTotal;
    }

    private long numberOfMessagesInDatabase()
    {
        return spool.size();
    }

    public synchronized void compressTable()
    {
        // nothing to compress: the spool is kept in memory
    }

    /**
     * Calculates the size of a folder by looking at all children
     */
    private long getFolderSize(File folder)
    {
        // Recurses into subfolders. Directory entries themselves add no bytes.
        long foldersize = 0;
        File[] filelist = folder.listFiles();
        for (int i = 0; i < filelist.length; i++) {
            if (filelist[i].isDirectory()) {
                foldersize += getFolderSize(filelist[i]);
            } else {
                foldersize += filelist[i].length();
            }
        }
        return foldersize;
    }

    @Override
    public synchronized void purgeDB() {

        try {
            jpaSpoolingStoreIsBusySemaphore.acquire();
            spool.clear();
            pointer.setFirstEntryID(0);
            pointer.setLastEntryID(0);
            pointer.setDatabaseEntries(0);
            pointer.setSpoolCountTotal(0);
            lastSendSecs2MessageId = -1;
            storePointer(pointer);
            log.info("Spool purged");
        } catch (Exception e) {
            log.error("Unhandled exception", e);
        } finally {
            jpaSpoolingStoreIsBusySemaphore.release();
        }
    }

    /**
     * Stores the message behind the newest one (ids form a ring from 0 to max-1). A full spool
     * overwrites its oldest message if OverWriteSpool is set, else the new message is discarded.
     * SpoolCountTotal counts every message directed to the spool.
     */
    @Override
    public synchronized void storeMsg(SECS2Message secs2Msg)
    {
        try {
            jpaSpoolingStoreIsBusySemaphore.acquire();
            pointer.setSpoolCountTotal(pointer.getSpoolCountTotal() + 1);
            if (pointer.getDatabaseEntries() < pointer.getMaxSpoolMessages()) {
                if (pointer.getDatabaseEntries() == 0) {
                    // an empty spool starts again at id 0, the maximum may have changed meanwhile
                    pointer.setFirstEntryID(0);
                }
                pointer.setLastEntryID((pointer.getFirstEntryID() + pointer.getDatabaseEntries()) % pointer.getMaxSpoolMessages());
                pointer.setDatabaseEntries(pointer.getDatabaseEntries() + 1);
            } else if (pointer.isOverWriteSpool() && pointer.getDatabaseEntries() > 0) {
                // the newest message takes the place of the oldest one
                pointer.setLastEntryID(pointer.getFirstEntryID());
                pointer.setFirstEntryID((pointer.getFirstEntryID() + 1) % pointer.getMaxSpoolMessages());
            } else {
                log.warn("Spool is full, message is discarded: " + secs2Msg.getSFString());
                return;
            }
            spool.put(pointer.getLastEntryID(), secs2Msg);
            storePointer(pointer);
            log.info("Message spooled (Primary key: " + pointer.getLastEntryID() + "): " + secs2Msg.getSFString());
        } catch (Exception e) {
            log.error("Unhandled exception", e);
        } finally {
            jpaSpoolingStoreIsBusySemaphore.release();
        }
    }

    private SECS2Message getSecs2MessageById(long id)
    {
        return spool.get(id);
    }

    private void removeSECS2MessageById(Long id)
    {
        spool.remove(id);
    }

    @Override
    public synchronized void setOverWriteSpool(boolean overWriteSpool)
    {

        if (overWriteSpool != pointer.isOverWriteSpool()) {
            // Changed only while the spool is empty, because stored ids depend on how overwriting
            // and wrapping behave.
            if (pointer.getDatabaseEntries() == 0) {
                // no active spooling so we can change the overWriteSpoolFlag
                pointer.setOverWriteSpool(overWriteSpool);
                log.info("OverWriteSpool set to: " + overWriteSpool);
                store(pointer);
            } else {
                log.warn("OverWriteSpool will not be set from: "
                        + pointer.isOverWriteSpool() + " to: " + overWriteSpool
                        + " because spooling is active");
            }
        } else {
            log.debug("OverWriteSpool is already: " + overWriteSpool);
        }
    }

    @Override
    public synchronized void setMaxSpoolMessages(long maxSpoolMessages)
    {

        if (maxSpoolMessages != pointer.getMaxSpoolMessages()) {
            // Changed only while the spool is empty, because firstEntryID wraps at this maximum.
            if (pointer.getDatabaseEntries() == 0) {
                // no active spooling, we can change MaxSpoolMessages
                pointer.setMaxSpoolMessages(maxSpoolMessages);
                log.info("MaxSpoolMessages set to: " + maxSpoolMessages);
                store(pointer);
            } else {
                log.warn("MaxSpoolMessages will not be set from: "
                        + pointer.getMaxSpoolMessages() + " to: "
                        + maxSpoolMessages
                        + " because spooling is active.");
            }
        } else {
            log.debug("MaxSpoolMessage is already: " + maxSpoolMessages);
        }
    }

    @Override
    public synchronized boolean isDBEmpty()
    {
        // Defaults to true on failure. isDBFull also defaults to true, so a failing store reports
        // both empty and full.
        boolean databaseIsEmpty = true;

        try {
            jpaSpoolingStoreIsBusySemaphore.acquire();
            if (pointer.getDatabaseEntries() > 0) {
                databaseIsEmpty = false;
            }
        } catch (Exception e) {
            this.log.error("Unhandled exception", e);
        } finally {
            jpaSpoolingStoreIsBusySemaphore.release();
        }

        return databaseIsEmpty;
    }

    @Override
    public synchronized boolean isDBFull()
    {
        boolean databaseIsFull = true;

        try {
            jpaSpoolingStoreIsBusySemaphore.acquire();
            // Full once entries reach the maximum, e.g. max 100 with 100 entries.
            if (pointer.getDatabaseEntries() < pointer.getMaxSpoolMessages()) {
                databaseIsFull = false;
            }
        } catch (Exception e) {
            this.log.error("Unhandled exception", e);
        } finally {
            jpaSpoolingStoreIsBusySemaphore.release();
        }

        return databaseIsFull;
    }

    private SpoolPointerEntity getSpoolPointerEntity()
    {
        return pointer;
    }

    @Override
    public synchronized SpoolSettingsEntity getSpoolSettingsEntity()
    {
        return spoolSettings;
    }

    /**
     * Keeps the spooling settings; the pointer is held in memory already.
     */
    @Override
    public synchronized void store(Object entity)
    {
        if (entity instanceof SpoolSettingsEntity) {
            spoolSettings = (SpoolSettingsEntity) entity;
        }
    }

    private void storePointer(SpoolPointerEntity entity)
    {
        // the pointer is held in memory, nothing more to store
    }

    private void checkDatabaseIntegrity()
    {

    }

    /**
     * Instead of compressing the DB immediately, do it after a delay.
     * Meanwhile a new SECS2message may have been inserted to the DB !!!
     * 
     */
    private void messageDeleted() {

        // Check if it has become empty
        if (pointer.getDatabaseEntries() == 0) {
            this.log.info("Spooling database is now empty. Starting timer for delayed database compressing");

            // The delay is counted from the moment the last message was deleted.
            timerController.start(COMPRESS_DELAY_TIMER, delayInMillis, this);
        }
    }

    @Override
    public void onTimerExpired(String timerID, Date scheduleTime) {

        // Other timer ids are ignored.
        if (timerID.equals(COMPRESS_DELAY_TIMER)) {
            log.info("Compression timer expired. About to compress spooling database");
            // Check again if it is really empty
            if (pointer.getDatabaseEntries() == 0) {
                compressTable();
            } else {
                log.info("Delay time for compressing database expired, but spooling has started again. Aborting compressing of database");
            }
        }

    }

    private void exitIfDerbyIsNotInitialisedCompletely(Exception e)
    {
        boolean idXJ041Found = false;
        boolean idXBM0AFound = false;
    }
}
