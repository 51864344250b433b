/*
 * Gives handlers in this package the base handler behavior plus a logger named after each concrete
 * subclass, since getClass() runs per instance.
 */
package de.melletor.eiframe.plc.channel.aisxml;

import de.melletor.eiframe.plc.channel.handler.AbstractHandler;
import de.melletor.eiframe.plc.channel.handler.IHandler;

import org.apache.log4j.Logger;

public abstract class AbstractAISXMLHandler extends AbstractHandler implements IHandler {

	protected Logger log = Logger.getLogger(getClass());
}
