/*
 * Declares the spooling layer: an ILayer that also exposes the spool start and full times, the
 * host's map of spooled streams to functions, the supported stream and function map, the host
 * enable flag, S2F43 and acknowledge handling, and a reset that purges the spool.
 */
package de.melletor.eiframe.plc.channel.secs.e30.spooling;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.AbstractMessage;
import de.melletor.inframe.secs.secs2.SECS2Message;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public interface ISpooling extends ILayer<IMessage<?>, AbstractMessage<?>> {

    public Date getSpoolFullTime();

    public void setSpoolFullTime(Date spoolFullTime);

    public Date getSpoolStartTime();

    public void setSpoolStartTime(Date spoolStartTime);

    /**
     * S2F44Creator in this document puts accepted streams into this map and passes it to
     * setSpooling_SF_Hashmap only when every requested item is accepted.
     */
    public HashMap<Integer, List<Integer>> getSpooling_SF_Hashmap();

    public void setSpooling_SF_Hashmap(HashMap<Integer, List<Integer>> spooling_SF_Hashmap);

    public void sendSpool(SECS2Message secs2Message);

    public HashMap<Integer, List<Integer>> getSupportedStreamFunctionList();

    public boolean isHostEnableSpooling();

    public void setHostEnableSpooling(boolean hostEnableSpooling);

    public void respondOnS2F43(SECS2Message secs2Message);

    public void ackReceivedforSF(SECS2Message secs2Message);

    public void init();

    public void resetSpoolSettingsAndPurgeDB();

}
