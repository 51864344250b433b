/*
 * Echoes S2F25 messages. The annotated method receives the request, takes its data item as an
 * E5Binary and passes it unchanged to sendReply together with the original message, so the reply
 * carries the same bytes.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;

import org.apache.log4j.Logger;

/**
 * LoopbackHandler answers S2F25 by sending the received binary data back.
 */
public class LoopbackHandler extends AbstractSECSHandler {

    private Logger log = Logger.getLogger(getClass());

    public LoopbackHandler() throws InvalidConfigurationException {
    }

    @SECSSFHandler(stream = 2, function = 25)
    public void handleSECSMessageS2F25(SECS2Message message) {
        // Throws ClassCastException if the data item is not an E5Binary.
        E5Binary binary = (E5Binary) message.getDataItem();
        sendReply(binary, message);
    }

}
