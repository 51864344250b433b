/*
 * Holds one emulator's list of emulator parameters. The setter replaces null with an empty list
 * and the getter creates one on first use, so callers of getEmulatorParameters and
 * addEmulatorParameter always get a list. The list constructor and toString use the raw field,
 * which may still be null.
 */
package de.melletor.eiframe.emulation.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType
public class EmulatorParameters {

	private List<EmulatorParameter> emulatorParameters = null;
	
	/**
	 * @return emulatorParameters
	 */
	public List<EmulatorParameter> getEmulatorParameters() {
		if(emulatorParameters == null) {
			emulatorParameters = new ArrayList<EmulatorParameter>();
		}
		return emulatorParameters;
	}

	/**
	 * Constructor
	 */
	public EmulatorParameters() {
	}

	/**
	 * Constructor
	 * @param emulatorParameters
	 */
	public EmulatorParameters(List<EmulatorParameter> emulatorParameters) {
		super();
		// May store null, which stays until the getter or setter replaces it.
		this.emulatorParameters = emulatorParameters;
	}
	
	/**
	 * Adds an emulator parameter to the list
	 * @param emulatorParameter
	 */
	public void addEmulatorParameter(EmulatorParameter emulatorParameter) {
		// Goes through the getter, so adding works even on an object built with null or by the
		// no-argument constructor.
		getEmulatorParameters().add(emulatorParameter);
	}

	/**
	 * Sets the emulatorParameters	
	 * @param emulatorParameters
	 */
	public void setEmulatorParameters(List<EmulatorParameter> emulatorParameters) {
		// Unlike EmulationConfiguration.setEmulators, null is turned into an empty list here.
		if(emulatorParameters == null) {
			emulatorParameters = new ArrayList<EmulatorParameter>();
		}
		this.emulatorParameters = emulatorParameters;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("EmulatorParameters [emulatorParameters=");
		// Prints "null" when the list was never created.
		builder.append(emulatorParameters);
		builder.append("]");
		return builder.toString();
	}
	
}
