package de.melletor.eiframe.common;

/**
 * interface to control Threads mainly.
 */
public interface IStoppable {
	/**
	 * tells if the object is already running/ has been started.
	 */
	public boolean isRunning();

	/**
	 * starts the object immediately
	 * @throws IllegalThreadStateException if {@link Thread} objects can't be restarted/ has been shutdown already
	 */
	public void start() throws IllegalThreadStateException;

	/**
	 * stops the object immediately
	 * @return true if thread stopped, otherwise false is returned.
	 * @throws InterruptedException if the Thread can't be terminated.
	 */
	public boolean terminate() throws InterruptedException;
}
