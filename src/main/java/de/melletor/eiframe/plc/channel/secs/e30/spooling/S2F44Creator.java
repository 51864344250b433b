/*
 * Builds the S2F44 reply to a received S2F43 by checking each requested stream and function
 * against the driver's supported map. Accepted functions are collected per stream into the
 * driver's spooling map. Each refused stream is listed with an STRACK code and, for code 3, the
 * unknown function ids, and any refusal sets RSPACK to 1. Only with RSPACK 0 does it enable host
 * spooling and store the map; an empty request instead disables spooling and purges the spool.
 */
package de.melletor.eiframe.plc.channel.secs.e30.spooling;

import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class S2F44Creator {
    
    /*
     * GEM Controlled Spooling: builds the S2F44 reply for a received S2F43
     */
    public static DataItem create(ISpooling spoolingDriver, SECS2Message message) {
        int STRID, FCNID, fcn;
        boolean fcn_unknown = false;
        boolean stream_unknown = false;
        
        E5List ItemS2F44 = new E5List();
        E5List StreamLists = new E5List();
        E5List FunctionList = new E5List();
        
        // Stream numbers mapped to requested function numbers; an empty map means the host listed
        // no streams.
        HashMap<Integer, List<Integer>> Hashmap_SFList = HandleS2F43.getEnabledStreamFunctions(message);
        List<Integer> Hashmap_FunctionList = new ArrayList<Integer>();
        // Accepted streams are put into this map inside the loop, even when a later stream is
        // refused.
        HashMap<Integer, List<Integer>> Spool_SFList = spoolingDriver.getSpooling_SF_Hashmap();
        List<Integer> Spool_FunctionList = new ArrayList<Integer>();
        HashMap<Integer, List<Integer>> Spool_supported_SFList = spoolingDriver.getSupportedStreamFunctionList();
        List<Integer> Spool_supported_FunctionList = new ArrayList<Integer>();
        
        // RSPACK only ever moves from 0 to 1, so a single refusal anywhere fails the whole reply;
        // STRACK is set again for each stream in every branch.
        byte RSPACK = 0 ;
        byte STRACK =0 ;
        //'Empty' (Host is requesting to delete all spooling streams and functions):
        //spooling is disabled, settings are reset and the spooling DB is cleared
        if (Hashmap_SFList.isEmpty())
        {
            // An empty request is always accepted, with RSPACK 0 and an empty stream list.
            ItemS2F44.addDataItem(new E5Binary(new byte[]{RSPACK}), new E5List());
            spoolingDriver.setSpooling_SF_Hashmap(Hashmap_SFList);
            spoolingDriver.setHostEnableSpooling(false);
            spoolingDriver.resetSpoolSettingsAndPurgeDB();
            return ItemS2F44;
            
        } // Empty request end
        
        Set<Integer> StreamKeysNew = Hashmap_SFList.keySet();//new streams or functions for the spooling
        Iterator i = StreamKeysNew.iterator();
        while (i.hasNext()) 
        {
            stream_unknown = true;
            STRID = (Integer) i.next();
            // Stream 1 is refused with STRACK 1 whether or not the supported map lists it.
            if (STRID != 1)//STRID ungleich 1
            {
                Set<Integer> StreamKeysSupported = Spool_supported_SFList.keySet();//Limits for the supported streams and functions for the spooling
                Iterator j = StreamKeysSupported.iterator();
                while (j.hasNext()) 
                {
                    int STRID_Supported = (Integer) j.next();
                    if (STRID == STRID_Supported)//supported streams
                    {
                        stream_unknown = false;
                        STRACK = 0;// STRID is supported. Functions are checkt if also they are supported
                        Hashmap_FunctionList = Hashmap_SFList.get(STRID);
                        Spool_supported_FunctionList = Spool_supported_SFList.get(STRID);
                        //S2F44 
                        FunctionList = new E5List();
                        
                        // An empty requested function list skips the check and stores an empty
                        // list for the stream.
                        if (Hashmap_SFList.get(STRID).size() != 0) //Streamfunctionlist is filled
                        {
                            for (fcn = 0; fcn < Hashmap_SFList.get(STRID).size(); fcn++)
                            { //Iterate over functionlist and compare with supported functionlist
                                fcn_unknown = true;
                                FCNID = Hashmap_FunctionList.get(fcn).intValue();
                                // The search does not stop at a match, so a function listed twice
                                // as supported is added twice.
                                for (int l = 0; l < Spool_supported_SFList.get(STRID).size(); l++)
                                {
                                    if (FCNID == Spool_supported_FunctionList.get(l).intValue())
                                    {
                                        Spool_FunctionList.add(FCNID);
                                        fcn_unknown=false;
                                    }
                                } //unknown function
                                // A function missing from the supported list gives STRACK 3 and
                                // goes into the reply's function list; the known functions of the
                                // same stream are still kept.
                                if (fcn_unknown)
                                {
                                    STRACK = 3;
                                    RSPACK = 1;
                                    FunctionList.addDataItem(new E5U1(FCNID));
                                }
                            } //function end  
                            
                        } //Empty streamfunctionlist
                        else
                        {
                            FunctionList = new E5List();
                        }
                        Spool_SFList.put(STRID, Spool_FunctionList);
                        // A fresh list keeps the next stream from sharing the list just stored.
                        Spool_FunctionList = new ArrayList<Integer>();
                        
                    }
                }// Stream check end
                // No supported key matched, so the stream gets STRACK 2 with no functions.
                if (stream_unknown)
                {
                    FunctionList = new E5List();
                    STRACK = 2;
                    RSPACK =1;
                } // unknown stream end
            } 
            else if (STRID == 1) //not supported Stream
            {
                FunctionList = new E5List();
                STRACK = 1;  
                RSPACK =1;
            } //Stream 1 end
            
            // Only refused streams appear in the reply. Example: request {2:[1,99]} with supported
            // {2:[1,3]} keeps [1] for stream 2 and replies RSPACK 1 with <2, STRACK 3, <99>>.
            if (STRACK != 0)
            {
                StreamLists.addDataItem(new E5List(new E5U1(STRID), new E5Binary(
                                                    new byte[] { STRACK }), FunctionList));
                
            }
        }
        ItemS2F44.addDataItem(new E5Binary(new byte[]{RSPACK}),StreamLists);
        // Spooling is switched on only when nothing was refused.
        if (RSPACK == 0)
        {
            spoolingDriver.setHostEnableSpooling(true);
            spoolingDriver.setSpooling_SF_Hashmap(Spool_SFList);
        }
        
        return ItemS2F44;
    }

}
