/*
 * Serializable holder pairing a report ID with its list of variable IDs; they start as 0 and an
 * empty list and can be replaced through the setters.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Report implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Long reportID = 0L;
	private List<Long> vids = new ArrayList<Long>();

	public Report(Long reportID)
	{
		this.reportID = reportID;
	}

	public void setVids(List<Long> vids)
	{
		// Keeps the caller's list itself, so later changes to it show in the report.
		this.vids = vids;
	}

	public List<Long> getVids()
	{
		return vids;
	}
	
	public void setReportID(Long reportID)
	{
		this.reportID = reportID;
	}
	
	public Long getReportID()
	{
		return reportID;
	}
}
