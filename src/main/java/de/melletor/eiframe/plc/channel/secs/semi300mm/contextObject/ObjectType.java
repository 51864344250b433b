package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.loadPort.LoadPort;

/**
 * This is the list of possible object types to create. If a new object type has to be supportet by the
 * context store it must also be added here.
 *
 */
public enum ObjectType {
	/**
	 * The numbers are returned by getType and are separate from ordinal().
	 */
	LoadPort (0),
	Carrier(1),
	Substrate(2),
	ProcessJob(3),
	ControlJob(4),
	SubstLoc(5),
	CarrierLoc(6);

	private int type;

	private ObjectType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * Returns the object type by the given name. If not found returns null
	 *
	 * @param name
	 * @return the object type by the given name.
	 */
	public static ObjectType getObjectTypeByName(String name) {

		ObjectType result = null;

		ObjectType []enumConstants = ObjectType.class.getEnumConstants();
		for (ObjectType objectType: enumConstants) {
			// The match is exact and case-sensitive. A null or unknown name returns null.
			if (objectType.name().equals(name)) {
				result = objectType;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the object class for the given object type. If not found
	 * returns null
	 *
	 * @param objectType
	 * @return the object class for the given object type
	 */
	public static Class<?> getClassByObjectType(ObjectType objectType) {
		Class<?> result = null;

		// A null objectType throws NullPointerException here. Every type other than LoadPort
		// returns null.
		switch (objectType) {
		case LoadPort: {
			result = LoadPort.class;
			break;
		}
		default: break;
		}
		return result;
	}
}
