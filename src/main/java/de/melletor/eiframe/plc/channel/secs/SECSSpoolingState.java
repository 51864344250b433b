/*
 * Spooling states, each carrying a short encoding that equals its declaration position, from 0 to
 * 6.
 */
package de.melletor.eiframe.plc.channel.secs;

public enum SECSSpoolingState
{
    SPOOL_INACTIVE((short) 0),
    NO_SPOOL_OUTPUT_AND_SPOOL_NOT_FULL((short) 1),
    TRANSMIT_SPOOL_AND_SPOOL_NOT_FULL((short) 2),
    PURGE_SPOOL_AND_SPOOL_NOT_FULL((short) 3),
    NO_SPOOL_OUTPUT_AND_SPOOL_FULL((short) 4),
    TRANSMIT_SPOOL_AND_SPOOL_FULL((short) 5),
    PURGE_SPOOL_AND_SPOOL_FULL((short) 6);

    public static SECSSpoolingState getSECSSpoolingState(int value)
    {
        // The lookup indexes by declaration order rather than by searching the encodings, so 2
        // gives TRANSMIT_SPOOL_AND_SPOOL_NOT_FULL, while a value below 0 or above 6 throws
        // ArrayIndexOutOfBoundsException instead of returning null.
        return SECSSpoolingState.class.getEnumConstants()[value];

    }

    private final short dcpEncoding;

    private SECSSpoolingState(final short dcpEncoding)
    {
        this.dcpEncoding = dcpEncoding;
    }

    /**
     * @return the dcpEncoding
     */
    public short getDcpEncoding()
    {
        return dcpEncoding;
    }

}
