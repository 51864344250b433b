/*
 * Lists carrier attribute names, whose toString returns the given name.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier;

import java.util.ArrayList;

public enum CarrierAttributes {
	Capacity("Capacity"), ContentMap("ContentMap"), SlotMap("SlotMap"), SubstrateCount("SubstrateCount"), Usage("Usage");

	private String name;

	private CarrierAttributes(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Returns the names lower-cased, in declaration order, for example "capacity" first and
	 * "contentmap" second.
	 */
	public static ArrayList<String> toList() {
		ArrayList<String> result = new ArrayList<>();
		for (CarrierAttributes name : CarrierAttributes.values()) {
			result.add(name.toString().toLowerCase());
		}
		return result;
	}
}
