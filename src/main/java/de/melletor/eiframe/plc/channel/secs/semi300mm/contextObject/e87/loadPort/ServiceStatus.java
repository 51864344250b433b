package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort;

/**
 * <b>SEMI E87</b> service status.
 */
public enum ServiceStatus {
    /**
     * These codes differ from LoadPortTransferState's: IN_SERVICE is 1 here but 4 there, so the
     * two enums cannot be mapped by value.
     */
    OUT_OF_SERVICE(0),
    IN_SERVICE(1);

    int serviceStatus = 0;

    ServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public short getValue() {
        return (short)serviceStatus;
    }

    public static ServiceStatus getServiceStatus(int serviceStatus){
        ServiceStatus result = null;
        for (ServiceStatus portServiceStatus : values()) {
            if(portServiceStatus.getValue() != (short)serviceStatus){
                continue;
            }
            result = portServiceStatus;
            break;
        }

        return result;
    }
}
