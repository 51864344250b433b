/*
 * Holds a timestamp variable that is held within fixed date bounds, and converts between a Date
 * and an 8-byte BCD wire form. The constructor fetches the lazily built static bounds and passes
 * them to the superclass. rangeCheck turns null into the current time and clamps anything outside
 * the bounds. variableDataToByte encodes the value, and the static convertBytesToDate decodes it,
 * returning null on a bad length or a field out of range.
 */
package de.melletor.eiframe.session.dcp.parameter;

import de.melletor.eiframe.session.dcp.type.DCPVariableType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This Class implements a DCP TIMESTAMP attribute.
 * 
 */
public class DCPDateVariable extends DCPVariable<Date> {
	/**
	 * Shared by all instances and filled on first use by the getters below; rangeCheck reads these
	 * fields directly, so the getters must have run first, which the constructor's super call
	 * ensures.
	 */
	private static Date minDateValue = null;
	private static Date maxDateValue = null;
	/**
	 * Per-instance formatter used only by toString.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");

	/**
	 * Constructor for DCPDateVariable.
	 * 
	 * A range check will be made. The value must lie between minimumValue and
	 * maximumValue (inclusive).
	 * 
	 * @param parameterID the ID of the attribute
	 * @param dateValue the attribute value
	 */
	public DCPDateVariable(final long parameterID, final Date dateValue) {
		/**
		 * Super: Set minimumValue to the earliest and maximumValue to the latest
		 * valid date
		 */
		super(parameterID, dateValue, getMinDateValue(), getMaxDateValue());

		this.variableType = DCPVariableType.TIMESTAMP;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.melletor.eiframe.session.dcp.parameter.DCPVariable#rangeCheck(java.lang.
	 * Object)
	 */
	@Override
	protected Date rangeCheck(final Date attributeValue) {
		Date result = attributeValue;

		if (attributeValue == null) {
			log.warn("Empty date value. Using current date time.");
			result = new Date();
		}
		// Null was already replaced above, so result is never null here.
		if (result.before(minDateValue)) {
			log.warn("Parameter " + parameterID + " Value Range exceeded! " + minDateValue + " <= Value <= "
					 + maxDateValue + ". Value contained=" + attributeValue);
			// A clone is returned so the shared static bound cannot be changed through the stored
			// value.
			result = (Date) minDateValue.clone();
		}

		else if (result.after(maxDateValue)) {
			log.warn("Parameter " + parameterID + " Value Range exceeded! " + minDateValue + " <= Value <= "
					 + maxDateValue + ". Value contained=" + attributeValue);
			result = (Date) maxDateValue.clone();
		}

		return result;
	}

	@Override
	public byte[] variableDataToByte() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(value);

		// each field is written as BCD: its decimal digits are read as hex digits
		byte[] result = new byte[8];
		// Each decimal field is read as hex to form BCD, e.g. year 2023 gives 23, which is parsed
		// as 0x23.
		result[0] = (byte) Integer.parseInt(String.valueOf(cal.get(Calendar.YEAR) % 100),
											16);
		// Calendar months start at 0, so January becomes 1.
		result[1] = (byte) Integer.parseInt(String.valueOf((cal.get(Calendar.MONTH) + 1)),
											16);
		result[2] = (byte) Integer.parseInt(String
			  .valueOf((cal.get(Calendar.DAY_OF_MONTH))), 16);
		result[3] = (byte) Integer.parseInt(String
			  .valueOf((cal.get(Calendar.HOUR_OF_DAY))), 16);
		result[4] = (byte) Integer.parseInt(String
			  .valueOf((cal.get(Calendar.MINUTE))), 16);
		result[5] = (byte) Integer.parseInt(String
			  .valueOf((cal.get(Calendar.SECOND))), 16);

