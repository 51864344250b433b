/*
 * Turns bytes written to a stream into log4j messages, one per line, at error level or info level
 * depending on the constructor flag. Each message is prefixed with the class and line of one frame
 * of the current call stack.
 */
package de.melletor.eiframe.plc.util.logging;

import java.io.OutputStream;

import org.apache.log4j.Logger;

public class LoggerOutputStream extends OutputStream {
   
   private StringBuilder buffer;
   private boolean errorLogger;
   private Logger logger = Logger.getLogger(this.getClass());
   
   public LoggerOutputStream(boolean errorLogger) {
      this.errorLogger = errorLogger;
      this.buffer = new StringBuilder();
   }

   @Override
   public void write(int b) {
      // Each byte becomes one char, so multi-byte characters are not decoded.
      char c = (char)b;
      if (c == '\n' || c == '\r') {
         // An empty buffer means a blank line or the second half of a CR LF pair, so no empty
         // message is logged.
         if (this.buffer.length() == 0) {
            return;
         }
         else {
            if (this.errorLogger) {
               this.logger.error(getStacktraceText() + " " + this.buffer.toString());
            }
            else {
               this.logger.info(getStacktraceText() + " " + this.buffer.toString());
            }
            
            this.buffer.delete(0, this.buffer.length());
         }
      }
      else {
         this.buffer.append(c);
      }
   }
   
   private String getStacktraceText() {
      StackTraceElement[] stackTraceElements = new Exception().getStackTrace();
      String className = null;
      int lineNumber = 0;
      StackTraceElement stackTraceElement = null;
      String result = null;
      try {
         // The frame at index 10 of this method's stack is used; if the stack is shorter, the
         // exception is caught and "???" is used.
         stackTraceElement = stackTraceElements[10];
         className = stackTraceElement.getClassName();
         lineNumber = stackTraceElement.getLineNumber();
         result = className + ":" + lineNumber;
      }
      catch (Exception e) {
         result = "???";
      }
            
      return result;
   }

}
