/*
 * A channel that only reads and logs its own XML configuration. setContext first runs the
 * inherited context setup. It then parses "<channelName>_Config.xml" from the directory of the
 * main configuration file, with SystemChannelConfiguration as the only registered class, and logs
 * each FTP user it finds. The channel takes no part in message handling: handleMESMessage always
 * returns false, noHandlerFound does nothing and getProtocol returns null.
 */
package de.melletor.eiframe.plc.channel.system;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.layer.AbstractMessage;
import de.melletor.eiframe.layer.AbstractProtocol;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.plc.channel.AbstractChannel;
import de.melletor.eiframe.plc.channel.handler.IHandler;
import de.melletor.eiframe.plc.channel.system.configuration.channel.FtpUser;
import de.melletor.eiframe.plc.channel.system.configuration.channel.SystemChannelConfiguration;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * System Channel
 *
 */
public class SystemChannel extends AbstractChannel {

    private Logger log = Logger.getLogger(this.getClass());

    /**
     * Set by setContext. It stays null before that call, and also when the parsed XML holds no
     * SystemChannelConfiguration.
     */
    private SystemChannelConfiguration configuration = null;

    /**
     * Define the configuration classes belonging to this channel, e.g.
     * all .class files representing the "JAXB" information extracted from the configuration file.
     *
     */
    @Override
    @SuppressWarnings("unchecked")
    public Class<AbstractEIConfiguration>[] getConfigurations() {
        // setContext builds its persistor from this array, so SystemChannelConfiguration is the
        // one root class it is set up to read.
        return new Class[]{SystemChannelConfiguration.class};
    }

    @Override
    protected void noHandlerFound(AbstractMessage<?> receivedMESMessage) {
    }

    @Override
    protected boolean handleMESMessage(IHandler handler, AbstractMessage<?> receivedMESMessage, Method method) {
        // Every message is declined; this channel dispatches nothing to handlers.
        return false;
    }

    /**
     * Sets up the common channel context and then reads this channel's own configuration.
     *
     */
    @Override
    public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {
        // Must run first: the inherited configFileName and channelName used below are read only
        // after this call.
        super.setContext(channelContext);

        // load configuration
        Class<AbstractEIConfiguration>[] listOfConfigurationClasses = getConfigurations();


        ConfigurationPersistor persistor = new ConfigurationPersistor(
                listOfConfigurationClasses);

        // Declared outside the try so the finally block can close it; it stays null when opening
        // the file fails.
        FileInputStream inStream = null;
        // The channel file "<channelName>_Config.xml" beside configFileName is read here with only
        // SystemChannelConfiguration registered. The configurations list passed in the context is
        // not reused.
        File configFile = new File(new File(configFileName).getParent(), this.channelName + "_Config.xml");
        try {
            // Example: configFileName "conf/PLCConfig.xml" with channelName "System" opens
            // conf/System_Config.xml. A bare name such as "PLCConfig.xml" has a null parent, so
            // the file resolves against the working directory.
            inStream = new FileInputStream(configFile);
            // Overwrites the inherited configurations field with the elements parsed from the
            // channel file.
            configurations = persistor.readConfig(inStream);
        } catch (Exception e) {
            // Any failure, including a missing file, is wrapped so the caller gets one exception
            // type that carries the absolute path.
            throw new InvalidConfigurationException("Can not read configuration file " + configFile.getAbsolutePath(),
                    e);
        } finally {
            if (inStream != null) {
                try {
                    // A failure to close is only logged, so it cannot hide the read result or the
                    // exception thrown above.
                    inStream.close();
                } catch (IOException e) {
                    log.warn("Can not close configuration file " + configFile.getAbsolutePath(), e);
                }
            }
        }

        configuration = getConfiguration(SystemChannelConfiguration.class);
        // could be null if not found in XML
        if (configuration != null && configuration.getFtp() != null) {
            // Logs one line per user and repeats the shared FTP port on each line.
            for (FtpUser user : configuration.getFtp().getUser()) {
                log.info("FTP port " + configuration.getFtp().getPort() + ": user '" + user.getName() + "', home '"
                        + user.getHomeDir() + "', write " + user.isWritePermission());
            }
        }
    }

    @Override
    public AbstractProtocol<DCPMessage, ByteMessage, DCPSessionConfiguration> getProtocol() {
        // No protocol is supplied; callers get null.
        return null;
    }

}
