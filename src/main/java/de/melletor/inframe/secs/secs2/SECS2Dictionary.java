/*
 * Decides from the stream and function numbers alone whether a SECS-II message expects a reply,
 * without consulting the W-bit.
 */
package de.melletor.inframe.secs.secs2;

import java.util.Properties;

import org.apache.log4j.Logger;

public class SECS2Dictionary extends Properties {

	private static final Logger logger = Logger.getLogger(SECS2Dictionary.class);

	static boolean init = false;

	static Properties secsMessages = new Properties();

	public SECS2Dictionary() {
		super();
	}

	/**
	 * Stream 9 never expects a reply, and neither does S12F83; otherwise odd functions return true
	 * and even ones false, e.g. S1F13 gives true and S1F14 gives false. Any exception while
	 * reading the message, such as a null argument, is rethrown as a RuntimeException.
	 */
	public static boolean isReplyExpected(SECS2Message secs2Msg) {
		try {
			if (secs2Msg.getStream() == 9)
				return false;
			else {
				int stream = secs2Msg.getStream();
				int func = secs2Msg.getFunction();

				if (stream == 12 && func == 83)
					return false;

				if (func % 2 != 0)
					return true;
				else
					return false;
			}
		} catch (Exception e) {
			throw new RuntimeException("Illegal Stream Function message");
		}
	}

}
