/*
 * Session layer converting between XML message objects and byte messages through a
 * SimpleXMLTranslator built in its constructor; it has no protocol and start does nothing.
 */
package de.melletor.eiframe.layer.session.simplexml;

import de.melletor.eiframe.layer.AbstractLayer;
import de.melletor.eiframe.layer.AbstractProtocol;
import de.melletor.eiframe.layer.communication.ByteMessage;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

public class SimpleXMLLayer extends AbstractLayer<XMLMessage, ByteMessage, SimpleXMLConfiguration> {

	/**
	 * Constructor.
	 */
	public SimpleXMLLayer() {
		super(false, false);
		translator = new SimpleXMLTranslator();
	}	

	@Override
	public AbstractProtocol<DCPMessage, ByteMessage, DCPSessionConfiguration> getProtocol() {
		return null;
	}

	@Override
	public void start() throws IllegalThreadStateException {
		//just to fullfill contract
	}
	
	@Override
	public void notifyHandlingFailed(XMLMessage messageToHandle) {
		// Reports failure downward as a data-less byte message named by the file name, which the
		// translator copied from the lower layer's message name.
		ByteMessage bm = new ByteMessage(null);
		bm.setMessageName(messageToHandle.getFileName());
		lowerLayer.notifyHandlingFailed(bm);
	}

}// of SimpleXMLLayer
