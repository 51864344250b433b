/*
 * Exercises the persistent spool singleton with a limit of two messages. With overwrite off, a
 * full spool drops new messages but still counts them. With overwrite on, it drops the oldest
 * instead. In both cases messages leave oldest first.
 */
package de.melletor.eiframe.plc.channel.secs.e30.spooling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.E5U4;

public class JPASpoolingStoreTest {

    /**
     * The store is a shared singleton, so emptySpool purges it and sets the limit again before
     * each test.
     */
    private JPASpoolingStore store = JPASpoolingStore.getInstance();

    @Before
    public void emptySpool() {
        store.purgeDB();
        store.setMaxSpoolMessages(2);
    }

    private void spool(long... dataIDs) {
        for (long dataID : dataIDs) {
            store.storeMsg(new SECS2Message(6, 11, new E5U4(dataID), 1));
        }
    }

    /**
     * Reads the oldest message with getMsg and then removes it with deleteLastMessage, as one send
     * would.
     */
    private long sendOldest() {
        SECS2Message msg = store.getMsg();
        store.deleteLastMessage();
        return ((E5U4) msg.getDataItem()).longValue();
    }

    @Test
    public void fullSpoolDiscardsNewMessagesAndSendsInOrder() {
        store.setOverWriteSpool(false);
        spool(1, 2, 3);
        assertTrue(store.isDBFull());
        assertEquals(2, store.getNumberOfMessages());
        // Message 3 was refused by the full spool yet is counted: the total is 3 while two
        // messages are stored.
        assertEquals(3, store.getSpoolCountTotal());

        assertEquals(1, sendOldest());
        spool(4);
        assertEquals(2, sendOldest());
        assertEquals(4, sendOldest());
        assertNull(store.getMsg());
        assertTrue(store.isDBEmpty());
        // The total falls back to 0 once the spool has been emptied.
        assertEquals(0, store.getSpoolCountTotal());
    }

    @Test
    public void fullSpoolWithOverWriteSpoolDropsTheOldest() {
        store.setOverWriteSpool(true);
        // Four messages into a limit of two leave only 3 and 4.
        spool(1, 2, 3, 4);
        assertEquals(2, store.getNumberOfMessages());
        assertEquals(3, sendOldest());
        assertEquals(4, sendOldest());
        assertTrue(store.isDBEmpty());
    }
}
