package de.melletor.eiframe.util.exception;

import org.apache.log4j.Logger;

/**
 * This class can be set up to pass uncaught exceptions of threads to a log4j
 * logging framework at the fatal level. Note that this does not include any
 * exceptions that are thrown from the main-method, as these are not handled by
 * a Thread, but by the main.-method
 * 
 */
public class LogUncaughtExceptionsInLog4jAndConsole implements Thread.UncaughtExceptionHandler {
	private Logger logger = Logger.getLogger(this.getClass());

	public void uncaughtException(Thread _thread, Throwable _throwable) {
		// A throwable without a message prints "null" here.
		String message = "Uncaught " + _throwable.getClass().getName() + " in Thread: \"" + _thread + "\", message=" + _throwable.getMessage();
		logger.fatal(message, _throwable);
		System.out.println("[stdout] " + message);
		// Flushes stdout before the stack trace goes to stderr, so console lines keep their order.
		System.out.flush();
		_throwable.printStackTrace();
		System.err.flush();
	}
}
