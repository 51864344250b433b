/*
 * Base class for file channel handlers that adds the file channel configuration to the shared
 * state that AbstractHandler reads from the channel context.
 */
package de.melletor.eiframe.plc.channel.file;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.channel.file.configuration.FileChannelConfiguration;
import de.melletor.eiframe.plc.channel.handler.AbstractHandler;
import de.melletor.eiframe.plc.channel.handler.IHandler;
import de.melletor.eiframe.plc.configuration.channel.ChannelContextParameter;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;

import org.apache.log4j.Logger;

/**
 * Base for file channel handlers. Its setContext takes the configuration FileChannel stored under
 * the fileChannelConfiguration context key.
 */
public class FileHandler extends AbstractHandler implements IHandler {

  /**
   * Protected so subclasses such as ProcessDataHandler log through it, named after the concrete
   * class.
   */
  protected Logger log = Logger.getLogger(this.getClass());

  /**
   * Holds the FileChannelConfiguration from the context; it is null if FileChannel has not
   * published it before this handler's setContext runs.
   */
  protected FileChannelConfiguration jpaSessionConfiguration;

  /**
   * Only delegates to the base constructor.
   */
  public FileHandler() throws InvalidConfigurationException {
    super();
  }

  @Override
  public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {
    // Base fields come first; the cast below throws ClassCastException if the context holds
    // another type under this key.
    super.setContext(channelContext);

    this.jpaSessionConfiguration = (FileChannelConfiguration) channelContext
        .getParameter(ChannelContextParameter.fileChannelConfiguration);
  }
}
