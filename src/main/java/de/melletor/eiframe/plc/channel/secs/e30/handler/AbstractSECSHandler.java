/*
 * Base class for SECS message handlers. setContext takes the GEM configuration, the SECS channel
 * and a persistor from the channel context. The send methods then route outgoing primaries and
 * replies through the channel's spool interceptor. setContext must run before any send method,
 * because every send reads secsChannel, which stays null until then. Each reply sent through
 * either sendReply overload is first recorded as the last reply, readable via get_reply. Parameter
 * updates and the time format go through the variableCache field inherited from the parent
 * handler.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.configuration.secs.SECSGEMConfiguration;
import de.melletor.eiframe.plc.channel.handler.AbstractHandler;
import de.melletor.eiframe.plc.channel.handler.IHandler;
import de.melletor.eiframe.plc.channel.secs.e30.IReservedSECSNames;
import de.melletor.eiframe.plc.channel.secs.e30.SECSChannel;
import de.melletor.eiframe.plc.channel.secs.e30.SECSReservedVariableNames;
import de.melletor.eiframe.plc.channel.secs.e30.spooling.SpoolInterceptor;
import de.melletor.eiframe.plc.configuration.channel.ChannelContextParameter;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.jpapersistor.IJPAPersistor;
import de.melletor.eiframe.plc.jpapersistor.JPAPersistor;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;

import org.apache.log4j.Logger;

public abstract class AbstractSECSHandler extends AbstractHandler implements
        IHandler {
    /**
     * Channel name that marks a channel without SECS; setContext compares it case-insensitively
     * and skips the persistor setup for it.
     */
    public String NO_SECS = "NoSECS";
    private Logger log = Logger.getLogger(this.getClass());
    protected IJPAPersistor jpaPersistor = null;
    protected SECSGEMConfiguration secsgemConfiguration = null;
    protected SECSChannel secsChannel = null;

    private DataItem _reply; // last reply sended from any of the sendReply functions
    public Boolean _mode;


    /**
     * The last SECS2Message argument is 1 when a reply is expected and 0 otherwise; the message
     * leaves through the spool interceptor rather than directly through the channel.
     */
    public void sendPrimary(int stream, int function, DataItem dataItem,
                            boolean waitingReply) {
        SECS2Message secs2Message = new SECS2Message(stream, function,
                dataItem, waitingReply ? 1 : 0);

        this.secsChannel.getSpoolInterceptor().sendPrimary(secs2Message);
    }

    public void sendPrimary(SECS2Message secs2Message) {

        this.secsChannel.getSpoolInterceptor().sendPrimary(secs2Message);
    }

    /**
     * Records the reply before sending, so get_reply reflects it even when the interceptor is
     * missing and only a warning is logged.
     */
    public void sendReply(DataItem dataItem, SECS2Message primarySecs2Msg) {
        this.set_reply(dataItem);   // fill the _reply member

        SpoolInterceptor interceptor = this.secsChannel.getSpoolInterceptor();
        if (null != interceptor) {
            this.secsChannel.getSpoolInterceptor().sendReply(dataItem, primarySecs2Msg);
        } else {
            log.warn("no reply is sended because the spoolinterceptor is null");
        }
    }

    /**
     * Addresses the reply by stream, function and transaction ID instead of by the primary
     * message; the reply is recorded before it is handed on.
     */
    public void sendReply(int stream, int function, DataItem dataItem,
                          int transactionId) {
        this.set_reply(dataItem);   // fill the _reply member
        this.secsChannel.getSpoolInterceptor().sendReply(stream, function,
                dataItem, transactionId);
    }

    @Override
    public void setContext(IChannelContext channelContext)
            throws InvalidConfigurationException {
        // The parent's setContext runs first; the configuration and channel are then fetched from
        // the context by parameter key and cast to their expected types.
        super.setContext(channelContext);
        this.secsgemConfiguration = (SECSGEMConfiguration) channelContext
                .getParameter(ChannelContextParameter.secsgemConfiguration);
        this.secsChannel = (SECSChannel) channelContext
                .getParameter(ChannelContextParameter.channel);
        String channelName = this.secsChannel.getChannelName();
        if (!NO_SECS.equalsIgnoreCase(channelName)) {
            jpaPersistor = (IJPAPersistor) channelContext
                    .getParameter(ChannelContextParameter.jpaPersistor);
            // Falls back to the shared JPAPersistor instance when the context supplies no
            // persistor.
            if (jpaPersistor == null)
                jpaPersistor = JPAPersistor.getInstance();
        }

    }

    public short getTimeFormat() {
        // Reads the reserved TimeFormat variable from the cache and unboxes it; a null value gives
        // a NullPointerException and a value that is not a Short gives a ClassCastException.
        short timeFormat = (Short) variableCache.getParameter(
                SECSReservedVariableNames.TimeFormat.getName())
                .getParameterValue();
        return timeFormat;
    }

    protected void updateParameter(IReservedSECSNames parameter, Object value) {
        // Resolves the reserved name via getName and updates the cache entry under that name.
        variableCache.updateParameter(parameter.getName(), value);
    }

    /**
     * Updates parameter. This function is just a wrapper for the function in
     * the varibale cache.
     *
     * @param id
     *            parameter id
     * @param value
     *            parameter value
     */
    protected void updateParameter(long id, Object value) {
        variableCache.updateParameter(id, value);
    }

    /**
     * Updates parameter. This function is just a wrapper for the function in
     * the varibale cache.
     *
     * @param id
     *            parameter name.
     * @param value
     *            parameter value
     */
    protected void updateParameter(String id, Object value) {
        variableCache.updateParameter(id, value);
    }

    /**
     * Returns the last reply which has been sended
     *
     * @return
     */
    public DataItem get_reply() {
        return _reply;
    }

    /**
     * Set the last reply, which has been sended
     *
     * @param _reply
     */
    public void set_reply(DataItem _reply) {
        // Logs at warn level for a null reply and at info level otherwise, then stores the value
        // in both cases.
        if (null == _reply)
            log.warn("set_reply: reply is null");
        else
            log.info("set_reply: reply = " + _reply.toString());

        this._reply = _reply;
    }
}
