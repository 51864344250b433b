/*
 * Declares the remote-command handler contract: setup from a channel context, SECS S2F41 and S2F49
 * handling, DCP P5 handling, and running a P5 action by number for a host with a list of
 * variables. It also sends remote commands to a port, with or without waiting for an answer.
 * Further hooks react to timer expiry, DCP disconnects and JMX notifications, and getters expose
 * the command being processed, its ID and its binary reply.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.management.Notification;

/**
 * IRemoteCommandHandler
 * <p/>
 * A simples interface for all RemoteComamndhanlders.
 */
public interface IRemoteCommandHandler {
    public long getCurrentRemoteCommandID();

    public SECS2Message getCurrentRemoteCommand();

    public E5Binary get_reply();

    public void setContext(IChannelContext channelContext) throws InvalidConfigurationException;

    public void handleSECSMessageS2F41(SECS2Message message);

    public void handleSECSMessageS2F49(SECS2Message message);

    public void handleDCPMessageP5(DCPMessage message);

    public void executeP5Mx(int mxNummber, String host, List<DCPVariable<?>> variables);

    /**
     * Receives the host whose timer ran out and the time it expired.
     */
    public void onTimerExpired(String host, Date when);

    public void onDCPDisconnected(String stackName);

    public void sendRCMD(String command, List<Parameter> parameters, int port);

    /**
     * Unlike sendRCMD, this returns the acknowledgement data as a list of objects, so the caller
     * can inspect the answer.
     */
    public ArrayList<Object> sendRCMDWithAck(String command, List<Parameter> parameters, int port);

    public void handleNotification(Notification notification, Object o);
}
