/*
 * Holds one report ID together with its list of Parameter values, serializable as one unit.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.plc.cache.Parameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The MIN_VALUE default is always overwritten, because the only constructor sets the ID.
	 */
	private long reportID = Long.MIN_VALUE;			

	private List<Parameter> parameters = new ArrayList<Parameter>();

	public ReportInformation(long reportID) {
		this.reportID = reportID;
	}

	/**
	 * Stores the caller's list itself, not a copy, and accepts null.
	 */
	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	public void setReportID(long reportID) {
		this.reportID = reportID;
	}

	public long getReportID() {
		return reportID;
	}
}
