/*
 * Handles host trace setup (S2F23) and the periodic sampling that follows. Each request is checked
 * field by field and answered with a one-byte binary code, and the first failing check ends
 * handling. A valid request replaces any trace with the same ID, stores a TraceReport keyed by the
 * ID string, and starts a timer for the sample period. Each timer expiry reads every traced SV
 * from the variable cache, sends an S6F1 when a reporting group is full, and then either restarts
 * the timer or drops the trace after its last sample. setContext must run before any request,
 * since it builds the variable lookup used to check and convert SVIDs.
 */
package de.melletor.eiframe.plc.channel.secs.e30.handler;

import de.melletor.eiframe.common.exception.InvalidConfigurationException;
import de.melletor.eiframe.plc.cache.Parameter;
import de.melletor.eiframe.plc.channel.secs.annotation.SECSSFHandler;
import de.melletor.eiframe.plc.channel.secs.e30.trace.TraceReport;
import de.melletor.eiframe.plc.configuration.channel.IChannelContext;
import de.melletor.eiframe.plc.configuration.plc.PLCChamber;
import de.melletor.eiframe.plc.configuration.plc.SECSDataItemType;
import de.melletor.eiframe.plc.configuration.plc.Variable;
import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.eiframe.util.timer.ITimerController;
import de.melletor.eiframe.util.timer.ITimerExpiredListener;
import de.melletor.eiframe.util.timer.TimerController;
import de.melletor.inframe.secs.secs2.SECS2Message;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5Binary;
import de.melletor.inframe.secs.secs2.data_structures.E5Integer;
import de.melletor.inframe.secs.secs2.data_structures.E5List;
import de.melletor.inframe.secs.secs2.data_structures.E5U4;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class TraceHandler extends AbstractSECSHandler implements ITimerExpiredListener {

	private Logger log = Logger.getLogger(this.getClass());
	/**
	 * Timers are named by the trace ID string, so onTimerExpired gets back the key into
	 * traceReports.
	 */
	private ITimerController timerController = new TimerController();

	/**
	 * Keyed by TRID as text, so an integer TRID 5 and an ASCII TRID "5" share one entry.
	 */
	private Map<String, TraceReport> traceReports = new HashMap<String, TraceReport>();

	private SimpleDateFormat stimeFormater = new SimpleDateFormat("yyyyMMddHHmmssSSS");

	private SimpleDateFormat format1 = new SimpleDateFormat("HHmmss");
	private SimpleDateFormat format2 = new SimpleDateFormat("HHmmssSSS");

	/**
	 * Maps variable ID to its configuration across all chambers; if two chambers use the same ID,
	 * the one read later wins.
	 */
	private TreeMap<Long, Variable> definedVariables;

	@Override
	public void setContext(IChannelContext channelContext) throws InvalidConfigurationException {
		super.setContext(channelContext);

		// Rebuilt from scratch on each setContext call, so IDs dropped from the configuration are
		// no longer accepted.
		definedVariables = new TreeMap<Long, Variable>();

		for (PLCChamber chamber : this.plcConfiguration.getChambers()) {
			for (Variable variable : chamber.getVariables().getVariable()) {
				Long variableID = variable.getVariableID();
				definedVariables.put(variableID, variable);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@SECSSFHandler(stream = 2, function = 23)
	public void handleSECSMessageS2F23(SECS2Message message) {
		E5Binary result = null;
		// The request body is read by position as TRID, DSPER, TOTSMP, REPGSZ and the SVID list,
		// each cast to the type expected there.
		E5List e5List = (E5List) message.getDataItem();
		List<DataItem> dataItems = e5List.getDataItems();
		DataItem tridDataItem = dataItems.get(0);
		String traceID = null;
		if (tridDataItem instanceof E5Integer) {
			E5Integer e5Integer = (E5Integer) tridDataItem;
			traceID = String.valueOf(e5Integer.longValue());
		} else {
			E5Ascii e5Ascii = (E5Ascii) tridDataItem;
			traceID = e5Ascii.getRawString();
		}
		E5Ascii dsperE5Ascii = (E5Ascii) dataItems.get(1);
		String dsperAsString = dsperE5Ascii.getRawString();
		int dsperInMilliSeconds = 0;
		try {
			Date parse = null;
			Calendar calendar = Calendar.getInstance();
			// For example, "000130" gives 0*3600 + 1*60 + 30 = 90 seconds, which is 90000 ms.
			if (dsperAsString.length() == 6) {
				parse = format1.parse(dsperAsString);
				calendar.setTime(parse);
				dsperInMilliSeconds = (calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar
						.get(Calendar.SECOND)) * 1000;
			} else if (dsperAsString.length() == 8) {
				// hhmmsscc: the appended digit turns centiseconds into milliseconds
				parse = format2.parse(dsperAsString + "0");
				// For example, "00000150" becomes "000001500", which is 1 s plus 500 ms, giving
				// 1500 ms.
				calendar.setTime(parse);
				dsperInMilliSeconds = (calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60
						+ calendar.get(Calendar.SECOND)) * 1000 + calendar.get(Calendar.MILLISECOND);
			} else {
				String errorMsg = "The length of DSPER is not 6 or 8 characters!";
				log.warn(errorMsg);
				// Thrown into the catch below, so a wrong length and an unparsable string both get
				// reply code 3.
				throw new ParseException(errorMsg, 0);
			}

			// A zero period is also answered with code 3, and no trace is created or changed.
			if (dsperInMilliSeconds == 0) {
				log.warn("A DSPER from 0 seconds is not allowed");
				result = new E5Binary(new byte[] { (byte) 0x03 });
				sendReply(result, message);
				return;
			}
		} catch (ParseException e) {
			result = new E5Binary(new byte[] { (byte) 0x03 });
			log.error("DSPER " + " has Invalid format: " + dsperAsString);
			sendReply(result, message);
			return;
		}
		DataItem totsmpDataItem = dataItems.get(2);
		long totsmp = getLongValueFromDataItem(totsmpDataItem);

		DataItem repgszDataItem = dataItems.get(3);
		long repgsz = getLongValueFromDataItem(repgszDataItem);

		// With TOTSMP 10 and REPGSZ 20 the request is rejected with code 5. The check is skipped
		// when TOTSMP is 0 or less.
		if (repgsz > totsmp && totsmp > 0) {
			log.warn(String
					.format("Reporting Group Size REPGSZ <%d> is greater than Total Samples TOTSMP <%d>. REPGSZ will be set to <%d>",
							repgsz, totsmp, totsmp));
			sendReply(new E5Binary(new byte[] { (byte) 0x05 }), message);
			return;
		}

		if (repgsz <= 0) {
			log.warn(String.format("Reporting Group Size REPGSZ <%d> is less or equal zero. REPGSZ will be set to 1",
					repgsz));
			sendReply(new E5Binary(new byte[] { (byte) 0x05 }), message);
			return;
		}

		E5List svidE5List = (E5List) dataItems.get(4);
		List<Long> svidList = new ArrayList<Long>();
		List<DataItem> svidE5DataItems = svidE5List.getDataItems();
		// Every SVID must be configured and typed as SV. The first bad one gets code 4, and any
		// running trace with this TRID stays untouched.
		for (DataItem dataItem : svidE5DataItems) {
			E5Integer e5Integer = (E5Integer) dataItem;
			long svid = e5Integer.longValue();

			if (!this.definedVariables.containsKey(svid)) {
				result = new E5Binary(new byte[] { (byte) 0x04 });
				log.error(String.format("SV <%d> not defined in configuration", svid));
				sendReply(result, message);
				return;
			}

			Variable variable = this.definedVariables.get(svid);
			SECSDataItemType dataItemType = variable.getDataItemType();
			if (!dataItemType.equals(SECSDataItemType.SV)) {
				result = new E5Binary(new byte[] { (byte) 0x04 });
				log.error(String.format("SV <%d> not defined as a SV-Variable in configuration", svid));
				sendReply(result, message);
				return;
			}

			svidList.add(svid);
		}

		// The old trace is cancelled only after all checks pass, so a valid request with TOTSMP 0
		// just stops a running trace.
		TraceReport traceReport = traceReports.get(traceID);
		if (traceReport != null) {
			log.info(String.format("Terminate the current trace report with TRID = %s.", traceID));
			timerController.cancel(traceID);
			this.traceReports.remove(traceID);
		}

		// When TOTSMP is not positive, no new trace is stored, but the request is still
		// acknowledged with code 0.
		if (totsmp > 0) {
			traceReport = new TraceReport();
			traceReport.setTrid(traceID);
			traceReport.setTridAsDataItem(tridDataItem);
			traceReport.setDsperInMilliSeconds(dsperInMilliSeconds);
			traceReport.setSvids(svidList);
			traceReport.setTotalSamples(totsmp);
			traceReport.setReportingGroupSize(repgsz);
			log.info("Trace report created: " + traceReport.toString());
			this.traceReports.put(traceID, traceReport);

			startTraceReportTimer(traceReport);
		}

		result = new E5Binary(new byte[] { (byte) 0x00 });
		sendReply(result, message);
	}

	@SECSSFHandler(stream = 6, function = 2)
	public void handleSECSMessageS6F2(SECS2Message message) {

	}

	/**
	 * Each timer covers one sample period, and onTimerExpired starts the next one until the trace
	 * ends.
	 */
	private void startTraceReportTimer(TraceReport traceReport) {
		String timerId = traceReport.getTrid();
		int delayInMillis = traceReport.getDsperInMilliSeconds();
		timerController.start(timerId, delayInMillis, this);
	}

	private long getLongValueFromDataItem(DataItem dataItem) {
		long result = 0;
		if (dataItem instanceof E5Integer) {
			E5Integer e5Integer = (E5Integer) dataItem;
			result = e5Integer.longValue();
		} else {
			E5Ascii e5Ascii = (E5Ascii) dataItem;
			// ASCII values are parsed as decimal; text that is not a number throws
			// NumberFormatException, which this class does not catch.
			result = Long.valueOf(e5Ascii.getRawString());
		}
		return result;
	}

	@Override
	public void onTimerExpired(String trid, Date started) {

		// This can happen when a newer S2F23 removed or replaced the trace.
		TraceReport traceReport = traceReports.get(trid);
		if (traceReport == null) {
			log.warn("Trace report delay timer expired but trace report does not exist " + trid);
			return;
		}

		List<Long> svids = traceReport.getSvids();

		// One value per SVID is added for each sample, in request order, converted using that
		// variable's configuration.
		for (Long svid : svids) {

			Parameter parameter = this.variableCache.getParameter(svid);
			DataItem secsValue = ParameterConverter.getSECSValue(parameter.getParameterValue(),
					definedVariables.get(svid), getTimeFormat());
			traceReport.addVariableToList(secsValue);
		}

		long totalSamples = traceReport.getTotalSamples();

		long sampleNumber;
		sampleNumber = traceReport.getSampleNumber();
		// With TOTSMP 5 and REPGSZ 2, reports go out at samples 2 and 4. At sample 5 the group
		// counter is 1, so a final partial report is sent.
		sampleNumber++;
		traceReport.setSampleNumber(sampleNumber);

		long reportNumber = traceReport.getReportNumber();
		reportNumber++;
		long repgsz = traceReport.getReportingGroupSize();
		// A full group is sent, and its counter restarts at zero.
		if (reportNumber >= repgsz) {
			sendTraceDataReport(traceReport);

			// set to 0
			traceReport.setReportNumber(0);
			reportNumber = 0;
		} else {
			// just set the counter
			traceReport.setReportNumber(reportNumber);
		}

		if (sampleNumber >= totalSamples) {
			// Values left over from an unfinished group are sent, so no sample is lost at the end.
			if (reportNumber > 0) {
				sendTraceDataReport(traceReport);
			}

			// The timer is not restarted here, so sampling stops.
			this.traceReports.remove(trid);
			log.info("Last sample of trace " + trid + " sent. Trace report removed");
		} else {
			startTraceReportTimer(traceReport);
		}
	}

	private void sendTraceDataReport(TraceReport traceReport) {

		log.info("Sending trace report " + traceReport.getTrid());
		// S6F1 body: TRID in its received type, the latest sample number as U4, the channel clock,
		// then the collected values.
		E5List e5List = new E5List();
		e5List.addDataItem(traceReport.getTridAsDataItem());
		e5List.addDataItem(new E5U4(traceReport.getSampleNumber()));
		e5List.addDataItem(this.secsChannel.getClockAsString());
		e5List.addDataItem(traceReport.getVariableList());

		// The next group starts collecting from an empty list.
		traceReport.emptyVariableList();

		SECS2Message s6f1 = new SECS2Message(6, 1, e5List, 1);
		sendPrimary(s6f1);
	}

}
