/*
 * Resolves a port action name to its constant ignoring case, so "reserveatport" gives
 * ReserveAtPort; unmatched names give null, and a null argument throws NullPointerException at
 * toLowerCase.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort;

public enum PortAction {
    ChangeServiceStatus,
    CancelReservationAtPort,
    ReserveAtPort
    ;

    public static PortAction getPortAction(String portAction){
        PortAction result = null;
        for (PortAction p : values()) {
            if(!p.name().toLowerCase().equals(portAction.toLowerCase())){
                continue;
            }
            result = p;
            break;
        }
        return result;
    }
}
