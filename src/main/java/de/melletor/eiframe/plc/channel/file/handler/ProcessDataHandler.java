/*
 * Writes the variables of each DCP Event message into a new text file. For every message it takes
 * one UTC and one local timestamp, then runs createFile, writeHeader, writeDateLines and
 * writeFooter in that order. All of them share the file and fileWriter fields and format text with
 * String.format using templates from the file channel configuration. The positional arguments are
 * the UTC calendar, the local calendar and the event id, and data lines add parameter id, name,
 * type, value and unit. setContext must run first so the configuration and the variable cache are
 * set.
 */
package de.melletor.eiframe.plc.channel.file.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.annotation.DCPPHandler;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.cache.VariableCache;
import de.melletor.eiframe.plc.channel.file.FileHandler;
import de.melletor.eiframe.plc.channel.file.configuration.FileChannelConfiguration;
import de.melletor.eiframe.plc.configuration.channel.ChannelContextParameter;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.session.dcp.DCPPackageID;
import de.melletor.eiframe.session.dcp.message.DCPMessage;
import de.melletor.eiframe.session.dcp.parameter.DCPVariable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Handler which writes the variables of received DCP event messages (process data) into flat files, using the
 * header, data line and footer formats of the file channel configuration.
 */
public class ProcessDataHandler extends FileHandler {

  /**
   * Shadows the field of the same role in FileHandler; both are filled from the same context key.
   */
  private FileChannelConfiguration fileChannelConfiguration;
  private VariableCache variableCache;
  /**
   * file and fileWriter hold per-message state between the write steps and are overwritten by
   * createFile for each message.
   */
  private File file;
  /**
   * Platform line separator, appended after each written line.
   */
  private String lineSeparator = System.getProperty("line.separator");
  private FileWriter fileWriter;

  public ProcessDataHandler() throws InvalidConfigurationException {
    super();
  }

  /**
   * Invoked for DCP messages whose package id is Event, per the DCPPHandler annotation.
   */
  @DCPPHandler(packageID = DCPPackageID.Event)
  public void handleDCPMessageP2(DCPMessage receivedMessage) {
    try {
      // The message id serves as event id in every template of the file.
      Long eventId = receivedMessage.getMessageID();
      // Both calendars are taken once, so header, data lines, footer and file name all show the
      // same instant.
      Calendar timestampUtc = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
      Calendar timestampLocalTimezone = java.util.Calendar.getInstance();
      // Order matters: createFile opens the writer that the three write steps use.
      createFile(timestampUtc, timestampLocalTimezone, eventId);
      writeHeader(timestampUtc, timestampLocalTimezone, eventId);
      writeDateLines(timestampUtc, timestampLocalTimezone, receivedMessage);
      writeFooter(timestampUtc, timestampLocalTimezone, eventId);
      // The writer is closed here before the success log; the finally block closes it again, which
      // has no effect on an already closed Writer.
      fileWriter.close();
      log.info("P" + receivedMessage.getPackageID() + "M" + receivedMessage.getMessageID() + " written to file "
          + file.getAbsolutePath());
    }
    catch (Exception e) {
      // Any exception, including a bad format template, ends up here and is only logged, so the
      // caller never sees the failure.
      if (file != null) {
        log.warn(
            "could not write message P" + receivedMessage.getPackageID() + "M" + receivedMessage.getMessageID()
                + " in file " + file.getAbsolutePath(), e);
      }
      else {
        log.warn(
            "could not write message P" + receivedMessage.getPackageID() + "M" + receivedMessage.getMessageID(),
            e);
      }
    }
    finally {
      // Also closes the writer when one of the write steps threw, so the partly written file is
      // released.
      if (fileWriter != null) {
        try {
          fileWriter.close();
        }
        catch (IOException e) {
          log.debug("unhandled exception", e);
        }
      }
    }
  }

