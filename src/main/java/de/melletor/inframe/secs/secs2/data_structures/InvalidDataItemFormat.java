package de.melletor.inframe.secs.secs2.data_structures;

import de.melletor.inframe.secs.secs2.SECS2Exception;

/**
 * Thrown if data item can not be created.
 * 
 */
public class InvalidDataItemFormat extends SECS2Exception {

  /**
   * Exception constructor.
   * 
   * @param throwable
   *          throwable which was a reason for this exception
   */
  public InvalidDataItemFormat(final Throwable throwable) {
    super(throwable);
  }

  /**
   * Exception constructor.
   * 
   * @param message
   *          exception message
   * @param throwable
   *          throwable which was a reason for this exception
   */
  public InvalidDataItemFormat(final String message, final Throwable throwable) {
    super(message, throwable);
  }

  /**
   * Exception constructor.
   * 
   * @param message
   *          exception message
   */
  public InvalidDataItemFormat(final String message) {
    super(message);
  }
}
