/*
 * Resolves a parameter name to its constant ignoring case, so "servicestatus" gives ServiceStatus;
 * an unknown name gives null, and a null name throws NullPointerException.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort;

public enum ParamName {
    ServiceStatus
    ;

    public static ParamName getParamName(String paramName){
        ParamName result = null;
        for (ParamName p : values()) {
            if(!p.name().toLowerCase().equals(paramName.toLowerCase())){
                continue;
            }
            result = p;
            break;
        }
        return result;
    }
}
