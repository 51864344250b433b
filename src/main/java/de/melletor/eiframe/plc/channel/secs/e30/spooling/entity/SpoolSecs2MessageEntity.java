/*
 * Mutable record of one spooled message: its id, storage date, stream and function numbers, a wBit
 * value and the raw content bytes. compareTo orders records by id alone, so sorting a collection
 * of them gives ascending-id order and ignores every other field.
 */
package de.melletor.eiframe.plc.channel.secs.e30.spooling.entity;

import java.util.Date;

public class SpoolSecs2MessageEntity implements Comparable<SpoolSecs2MessageEntity> {

	private long id;
	/**
	 * Starts as null, so getStorageDate returns null until a date is set.
	 */
	private Date storageDate = null;
	private int stream = 0;
	private int function = 0;
	private int wBit = 0;
	private byte[] content = null;

	public void setStream(int stream) {
		this.stream = stream;
	}

	public int getStream() {
		return stream;
	}

	public int getFunction() {
		return function;
	}

	public void setFunction(int function) {
		this.function = function;
	}

	public Date getStorageDate() {
		return storageDate;
	}

	public void setStorageDate(Date storageDate) {
		this.storageDate = storageDate;
	}



	public byte[] getContent() {
		return content;
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array show through getContent.
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}

	public int getWBit() {
		return wBit;
	}

	public void setWBit(int wBit) {
		this.wBit = wBit;
	}
	//@formatter:on
	
	//@formatter:off
	@Override
	public int compareTo(SpoolSecs2MessageEntity other) {
		// Compares the longs directly; subtracting them and narrowing to int could overflow. For
		// example, ids 5 and 9 give -1, and equal ids give 0 whatever the stream or content.
		if(this.getId() < other.getId()) {
			return -1;
		}else if(this.getId() == other.getId()) {
			return 0;
		}else {
			return 1;
		}
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
	//@formatter:on

}
