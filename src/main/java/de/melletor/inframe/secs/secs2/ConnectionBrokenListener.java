/*
 * Callback contract for reporting that a named connection broke, with the causing exception, or
 * that a connection was established.
 */
package de.melletor.inframe.secs.secs2;

public interface ConnectionBrokenListener {
	void onConnectionBroken(String connectionName, Exception exception);
	void onConnectionEstablished();
}
