/*
 * Receives XML messages from the MES side and passes each to the inherited message dispatch,
 * logging how long the handling took. During setup, setContext loads the channel's own
 * configuration file, stores the resulting FileChannelConfiguration and the MES layer in the
 * shared channel context, then registers a ProcessDataHandler and hands the context to the
 * handlers. Handlers read their settings from that context, so the publishing steps must come
 * before handlersSetContext. Connection events, messages with no handler and protocol lookup do
 * nothing here.
 */
package de.melletor.eiframe.plc.channel.file;

import de.melletor.eiframe.common.IEIListener;
import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.configuration.ConfigurationPersistor;
import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.AbstractMessage;
import de.melletor.eiframe.layer.AbstractProtocol;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.layer.session.simplexml.XMLMessage;
import de.melletor.eiframe.plc.channel.AbstractChannel;
import de.melletor.eiframe.plc.channel.file.configuration.FileChannelConfiguration;
import de.melletor.eiframe.plc.channel.file.handler.ProcessDataHandler;
import de.melletor.eiframe.plc.channel.handler.IHandler;
import de.melletor.eiframe.plc.configuration.channel.ChannelContextParameter;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class FileChannel extends AbstractChannel implements IEIListener<XMLMessage> {

  /**
   * One logger per runtime class, so subclasses log under their own class name.
   */
  private Logger log = Logger.getLogger(this.getClass());

  /**
   * Filled by setContext and also stored in the context under the fileChannelConfiguration key,
   * where FileHandler and ProcessDataHandler read it.
   */
  protected FileChannelConfiguration fileChannelConfiguration;

  /**
   * Times the inherited dispatch with two Date readings in milliseconds, for example start 1000
   * and end 1012 are logged as 12ms.
   */
  @Override
  public void onData(ILayer fromDevice, String subject, XMLMessage receivedMESMessage) {
    // Timer
    Date start = new Date();

    // handle message send it to correct handler
    super.onMESMessage(receivedMESMessage);

    // Timer
    Date end = new Date();
    // Millisecond resolution only, so very fast handling is logged as 0ms.
    long diff = end.getTime() - start.getTime();
    log.debug("Handling of " + receivedMESMessage.getClass().getSimpleName() + " took " + diff + "ms for channel "
        + this.getChannelName() + ".");
  }

  /**
   * Always returns false, so every message goes to the default treatment described below instead
   * of custom handling here.
   */
  @Override
  protected boolean handleMESMessage(IHandler handler, AbstractMessage<?> receivedMESMessage, Method method) {
    // return true if event have been handled by now, else false for default treatment (look for annotations)
    return false;
  }

  /**
   * Reads the channel file "&lt;channelName&gt;_Config.xml" beside the file named by configFileName
   * and picks this channel's configuration. It then publishes it in the context before the handlers
   * are set up.
   */
  @Override
  public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {
    // The base context setup runs first; the code below reads configFileName and channelName after
    // it.
    super.setContext(channelContext);

    // app configurations
    Class<AbstractEIConfiguration>[] listOfConfigurationClasses = this.getConfigurations();
    // The persistor is built from the same class list getConfigurations returns, that is
    // FileChannelConfiguration only.
    ConfigurationPersistor persistor = new ConfigurationPersistor(listOfConfigurationClasses);
    FileInputStream inStream = null;
    // e.g. channel FILE with config/plc.xml reads config/FILE_Config.xml, as the SECSChannel does
    File configFile = new File(new File(configFileName).getParent(), this.channelName + "_Config.xml");
    List<AbstractEIConfiguration> configurations;
    // Any failure to open or parse is rethrown as InvalidConfigurationException carrying the
    // absolute path, which stops the channel setup.
    try {
      inStream = new FileInputStream(configFile);
      configurations = persistor.readConfig(inStream);
    }
    catch (Exception e) {
      throw new InvalidConfigurationException("Can not read configuration file " + configFile.getAbsolutePath(), e);
    }
    finally {
      // The stream stays null when opening failed, so only an opened stream is closed.
      if (inStream != null) {
        try {
          inStream.close();
        }
        catch (IOException e) {
          // A close failure is only logged, so it never replaces a read error thrown above.
          log.warn("Can not close configuration file " + configFile.getAbsolutePath(), e);
        }
      }
    }

    // The cast assumes the entry found for this channel name is a FileChannelConfiguration; any
    // other type throws ClassCastException.
    fileChannelConfiguration = (FileChannelConfiguration) super.findChannelSessionConfiguration(configurations,
        this.channelName);

    // Must happen before handlersSetContext, because ProcessDataHandler and FileHandler fetch this
    // parameter in their own setContext.
    channelContext
        .setParameter(ChannelContextParameter.fileChannelConfiguration, this.fileChannelConfiguration);
    channelContext.setParameter(ChannelContextParameter.toMesLayer, this.toMesLayer);

    // Added before handlersSetContext so the new handler receives the context as well.
    handlers.add(new ProcessDataHandler());
    handlersSetContext(channelContext);
  }

  /**
   * Fixed receiver name, the same for every FileChannel instance.
   */
  @Override
  public String getReceiverName() {
    return "FileChannel";
  }

  /**
   * Raw array creation, hence an unchecked conversion to the generic array type.
   */
  @Override
  public Class<AbstractEIConfiguration>[] getConfigurations() {
    return new Class[] { FileChannelConfiguration.class };
  }

  /**
   * Empty, so messages with no matching handler are dropped without logging.
   */
  @Override
  protected void noHandlerFound(AbstractMessage<?> message) {
  }

  /**
   * Connect and disconnect events of the XML layer are ignored.
   */
  @Override
  public void onConnected(ILayer<XMLMessage, IMessage<?>> layer) {

  }

  @Override
  public void onDisconnected(ILayer<XMLMessage, IMessage<?>> layer) {

  }

  /**
   * Returns null; this channel supplies no DCP protocol object.
   */
  @Override
  public AbstractProtocol<DCPMessage, ByteMessage, DCPSessionConfiguration> getProtocol() {
    return null;
  }

}
