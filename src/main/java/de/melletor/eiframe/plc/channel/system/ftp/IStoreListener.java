package de.melletor.eiframe.plc.channel.system.ftp;

/**
 * Listener notified when a file is stored.
 *
 */
public interface IStoreListener {

    /**
     * Receives the name of the file that was just stored.
     */
    public void onStor(String fileName);
    
}
