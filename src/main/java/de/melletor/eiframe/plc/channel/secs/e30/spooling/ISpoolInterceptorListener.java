package de.melletor.eiframe.plc.channel.secs.e30.spooling;

/**
 * 
 * Intereface for a spool interceptor listener
 * 
 */
public interface ISpoolInterceptorListener {

    /**
     * Takes no argument, so listeners must query the new spooling state themselves.
     */
    public void onSpoolingStatusChanged();

}
