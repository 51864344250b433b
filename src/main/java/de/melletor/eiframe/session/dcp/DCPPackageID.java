package de.melletor.eiframe.session.dcp;

/**
 * The DCP package types (2 bytes on the wire). Each package groups the messages of one area,
 * for example alarms (P1) or events (P2).
 */
public enum DCPPackageID {
	/** default package, used by acks and link tests */
	Zero(0),
	/** internal errors reported by the PLC */
	InternalError(0),
	/** alarms */
	Alarm(1),
	/** events */
	Event(2),
	/** internal messages, e.g. AreYouThere, communication and control state */
	Internal(3),
	/** parameters */
	Parameter(4),
	/** remote commands */
	Command(5),
	/** process programs */
	ProcessProgram(6),
	/** SEMI E87 carrier management */
	E87(87),
	/** SEMI E90 substrate tracking */
	E90(90);

	private final int value;

	DCPPackageID(int value) {
		this.value = value;
	}

	/**
	 * @return the package id as sent on the wire
	 */
	public int getValue() {
		return value;
	}

	/**
	 * I return the package for the given id; the first declared package wins for shared ids.
	 * 
	 * @param id the package id as received
	 * @return the package
	 * @throws IllegalArgumentException if no package has this id
	 */
	public static DCPPackageID getDCPPackageID(int id) throws IllegalArgumentException {
		for (DCPPackageID packageID : values()) {
			if (packageID.value == id) {
				return packageID;
			}
		}
		throw new IllegalArgumentException("Unknown DCP package id " + id);
	}
}
