/*
 * PrintStream that routes everything printed to LoggerOutputStream, one log message per line.
 */
package de.melletor.eiframe.plc.util.logging;

import java.io.PrintStream;

public class LoggerPrintStream extends PrintStream {

   public LoggerPrintStream(boolean errorLogger) {
      super(new LoggerOutputStream(errorLogger));
   }

}
