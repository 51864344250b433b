package de.melletor.eiframe.plc.channel.secs;

public enum PLCDiscBehaviour
{
    DisableComStateAfterOnePlcDisconnects(0),
    
    /**
     * The communicationstate is disabled after the last client disconnects from the PLCChannel, this means that a set of PLCs is disconnected from the PLCChannel.
     * If an enable-request is received the channel tries to build up a new connection with the I-Frame framework and refuses all incoming connections
     * from remote PLCs until the I-Frame framework connection is established.
     */
    DisableComStateAfterAllPlcsAreDisconnected(1),

    DoNotDisconnectRefuseRemoteRequests(2);
    
    int id;

    private PLCDiscBehaviour(int id)
    {
        this.id = id;
    }

    public int getID()
    {
        return this.id;
    }

    /**
     * Returns the constant whose id matches, or null when no constant has that id; callers must
     * handle null for any value outside 0 to 2.
     */
    public static PLCDiscBehaviour getByID(int id)
    {
        PLCDiscBehaviour result = null;
        PLCDiscBehaviour[] values = PLCDiscBehaviour.values();
        for (PLCDiscBehaviour plcDisconnectComStateBehaviour : values)
        {
            if (plcDisconnectComStateBehaviour.getID() == id)
            {
                result = plcDisconnectComStateBehaviour;
                break;
            }
        }
        return result;
    }
}
