/*
 * Starts link tests between the program and the PLC. createLinkTest searches the inherited
 * configurations for a DCP session configuration, takes its stack name and acknowledgement
 * timeout, and finds the matching PLC layer. It then takes the LinkTest held by that layer's DCP
 * protocol and configures it. startLinkTest runs the prepared test, so createLinkTest must run
 * first; createAndStartLinkTest does both.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.message.IMessage;
import de.melletor.eiframe.session.dcp.DCPSessionConfiguration;
import de.melletor.eiframe.session.dcp.DCPSessionProtocol;
import de.melletor.eiframe.session.dcp.message.DCPMessage;

import org.apache.log4j.Logger;

/**
 * LinkTestHandler
 * <p/>
 * Dieser Handler dient dem Linktest zwischen VSE - Programm und dem PLC.
 * Hierzu wird KEINE Methode von AbstractSECSHandler.java mittels Annotation
 * verwendet.
 * <p/>
 */
public class LinkTestHandler extends AbstractSECSHandler {

	Logger log = Logger.getLogger(getClass());

	public LinkTest _linkTest;

	private String _stackName;

	public LinkTest get_linkTest() {
		return _linkTest;
	}

	/**
	 * Throws NullPointerException if createLinkTest has not been called, because _linkTest is
	 * still null.
	 */
	public boolean startLinkTest() {

		return _linkTest.startLinkTest();
	}

	public boolean createAndStartLinkTest() {

		createLinkTest();
		return _linkTest.startLinkTest();

	}

	public void createLinkTest() {

		int ackTimeOut = 0;

		ILayer<DCPMessage, IMessage<?>> toPlcLayer = null;

		// When several DCP session configurations exist, the last one wins, so only one stack is
		// tested.
		for (AbstractEIConfiguration config : configurations) {
			if (config instanceof DCPSessionConfiguration) {
				// TODO: Alle angesprochenen Maschinen separat overvallen?
				_stackName = config.getStackName();
				ackTimeOut = ((DCPSessionConfiguration) config).getAckTimeOut();
				toPlcLayer = toPlcLayers.get(_stackName);
			}
		}

		// If no DCP session configuration was found, toPlcLayer is null here and this throws
		// NullPointerException. A protocol of another type throws ClassCastException.
		DCPSessionProtocol protocol = (DCPSessionProtocol) toPlcLayer.getProtocol();

		// Reuses the protocol's own LinkTest instance instead of creating a new one, so that
		// instance is what gets started.
		_linkTest = protocol.getLinkTest();

		_linkTest.set_ackTimeout(ackTimeOut);

		_linkTest.set_toPlcLayer(toPlcLayer);

	}

	public String get_stackName() {
		return _stackName;
	}
}
