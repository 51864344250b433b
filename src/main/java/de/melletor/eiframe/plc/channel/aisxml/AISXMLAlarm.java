/*
 * Holds one alarm record as a plain mutable bean: a numeric id, the times the alarm came and went,
 * and a text value. The constructor sets all four fields, and each setter replaces one of them.
 */
package de.melletor.eiframe.plc.channel.aisxml;

import java.util.Date;

public class AISXMLAlarm {
	long id;
	/**
	 * The class keeps no rule between come and gone; either may be null, and nothing checks their
	 * order.
	 */
	Date come;
	Date gone;
	String value;

	public AISXMLAlarm(long id, Date come, Date gone, String value) {
		super();
		this.id = id;
		this.come = come;
		this.gone = gone;
		this.value = value;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getCome() {
		return come;
	}

	public void setCome(Date come) {
		this.come = come;
	}

	public Date getGone() {
		return gone;
	}

	public void setGone(Date gone) {
		this.gone = gone;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
