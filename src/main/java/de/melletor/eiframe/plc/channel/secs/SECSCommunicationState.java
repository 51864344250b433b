package de.melletor.eiframe.plc.channel.secs;

/**
 *
 * 0 = disabled
 * 1 = communicating
 * 2 = WAIT CR FROM HOST AND WAIT CRA
 * 3 = WAIT CR FROM HOST AND WAIT DELAY
 * 4 = NOT COMMUNICATING
 *
 */
public enum SECSCommunicationState
{
    DISABLED((short) 0),
    COMMUNICATING((short) 1),
    WAIT_CR_FROM_HOST_AND_WAIT_CRA((short) 2),
    WAIT_CR_FROM_HOST_AND_WAIT_DELAY((short) 3),
    NOT_COMMUNICATING((short) 4);

    /**
     * Numeric code per the DCP encoding; for these constants it equals the ordinal.
     */
    private final short dcpEncoding;

    private SECSCommunicationState(final short dcpEncoding)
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

    /**
     * DCPEncoding to Enum
     *
     * @param dcpEncoding Number according to the DCP-Encoding-Doc
     * @return Enum matching the dcpEncoding, null if not found
     */
    public static SECSCommunicationState find(final short dcpEncoding)
    {

        // Explicit mapping, so the result does not depend on declaration order; any code outside 0
        // to 4, including negatives, yields null rather than an exception.
        switch (dcpEncoding)
        {
        case 0:
            return DISABLED;
        case 1:
            return COMMUNICATING;
        case 2:
            return WAIT_CR_FROM_HOST_AND_WAIT_CRA;
        case 3:
            return WAIT_CR_FROM_HOST_AND_WAIT_DELAY;
        case 4:
            return NOT_COMMUNICATING;
        default:
            return null;
        }
    }
}
