/*
 * XML root element holding the emulator definitions, each written as an "emulator" element. The
 * base class gets an empty name and an undefined layer type. The list is created on first access,
 * so getEmulators and addEmulator never see null, while toString prints the raw field.
 */
package de.melletor.eiframe.emulation.configuration;

import de.melletor.eiframe.common.configuration.AbstractEIConfiguration;
import de.melletor.eiframe.common.type.ELayerType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType
public class EmulationConfiguration extends AbstractEIConfiguration {
	
	private List<Emulator> emulators = null;
	
	/**
	 * Constructor
	 */
	public EmulationConfiguration() {
		// Empty name and UNDEFINED layer type, since this container stands for no single layer.
		super("", ELayerType.UNDEFINED);
	}
	
	/**
	 * @param emulators
	 */
	public void setEmulators(List<Emulator> emulators) {
		this.emulators = emulators;
	}

	/**
	 * @return emulators
	 */
	@XmlElement(name="emulator")
	public List<Emulator> getEmulators() {
		// Lazy creation also covers the case where setEmulators was given null.
		if(emulators == null) {
			emulators = new ArrayList<Emulator>();
		}
		return emulators;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("EmulationConfiguration [emulators=");
		// Reads the field directly, so this prints "null" if the list was never accessed or set.
		builder.append(emulators);
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * Adds an emulator to the emulator list
	 * @param emulator
	 */
	public void addEmulator(Emulator emulator) {
		getEmulators().add(emulator);
	}

	
	
}
