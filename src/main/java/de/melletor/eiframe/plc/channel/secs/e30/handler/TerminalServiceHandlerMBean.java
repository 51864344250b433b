package de.melletor.eiframe.plc.channel.secs.e30.handler;

/**
 * Operations that send an S10F1 terminal message and raise the MessageRecognition event.
 */
public interface TerminalServiceHandlerMBean {
	
	public void sendTerminalServiceMessage( int terminalID, String message );
	
	public void messageRecognized( int terminalID);
}
