/*
 * A TimerTask that calls connect on the given connector each time a Timer runs it. An
 * InterruptedException is only logged, so run returns normally.
 */
package de.melletor.eiframe.session.secslib;

import de.melletor.eiframe.common.connection.IConnector;

import java.util.TimerTask;

import org.apache.log4j.Logger;

public class ReconnectTask extends TimerTask {
	private IConnector connector;

	public Logger log = Logger.getLogger(ReconnectTask.class);

	public ReconnectTask(final IConnector connector) {
		this.connector = connector;
	}

	@Override
	public void run() {
		try {
			log.info("Starting reconnect");
			connector.connect();
		} catch (final InterruptedException e) {
			log.error("unexpected error during reconnect attempt", e);
		}
	}
}
