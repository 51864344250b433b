package de.melletor.eiframe.plc.channel.secs.e30.processProgram;

/**
 * Processing program states: 1: EVENT Process Program Created 2: EVENT Process Program Edited 3: EVENT Process
 * Program Deleted
 * 
 * */

public enum ProcessProgramState {
    CREATED((short) 1),
    EDITED((short) 2),
    DELETED((short) 3);

    private final short dcpEncoding;

    private ProcessProgramState(short dcpEncoding) {
        this.dcpEncoding = dcpEncoding;
    }

    public short getDcpEncoding() {
        return dcpEncoding;
    }

    /**
     * This reverses getDcpEncoding. Any code other than 1 to 3 yields null, so callers must handle
     * an unknown encoding.
     */
    public static ProcessProgramState find(short encoding) {
        switch (encoding) {
        case 1:
            return CREATED;
        case 2:
            return EDITED;
        case 3:
            return DELETED;
        default:
            return null;
        }
    }
}
