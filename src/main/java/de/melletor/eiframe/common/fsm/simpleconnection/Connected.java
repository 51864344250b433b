/*
 * The connected state of a layer's connection state machine. It reads the name of each incoming
 * message, ignoring case, and on a disconnect notice it hands the machine to a new NotConnected
 * state built from the same layer, machine and reconnect interval.
 */
package de.melletor.eiframe.common.fsm.simpleconnection;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.fsm.LayerState;
import de.melletor.eiframe.common.fsm.StateMachine;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.layer.AbstractLayer;

public class Connected extends LayerState<IMessage<?>, IMessage<?>, AbstractEIConfiguration>
{

	private final String ON_CONNECTED    = "onConnected";
	private final String ON_DISCONNECTED = "onDisConnected";
	/**
	 * The constructor always replaces this default. The value is passed on unchanged to
	 * NotConnected, whose polling loop treats it as seconds.
	 */
	private int reconnectInterval = 1000;
	
	public Connected(AbstractLayer<IMessage<?>, IMessage<?>,AbstractEIConfiguration> layer, StateMachine stateMachine, int reconnectInterval)
	{
		super(layer, stateMachine);
		this.reconnectInterval = reconnectInterval;
		
	}

	@Override
	public void handle(StateMachine machine, IMessage<?> message)
	{
		// The message name must not be null, because equalsIgnoreCase is called on it.
		String messageName = message.getMessageName();
		
		if (messageName.equalsIgnoreCase(ON_CONNECTED))
		{
			
		}
		if (messageName.equalsIgnoreCase(ON_DISCONNECTED))
		{
			// The new NotConnected starts its reconnect thread from its own constructor, so
			// polling begins at once.
			machine.setNewState(new NotConnected(layer, machine, reconnectInterval));
		}
	}

	@Override
	public void stopConnectPolling()
	{
		
	}

}
