/*
 * Two static lookups that search the remote commands of every chamber in a PLC configuration. One
 * matches by name, ignoring case, and the other by numeric ID. Both return null when nothing
 * matches. The break leaves only the inner loop, so the outer loop keeps going and a match in a
 * later chamber replaces an earlier one.
 */
package de.melletor.eiframe.plc.channel.utils;

import de.melletor.eiframe.plc.configuration.plc.PLCChamber;
import de.melletor.eiframe.plc.configuration.plc.PLCConfiguration;
import de.melletor.eiframe.plc.configuration.plc.RemoteCommand;

import java.util.List;

/**
 * Looks up remote commands in the PLC configuration.
 *
 */
public class RemoteCommandHelper {

    /**
     * @param plcConfiguration
     * @param commandName
     * @return
     */
    public static RemoteCommand getRemoteCommand(PLCConfiguration plcConfiguration, String commandName) {
        RemoteCommand result = null;


        List<PLCChamber> chambers = plcConfiguration.getChambers();
        for (PLCChamber plcChamber : chambers) {
            List<RemoteCommand> remoteCommands = plcChamber.getCommands().getRemoteCommands();
            for (RemoteCommand remoteCommand : remoteCommands) {
                String rcmdName = remoteCommand.getCommandName();
                // rcmdName must not be null. A null commandName is allowed, and equalsIgnoreCase
                // treats it as no match.
                if (rcmdName.equalsIgnoreCase(commandName)) {
                    result = remoteCommand;
                    // Example: if chambers A and B both hold "Start", the result is B's command,
                    // because this break ends only the scan of A's list.
                    break;
                }
                
            }
        }
        
        return result; 
    }
    
    public static RemoteCommand getRemoteCommand(PLCConfiguration plcConfiguration, long commandID) {
        RemoteCommand result = null;

        List<PLCChamber> chambers = plcConfiguration.getChambers();
        for (PLCChamber plcChamber : chambers) {
            List<RemoteCommand> remoteCommands = plcChamber.getCommands().getRemoteCommands();
            for (RemoteCommand remoteCommand : remoteCommands) {
                long rcmdID = remoteCommand.getCommandID();
                // Same chamber rule as the name lookup: the last chamber holding the ID supplies
                // the result.
                if (rcmdID == commandID) {
                    result = remoteCommand;
                    break;
                }
            }
        }

        return result; 
    }


}
