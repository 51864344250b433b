/*
 * Lets a management caller request enabling or disabling SECS communication and read the current
 * state.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.plc.channel.secs.SECSCommunicationState;
import de.melletor.eiframe.plc.channel.secs.SECSCommunicationStateRequest;

/**
 * JMX Interface for CommunicationStateHandler
 * 
 *
 */
public interface CommunicationStateHandlerMBean {
	 
	/**
	 * The implementation acts only on ENABLE or DISABLE, and any other request is logged and
	 * ignored.
	 */
	void requestCommunicationState(SECSCommunicationStateRequest requestedSECSCommunicationState);
	
	 /**
	  * get the current SECSCommunicationState
	  */
	public abstract SECSCommunicationState getSECSCommunicationState();

}
