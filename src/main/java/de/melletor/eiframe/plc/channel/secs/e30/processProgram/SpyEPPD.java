/*
 * Records calls in memory for tests: it remembers the last added PPID, the last deleted PPID and
 * one body, serves that body for any PPID, reports a settable free space, and can be switched to
 * throw IOException.
 */
package de.melletor.eiframe.plc.channel.secs.e30.processProgram;

import java.io.IOException;

public class SpyEPPD implements IEPPD {

    private String lastAddedPP = null;
    private String lastDeletedPP = null;
    /**
     * Once set it is never cleared, so add, delete and read all throw from then on;
     * getFreeDiskSpace still answers.
     */
    private boolean throwIOExecption = false;
    private long freeDiskSpace = 0;
    private byte[] ppBody;

    public void setThrowIOException() {
        this.throwIOExecption = true;
    }

    public String getLastAddedPP() {
        // Reading clears the value, so a second call returns null until another add.
        String ret = lastAddedPP;
        lastAddedPP = null;
        return ret;
    }

    @Override
    public void addPP(String PPID, byte[] PPBody) throws IOException {
        if (throwIOExecption) {
            throw new IOException();
        }
        this.lastAddedPP = PPID;
        this.ppBody = PPBody;
    }

    @Override
    public void deletePP(String PPID) throws IOException {
        // The PPID is recorded before the throw, unlike addPP, which records nothing when it
        // throws.
        lastDeletedPP = PPID;
        if (throwIOExecption) {
            throw new IOException();
        }
    }

    public String getLastDeletedPP() {
        String ret = lastDeletedPP;
        lastDeletedPP = null;
        return ret;
    }

    @Override
    public byte[] getProcessProgramAsByteArray(String PPID) throws IOException {
        if (throwIOExecption) {
            throw new IOException();
        }
        return this.ppBody;
    }

    @Override
    public long getFreeDiskSpace() {
        return freeDiskSpace;
    }

    public void setFreeDiskSpace(long freeDiskSpace) {
        this.freeDiskSpace = freeDiskSpace;
    }

    public void setPP(byte[] processProgramBody) {
        this.ppBody = processProgramBody;
    }

    public byte[] getLastAddedPPBody() {
        return this.ppBody;
    }

}