  /**
   * Writes one line per variable whose parameter id is known to the variable cache; a null
   * variable list writes no lines.
   */
  private void writeDateLines(Calendar timestampUtc, Calendar timestampLocalTimezone, DCPMessage receivedMessage)
      throws IOException {
    Long eventId = receivedMessage.getMessageID();
    List<DCPVariable<?>> vars = receivedMessage.getMessage();
    if (vars != null) {
      for (DCPVariable<?> var : vars) {
        Long parameterId = var.getParameterID();
        // Variables unknown to the cache are skipped silently, so a message with no known
        // parameters yields a file with only header and footer.
        Parameter param = variableCache.getParameter(parameterId);
        if (param != null) {
          String paramName = param.getParameterName();
          String dcpVariableType = param.getDcpVariableType();
          Object value = var.getValue();
          String uom = param.getUnitOfMeasure();
          // Template arguments by position: 1 UTC calendar, 2 local calendar, 3 event id, 4
          // parameter id, 5 name, 6 type, 7 value, 8 unit. For example "%5$s=%7$s %8$s" with name
          // Temp, value 21.5 and unit C gives "Temp=21.5 C".
          String dataLineFormatted = String.format(fileChannelConfiguration.getData(), timestampUtc,
              timestampLocalTimezone, eventId, parameterId, paramName, dcpVariableType, value, uom);

          fileWriter.write(dataLineFormatted);
          fileWriter.write(lineSeparator);
        }
      }
    }
  }

  /**
   * Folder and file name are both templates over UTC calendar, local calendar and event id; for
   * example a file name "%3$d.txt" with event id 17 gives "17.txt".
   */
  private void createFile(Calendar timestampUtc, Calendar timestampLocalTimezone, Long eventId) throws IOException {
    String rootFolderFormated = String.format(fileChannelConfiguration.getRootFolder(), timestampUtc,
        timestampLocalTimezone, eventId);
    String fileNameFormated = String
        .format(fileChannelConfiguration.getFileName(), timestampUtc, timestampLocalTimezone, eventId);
    File rootFolder = new File(rootFolderFormated);
    // Creates any missing parent folders; the result is not checked, so a folder that cannot be
    // made surfaces as an IOException from the FileWriter below.
    rootFolder.mkdirs();
    file = new File(rootFolder, fileNameFormated);
    // FileWriter replaces an existing file, so two messages that map to the same name keep only
    // the later content.
    fileWriter = new FileWriter(file);
  }

  /**
   * A null header or one made of whitespace only writes nothing; otherwise it is formatted with
   * the first three template arguments and ends with a line separator.
   */
  private void writeHeader(Calendar timestampUtc, Calendar timestampLocalTimezone, Long eventId) throws IOException {
    if (fileChannelConfiguration.getHeader() == null) {
      return;
    }
    if (fileChannelConfiguration.getHeader().trim().length() == 0) {
      return;
    }
    String headerFormatted = String.format(fileChannelConfiguration.getHeader(), timestampUtc,
        timestampLocalTimezone, eventId);
    fileWriter.write(headerFormatted);
    fileWriter.write(lineSeparator);
  }

  /**
   * Runs the base setup, then reads the variable cache and configuration again into this class's
   * own fields.
   */
  @Override
  public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {
    super.setContext(channelContext);
    // Later variable lookups run against this cache; a missing cache makes writeDateLines throw,
    // which the message handler logs.
    this.variableCache = (VariableCache) channelContext.getParameter(ChannelContextParameter.variableCache);
    this.fileChannelConfiguration = (FileChannelConfiguration) channelContext
        .getParameter(ChannelContextParameter.fileChannelConfiguration);
  }

  /**
   * Same rule as the header: skipped when null or blank, otherwise formatted with UTC calendar,
   * local calendar and event id.
   */
  private void writeFooter(Calendar timestampUtc, Calendar timestampLocalTimezone, Long eventId) throws IOException {
    if (fileChannelConfiguration.getFooter() == null) {
      return;
    }
    if (fileChannelConfiguration.getFooter().trim().length() == 0) {
      return;
    }
    String footerFormatted = String.format(fileChannelConfiguration.getFooter(), timestampUtc,
        timestampLocalTimezone, eventId);
    fileWriter.write(footerFormatted);
    fileWriter.write(lineSeparator);

  }
}
