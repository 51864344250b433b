/*
 * Plain mutable holder for a spool's bookkeeping values: first and last entry IDs, a stored-entry
 * count, a message limit, an overwrite flag and a running total. All of them start at zero or
 * false. Nothing in the class links the fields to one another, so any limits or ordering between
 * them must be kept by the callers that set them.
 */
package de.melletor.eiframe.plc.channel.secs.e30.spooling.entity;

public class SpoolPointerEntity {

	private static final long serialVersionUID = 1L;
	private long id = 0;

	private long firstEntryID = 0;
	private long lastEntryID = 0;
	private long databaseEntries = 0;
	private long maxSpoolMessages = 0;
	private boolean overWriteSpool = false;
	/**
	 * Capitalised field name; the accessors at the end of the class are its only getter and
	 * setter.
	 */
	private long SpoolCountTotal = 0;
	
	
	public void setFirstEntryID(long firstEntryID) {
		this.firstEntryID = firstEntryID;
	}
	public long getFirstEntryID() {
		return firstEntryID;
	}
	public void setLastEntryID(long lastEntryID) {
		this.lastEntryID = lastEntryID;
	}
	public long getLastEntryID() {
		return lastEntryID;
	}
	public void setDatabaseEntries(long databaseEntries) {
		this.databaseEntries = databaseEntries;
	}
	public long getDatabaseEntries() {
		return databaseEntries;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getId() {
		return id;
	}

	public void setOverWriteSpool(boolean overWriteSpool) {
		this.overWriteSpool = overWriteSpool;
	}

	public boolean isOverWriteSpool() {
		return overWriteSpool;
	}

	public void setMaxSpoolMessages(long maxSpoolMessages) {
		this.maxSpoolMessages = maxSpoolMessages;
	}

	public long getMaxSpoolMessages() {
		return maxSpoolMessages;
	}

	@Override
	public String toString() {
		// Prints all seven fields, not in declaration order, with SpoolCountTotal first.
		return "SpoolPointerEntity [SpoolCountTotal=" + SpoolCountTotal + ", databaseEntries=" + databaseEntries + ", firstEntryID=" + firstEntryID + ", id=" + id
				+ ", lastEntryID=" + lastEntryID + ", maxSpoolMessages=" + maxSpoolMessages + ", overWriteSpool=" + overWriteSpool + "]";
	}

	public void setSpoolCountTotal(long spoolCountTotal) {
		// No "this." is needed because the capitalised field name differs from the lower-case
		// parameter.
		SpoolCountTotal = spoolCountTotal;
	}

	public long getSpoolCountTotal() {
		return SpoolCountTotal;
	}

		
}
