/*
 * Callback receiving each element that the filtered StAX translator unmarshals.
 */
package de.melletor.eiframe.layer.session.simpleStaxJaxbxml;

public interface ISimpleStaxJaxbHandler {
	void handleXmlElement(Object st_element);
}