		// now the difficult part with milliseconds and day of week
		int millisecond = cal.get(Calendar.MILLISECOND);
		int millisPart = millisecond % 10;
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);

		// Holds the hundreds and tens digits of the milliseconds, e.g. 456 ms gives "45", which
		// becomes 0x45.
		result[6] = (byte) Integer.parseInt(String.valueOf((millisecond / 10)), 16);
		// High nibble is the milliseconds units digit and low nibble is Calendar's weekday
		// (Sunday=1..Saturday=7), e.g. 456 ms on a Wednesday gives 6*10+4=64, which becomes 0x64.
		result[7] = (byte) Integer
			  .parseInt(String.valueOf((millisPart * 10 + weekDay)), 16);

		return result;
	}

	public static Date convertBytesToDate(final byte[] rawData) {
		if (rawData.length != 8) {
			log.error("convertBytesToDate: Incorrect raw data length.");
			return null;
		}
		// YEAR
		int year = Integer.parseInt(Integer.toHexString(rawData[0] & 0x000000FF));
		// A two-digit year of 90-99 maps to 1990-1999 and 0-89 maps to 2000-2089, matching the min
		// and max bounds.
		if (year >= 90) {
			year += 1900;
		} else {
			year += 2000;
		}
		// MONTH
		int month = Integer.parseInt(Integer.toHexString(rawData[1] & 0x000000FF));
		if ( (month < 1) || (month > 12)) {
			log.error("convertBytesToDate: Month out of valid range. Expected value between 1 and 12. Received "
					 + month);
			return null;
		}
		// DAY
		int day = Integer.parseInt(Integer.toHexString(rawData[2] & 0x000000FF));
		// The month length is not checked, and the default Calendar is lenient, so day 31 in a
		// 30-day month rolls into the next month.
		if ( (day < 1) || (day > 31)) {
			log
				  .error("convertBytesToDate: Day out of valid range. Expected value between 1 and 31. Received "
						 + day);
			return null;
		}
		// Hour
		int hour = Integer.parseInt(Integer.toHexString(rawData[3] & 0x000000FF));
		if ( (hour < 0) || (hour > 23)) {
			log
				  .error("convertBytesToDate: Hour out of valid range. Expected value between 0 and 23. Received "
						 + hour);
			return null;
		}

		// minute
		int minute = Integer.parseInt(Integer.toHexString(rawData[4] & 0x000000FF));
		if ( (minute < 0) || (minute > 59)) {
			log
				  .error("convertBytesToDate: Minute out of valid range. Expected value between 0 and 59. Received "
						 + minute);
			return null;
		}

		// second
		int second = Integer.parseInt(Integer.toHexString(rawData[5] & 0x000000FF));
		if ( (second < 0) || (second > 59)) {
			log
				  .error("convertBytesToDate: Second out of valid range. Expected value between 0 and 59. Received "
						 + second);
			return null;
		}

		// milliseconds
		int millis;
		// A BCD byte prints as its decimal digits in hex, e.g. 0x45 gives "45", which becomes
		// 45*10=450; a nibble above 9 makes parseInt throw NumberFormatException.
		String sMillis = Integer.toHexString(rawData[6] & 0x000000FF);
		millis = 10 * Integer.parseInt(sMillis);
		// day of week is ignored
		sMillis = Integer.toHexString( ( (rawData[7] & 0x000000F0) >> 4));
		// Only the high nibble is used, e.g. 0x64 adds 6, giving 456.
		millis += Integer.parseInt(sMillis);

		if (millis >= 1000) {
			log
				  .error("convertBytesToDate: Milliseconds out of valid range. Expected value between 0 and 999. Received "
						 + millis);
			return null;
		}

		Calendar cal = Calendar.getInstance();
		// The time is built in the default time zone; the milliseconds are set on their own
		// because this call leaves them at the current instant's value.
		cal.set(year, month - 1, day, hour, minute, second);
		cal.set(Calendar.MILLISECOND, millis);

		return cal.getTime();
	}

	/**
	 * @return the earliest valid date
	 */
	private static Date getMinDateValue() {
		if (minDateValue == null) {
			// 01.01.1990 00:00:00.000
			Calendar cal = Calendar.getInstance();
			// Month 0 is January in Calendar.
			cal.set(1990, 0, 1, 0, 0, 0);
			cal.set(Calendar.MILLISECOND, 0);
			minDateValue = cal.getTime();
		}
		return minDateValue;
	}

	/**
	 * @return the latest valid date
	 */
	private static Date getMaxDateValue() {
		if (maxDateValue == null) {
			// 31.12.2089 23:59:59.999
			Calendar cal = Calendar.getInstance();
			// Month 11 is December.
			cal.set(2089, 11, 31, 23, 59, 59);
			cal.set(Calendar.MILLISECOND, 999);
			maxDateValue = cal.getTime();
		}
		return maxDateValue;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Parameter " + super.getParameterID() + " [TIMESTAMP] = "
			   + formatter.format(value);
	}
}
