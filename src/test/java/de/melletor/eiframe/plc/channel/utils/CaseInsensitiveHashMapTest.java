/*
 * Checks that keys differing only in case collapse onto one entry stored under the lower-case key,
 * and that get, containsKey and remove match a key in any casing.
 */
package de.melletor.eiframe.plc.channel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class CaseInsensitiveHashMapTest {

    @Test
    public void keysAreMatchedIgnoringCaseAndStoredLowerCase() {
        CaseInsensitiveHashMap<String> map = new CaseInsensitiveHashMap<String>();
        map.put("SubstrateCount", "25");
        // This put replaces "25" rather than adding a second entry, so the size stays 1 and later
        // lookups return "13".
        map.put("SUBSTRATECOUNT", "13");

        assertEquals(1, map.size());
        assertEquals(Collections.singleton("substratecount"), map.keySet());
        assertEquals("13", map.get("substrateCount"));
        assertTrue(map.containsKey("Substratecount"));

        // After remove, both containsKey and get must miss for any casing, so no upper- or
        // mixed-case copy of the key may remain.
        assertEquals("13", map.remove("SubStrateCount"));
        assertFalse(map.containsKey("substratecount"));
        assertNull(map.get("SubstrateCount"));
    }
}
