/*
 * Maps SEMI E87 load port type codes 0 to 6 to constants; getValue gives the code as a short, and
 * getLoadPortType scans values() for the matching code, returning null for any other code, such as
 * 7.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort;

/**
 * <b>SEMI E87</b> load port type.
 */
public enum LoadPortType {
    UNDEFINED(0),
    AGV(1),
    FOUP(2),
    FL6M(3),
    ERGO(4),
    SMIF(5),
    OPENCASSETTE(6);

    /**
     * The constructor always overwrites this initializer.
     */
    int loadPortType = 0;

    LoadPortType(int loadPortType) {
        this.loadPortType = loadPortType;
    }

    public short getValue() {
        return (short)loadPortType;
    }

    public static LoadPortType getLoadPortType(int loadPortType){
        LoadPortType result = null;
        for (LoadPortType loadPortTypeSearch : values()) {
            if(loadPortTypeSearch.getValue() != (short)loadPortType){
                continue;
            }
            result = loadPortTypeSearch;
            break;
        }

        return result;
    }
}
