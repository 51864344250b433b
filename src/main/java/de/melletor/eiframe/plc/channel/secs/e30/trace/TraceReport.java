/*
 * Carries the state of one trace: its identifier as a String and as a DataItem, a sample period in
 * milliseconds, the SVIDs to sample, sample and report counters, and a group size. Sampled values
 * collect in an E5List through the two add methods. emptyVariableList swaps in a new list,
 * presumably once a group has been reported. The class only stores values; advancing the counters
 * and deciding when to empty the list is left to its callers.
 */
package de.melletor.eiframe.plc.channel.secs.e30.trace;

import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5List;

import java.util.List;

public class TraceReport {

	/**
	 * Two forms of the same identifier that nothing here keeps in step; each must be set on its
	 * own.
	 */
	private String trid = null;
	private DataItem tridAsDataItem = null;
	private int dsperInMilliSeconds = 0;
	/**
	 * Null until setSvids is called; the setter and getter share the caller's list reference.
	 */
	private List<Long> svids = null;

	private long totalSamples = 0;
	private long sampleNumber = 0;

	private long reportingGroupSize = 0;
	private long reportNumber = 0;

	private E5List variableList = new E5List();

	public DataItem getTridAsDataItem() {
		return tridAsDataItem;
	}

	public void setTridAsDataItem(DataItem tridAsDataItem) {
		this.tridAsDataItem = tridAsDataItem;
	}

	public String getTrid() {
		return trid;
	}

	public void setTrid(String trid) {
		this.trid = trid;
	}

	public List<Long> getSvids() {
		return svids;
	}

	public void setSvids(List<Long> svids) {
		this.svids = svids;
	}

	public long getTotalSamples() {
		return totalSamples;
	}

	public void setTotalSamples(long totalSamples) {
		this.totalSamples = totalSamples;
	}

	public long getReportingGroupSize() {
		return reportingGroupSize;
	}

	public void setReportingGroupSize(long reportingGroupSize) {
		this.reportingGroupSize = reportingGroupSize;
	}

	/**
	 * Returns the live list, so items added to the report afterwards appear in it too.
	 */
	public E5List getVariableList() {
		return variableList;
	}

	public void addVariableToList(DataItem dataItem) {
		this.variableList.addDataItem(dataItem);
	}

	public void addVariablesToList(DataItem... dataItems) {
		this.variableList.addDataItem(dataItems);
	}

	public int getDsperInMilliSeconds() {
		return dsperInMilliSeconds;
	}

	public void setDsperInMilliSeconds(int dsperInMilliSeconds) {
		this.dsperInMilliSeconds = dsperInMilliSeconds;
	}

	public long getReportNumber() {
		return reportNumber;
	}

	public void setReportNumber(long reportNumber) {
		this.reportNumber = reportNumber;
	}

	public long getSampleNumber() {
		return sampleNumber;
	}

	public void setSampleNumber(long sampleNumber) {
		this.sampleNumber = sampleNumber;
	}

	/**
	 * Replaces the list rather than clearing it, so a list taken earlier from getVariableList
	 * keeps its collected items and receives no new ones.
	 */
	public void emptyVariableList() {
		this.variableList = new E5List();

	}

	@Override
	public String toString() {
		// Leaves out sampleNumber, reportNumber and the variable list; a null svids prints as
		// "null".
		String traceReport = String.format("TraceReportID = %s, DataSamplePeriod = %d[ms], TotalSample = %d, ReportGroupSize = %d, SVIDs = %s", this.trid,
				this.dsperInMilliSeconds, this.totalSamples, this.reportingGroupSize, this.svids);

		return traceReport;
	}

}
