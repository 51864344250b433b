package de.melletor.eiframe.plc.channel.secs.e30.spooling;

import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * S2F43 (Reset Spooling Streams and Functions) handling.
 * 
 */
public class HandleS2F43 {

    /**
     * Creates an S2F44 message with acknowledge "0" and an empty stream list
     * 
     */

    public SECS2Message createS2F43() {
        E5List list = new E5List();
        list.addDataItem(new E5Binary("0"));
        list.addDataItem(new E5List());
        return new SECS2Message(2, 44, list, 0);
    }

    /**
     * Takes a secs2message and returns the hashmap with all spooled streams and
     * fucntions in a secs2message
     * 
     * @param secs2message
     * @return HashMap<Integer,List<Integer>> Hashmap mit Streams und darin
     *         Functions die Spoolend sind
     */
    public static HashMap<Integer, List<Integer>> getEnabledStreamFunctions(SECS2Message secs2message) {
        int stream, funct;
        HashMap<Integer, List<Integer>> toBeSpooledSFs = new HashMap<Integer, List<Integer>>();
        ArrayList<Integer> ListOfFunctionsToBeSpooled;
        E5List streamlist, functionlist, list;
        // Expects L[L[STRID U1, L[FCNID U1...]]...]. Items of any other type throw
        // ClassCastException.
        list = ((E5List) secs2message.getDataItem());
        // if there is an empty secs2message the spooling function is
        // deactivated
        if (list.dataLength() == 0) {
            // An empty top list yields an empty map. S2F44Creator treats that as disabling
            // spooling.
            toBeSpooledSFs.clear();
        } else {
            // iterate over all streams
            for (stream = 0; stream < list.dataLength(); stream++) {
                // get Stream data item
                streamlist = (E5List) list.getDataItems().get(stream);
                // get function list
                functionlist = (E5List) streamlist.getDataItems().get(1);

                // A stream with an empty function list maps to an empty list. A STRID repeated
                // later in the message replaces the earlier entry.
                if (functionlist.dataLength() <= 0) {
                    toBeSpooledSFs.put(
                            (int) ((E5U1) streamlist.getDataItems().get(0)).longValue(),
                            new ArrayList<Integer>());
                } else {
                    ListOfFunctionsToBeSpooled = new ArrayList<Integer>();

                    for (funct = 0; funct < functionlist.dataLength(); funct++) {
                        ListOfFunctionsToBeSpooled.add((int) ((E5U1) functionlist
                                .getDataItems().get(funct)).longValue());
                    }

                    toBeSpooledSFs.put(
                            (int) ((E5U1) streamlist.getDataItems().get(0)).longValue(),
                            ListOfFunctionsToBeSpooled);
                }

            }// streams end
        }
        return toBeSpooledSFs;
    }
}
