/*
 * Checks the in-memory tables behind report definitions, event-report links and enabled events. A
 * removed report becomes unknown while other reports keep their VID lists. Unlinking empties an
 * event's entry without deleting it. The enabled-event set reads back as a sorted list.
 */
package de.melletor.eiframe.plc.channel.secs.e30.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class ReportDefinitionsEntityTest {

    @Test
    public void deletedReportIsUndefinedAndEventKeepsItsLinkEntry() {
        // Reports 1 and 7 get separate VID lists, so the test can show that removing 1 leaves 7
        // untouched.
        ReportDefinitionsEntity reports = new ReportDefinitionsEntity();
        reports.addReport(1, Arrays.asList(100L, 101L));
        reports.addReport(7, Arrays.asList(102L));
        EventReportDefinitionsEntity links = new EventReportDefinitionsEntity();
        links.addEvent(10, new ArrayList<Long>());
        links.addReport(10, 1);
        links.addReport(10, 7);

        // S2F33 with an empty VID list: the report is gone (S6F19 empty, S2F35 LRACK 5)
        reports.remove(Integer.valueOf(1));
        assertFalse(reports.contains(1L));
        assertNull(reports.getReport(1));
        assertEquals(Arrays.asList(102L), reports.getReport(7));

        // unlinking removes the report by its id; the emptied entry still blocks a new link (LRACK 3)
        links.removeReport(10L, 1);
        assertEquals(Arrays.asList(7L), links.getReport(10));
        links.removeReport(10L, 7);
        assertTrue(links.contains(10));
        assertEquals(Collections.emptyList(), links.getReport(10));
        // An unknown event answers null, unlike event 10, whose empty list shows that the event
        // still exists.
        assertNull(links.getReport(11));
    }

    @Test
    public void disabledEventIsNoLongerEnabled() {
        EnabledEventsEntity enabled = new EnabledEventsEntity();
        enabled.setEvents(new HashSet<Long>(Arrays.asList(3L, 1L, 2L)));
        enabled.remove(2);
        assertFalse(enabled.contains(2));
        // The set was built from 3, 1, 2, yet it reads back here as [1, 3], in ascending order.
        assertEquals(Arrays.asList(1L, 3L), enabled.getEvents());

        // enabling all replaces the set
        enabled.setEvents(Collections.singleton(5L));
        assertEquals(Arrays.asList(5L), enabled.getEvents());
    }
}
