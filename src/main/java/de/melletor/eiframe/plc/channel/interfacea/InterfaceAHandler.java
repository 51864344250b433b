package de.melletor.eiframe.plc.channel.interfacea;

import de.melletor.eiframe.plc.channel.handler.AbstractHandler;
import de.melletor.eiframe.plc.channel.handler.IHandler;

/**
 * InterfaceA Handler
 */
public class InterfaceAHandler  extends AbstractHandler implements IHandler {

}
