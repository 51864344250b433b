/*
 * Declares a converter built from a variable cache and a PLC configuration helper. The constructor
 * keeps neither argument, and createEvent returns null for any DCP data message instead of an
 * Event with its ProcessData set.
 */
package de.melletor.eiframe.plc.channel.jpa;

import de.melletor.eiframe.misc.Pair;
import de.melletor.eiframe.plc.cache.VariableCache;
import de.melletor.eiframe.plc.channel.jpa.entity.Event;
import de.melletor.eiframe.plc.channel.jpa.entity.ProcessData;
import de.melletor.eiframe.plc.configuration.plc.PLCConfigurationHelper;
import de.melletor.eiframe.session.dcp.message.DCPDataMessage;

import java.util.Set;

public class Converter {

	public Converter(VariableCache variableCache,
			PLCConfigurationHelper plcConfigurationHelper) {
	}

	public Pair<Event, Set<ProcessData>> createEvent(DCPDataMessage dcpMessage) {
		return null;
	}
}
