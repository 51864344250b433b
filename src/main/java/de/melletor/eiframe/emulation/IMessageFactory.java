package de.melletor.eiframe.emulation;

import de.melletor.eiframe.layer.AbstractMessage;

import java.util.Map;

/**
 * 
 * This class depends from EI Stack Layer used to send messages. <br>
 *
 * 
 * @param <M> message type
 * 
 */
public interface IMessageFactory<M extends AbstractMessage<?>> {

	/**
	 * Builds a layer-specific event message from a key and named values.
	 */
	M getEvent(String eventKey, Map<String, Object> values);

	M getAlarm(long alarmID, long alarmstate, boolean isSet, String alarmText);
}
