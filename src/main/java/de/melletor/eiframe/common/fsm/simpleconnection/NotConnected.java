/*
 * The disconnected state of a layer's connection state machine, which retries the connection on a
 * background thread. The constructor starts polling. The thread sleeps for reconnectInterval
 * seconds, calls layer.connect() and repeats while isRunning is set. An onConnected message stops
 * polling and moves the machine to Connected. An onDisConnected message starts polling again only
 * if no thread is alive.
 */
package de.melletor.eiframe.common.fsm.simpleconnection;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.fsm.LayerState;
import de.melletor.eiframe.common.fsm.StateMachine;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.AbstractLayer;

public class NotConnected extends LayerState<IMessage<?>, IMessage<?>, AbstractEIConfiguration> implements Runnable
{
	private final String ON_CONNECTED 	 = "onConnected";
	private final String ON_DISCONNECTED = "onDisConnected";
	private Thread       connectTimer    = null;
	private int       reconnectInterval  = 1000;
	private boolean      isRunning       = false;
	

	public NotConnected(AbstractLayer<IMessage<?>, IMessage<?>,AbstractEIConfiguration> layer, StateMachine stateMachine, int reconnectInterval)
	{
		super(layer, stateMachine);
		this.reconnectInterval = reconnectInterval;
		startConnectPolling();
	}

	@Override
	public void handle(StateMachine machine, IMessage<?> message)
	{
		String messageName = message.getMessageName();

		if (messageName.equalsIgnoreCase(ON_CONNECTED))
		{
			stopConnectPolling();
			machine.setNewState(new Connected(layer, machine, reconnectInterval));
		}
		if (messageName.equalsIgnoreCase(ON_DISCONNECTED))
		{
			startConnectPolling();
		}
	}

	
	private void startConnectPolling()
	{
		try
		{
			if (connectTimer == null)
			{
				connectTimer = new Thread(this, "Reconnect Task!");
				Thread.sleep(100);
			}
			// A finished thread cannot be started again, so it is replaced. A thread that is still
			// alive is kept, so repeated disconnect messages do not create extra threads.
			if (connectTimer.getState() == Thread.State.TERMINATED)
			{
				connectTimer = new Thread(this, "Reconnect Task!");
				Thread.sleep(100);
			}
		}
		catch (InterruptedException exp)
		{

		}
		// Only a thread that has never started is launched, so this object runs at most one
		// polling thread at a time.
		if (connectTimer.getState() == Thread.State.NEW)
		{
			isRunning = true;
			connectTimer.start();
		}

	}

	
	@Override
	public void stopConnectPolling()
	{
		isRunning = false;
		if (connectTimer != null)
		{
			// The interrupt wakes the thread from its sleep, so it reaches the loop check and ends
			// without waiting out the interval.
			connectTimer.interrupt();
		}

	}
	
	
	@Override
	public void run()
	{
		while (isRunning)
		{
			try
			{
				// The interval is in seconds: a value of 5 sleeps 5000 ms before each attempt.
				// Other exceptions from connect are logged below and the loop keeps going, so a
				// failed attempt is retried after the next interval.
				Thread.sleep(reconnectInterval * 1000);
				layer.connect();
			}
			catch (InterruptedException e)
			{

			}
			catch (Exception e)
			{
				log.fatal("Thread crashed in FSM in State : NotConnected. Please analyze Root cause!", e);
			}
		}
	}

}
