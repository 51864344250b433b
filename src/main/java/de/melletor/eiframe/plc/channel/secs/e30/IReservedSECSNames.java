package de.melletor.eiframe.plc.channel.secs.e30;

/**
 * Implementors of this interface contain reserved SECS-Names as specified in SEMI-E30.
 */
public interface IReservedSECSNames {

    /**
     * Retrieve the reserved SECS-Name as a {@link String}.
     * @return The reserved SECS-Name.
     */
    public String getName();

}
