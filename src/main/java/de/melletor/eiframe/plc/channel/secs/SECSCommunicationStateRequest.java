package de.melletor.eiframe.plc.channel.secs;

/**
 * Enumeration to transmit the communicationsstate-requests to the I-Frame framework
 *
 */
public enum SECSCommunicationStateRequest
{
    /**
     * Indicates a enable comstate notification from the PLC to the I-Frame framework
     */
    ENABLE,
    /**
     * Indicates a disable comstate notification from the PLC to the I-Frame framework
     */
    DISABLE;
}
