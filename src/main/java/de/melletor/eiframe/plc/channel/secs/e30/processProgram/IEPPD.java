package de.melletor.eiframe.plc.channel.secs.e30.processProgram;

import java.io.IOException;

public interface IEPPD {
    /**
     * In EPPD an empty PPID deletes all stored process programs.
     */
    public void deletePP(String PPID) throws IOException;
    
    public void addPP(String PPID, byte[] PPBody) throws IOException;

    public byte[] getProcessProgramAsByteArray(String PPID) throws IOException;
    
    /** Get free disk space from PPD
     * 
     * @return free disk space in byte */
    public long getFreeDiskSpace();
}
