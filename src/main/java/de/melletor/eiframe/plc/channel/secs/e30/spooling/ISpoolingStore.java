/*
 * Declares a bounded message spool with its settings: messages are stored, fetched, counted and
 * purged, while capacity and overwrite mode are set through their own setters.
 */
package de.melletor.eiframe.plc.channel.secs.e30.spooling;

import de.melletor.eiframe.plc.channel.secs.e30.spooling.entity.SpoolSettingsEntity;
import de.melletor.inframe.secs.secs2.SECS2Message;

/**
 * ISpoolingStore - Interface to access the spooling database and the
 * spooling settings
 * 
 * 
 */
public interface ISpoolingStore {

    public void storeMsg(SECS2Message secs2Msg);

    /**
     * In JPASpoolingStore this removes only the message last returned by getMsg, so the two calls
     * go in that order.
     */
    public void deleteLastMessage();

    public SECS2Message getMsg();

    public void purgeDB();

    public long getNumberOfMessages();

    public boolean isDBEmpty();

    public boolean isDBFull();

    public void setOverWriteSpool(boolean overWriteSpool);

    public void setMaxSpoolMessages(long maxSpoolMessages);

    public void store(Object entity);

    public SpoolSettingsEntity getSpoolSettingsEntity();

    public long getSpoolCountTotal();

}
