/*
 * Root XML element that wraps a list of alarms, each written as an alarm element; the list is
 * created lazily on first read, so getAlarm never returns null.
 */
package de.melletor.eiframe.plc.configuration.plc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Alarms {

	private List<Alarm> alarms = null;

	public void setAlarm(List<Alarm> alarms) {
		this.alarms = alarms;
	}

	@XmlElement
	public List<Alarm> getAlarm() {
		if (alarms == null) {
			alarms = new ArrayList<Alarm>();
		}
		return alarms;
	}
}
