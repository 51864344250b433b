/*
 * Operations ObjectHandler exposes to request load ports and carriers from the PLCs and to send a
 * carrier.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.handler.objectHandling;

public interface ObjectHandlerMBean {
	void requestLoadPortsFromPLC();
	void sendCarrier();
	void requestCarriersFromPLC();
}
