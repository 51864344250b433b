/*
 * Builds XMLMessage objects for emulators on a SimpleXML stack. getEvent wraps an Event that holds
 * the given values as text, and getAlarm wraps an Alarm with the given fields. Each message is
 * named after the event key or the alarm text.
 */
package de.melletor.eiframe.emulation;

import de.melletor.eiframe.common.ILayer;
import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.emulation.message.Alarm;
import de.melletor.eiframe.emulation.message.Event;
import de.melletor.eiframe.layer.AbstractMessage;
import de.melletor.eiframe.layer.session.simplexml.XMLMessage;

import java.util.List;
import java.util.Map;

/**
 * Message factory for emulators on a SimpleXML stack. The messages carry objects of package
 * de.melletor.eiframe.emulation.message, which the SimpleXML configuration names in jaxbClasses.
 */
public class XMLMessageFactory extends AbstractMessageFactory<XMLMessage> {

	public XMLMessageFactory(ILayer<XMLMessage, AbstractMessage<?>> messageStack,
			List<AbstractEIConfiguration> configurationList) {
		super(messageStack, configurationList);
	}

	@Override
	public XMLMessage getEvent(String eventKey, Map<String, Object> values) {
		Event event = new Event();
		event.setName(eventKey);
		for (Map.Entry<String, Object> value : values.entrySet()) {
			// String.valueOf turns each value into text, so a null value becomes "null". The
			// Event's default TreeMap keeps the keys sorted.
			event.getValues().put(value.getKey(), String.valueOf(value.getValue()));
		}
		XMLMessage message = new XMLMessage(event);
		message.setMessageName(eventKey);
		return message;
	}

	@Override
	public XMLMessage getAlarm(long alarmID, long alarmstate, boolean isSet, String alarmText) {
		Alarm alarm = new Alarm();
		alarm.setId(alarmID);
		alarm.setState(alarmstate);
		alarm.setSet(isSet);
		alarm.setText(alarmText);
		XMLMessage message = new XMLMessage(alarm);
		// The name is the alarm text, not the ID, so two alarms with equal text share a message
		// name.
		message.setMessageName(alarmText);
		return message;
	}
}
