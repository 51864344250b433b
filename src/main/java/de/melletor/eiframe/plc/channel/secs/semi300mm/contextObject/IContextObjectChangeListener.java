package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject;

/**
 * If implemented in context object will be notified when contained values would be changed.
 */
public interface IContextObjectChangeListener {

    /**
     * Will be invoked by context object when any internal state has changed.
     * @param contextObject
     */
    public void onContextObjectChanged(AbstractContextObject contextObject);

}
