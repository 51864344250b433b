/*
 * Checks DCPVariable rules through its concrete types: a string is encoded with the charset set by
 * the static setEncoding and decoded back by the byte factory, a byte sequence the factory does
 * not accept is refused, and date and word values are clamped to a range when the variable is
 * built.
 */
package de.melletor.eiframe.session.dcp.parameter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/**
 * Rules of the DCP variables: string charset, unknown type byte, date and word range.
 */
public class DCPVariableTest {

	@Test
	public void stringIsEncodedWithTheConfiguredCharset() {
		DCPVariable.setEncoding(StandardCharsets.ISO_8859_1);
		DCPStringVariable variable = new DCPStringVariable(401, "Tür");

		// In ISO-8859-1 the ü is the single byte 0xFC, so the four-byte length prefix counts 3
		// bytes, not the 4 that UTF-8 would need.
		assertArrayEquals(new byte[] { 0, 0, 0, 3, 'T', (byte) 0xFC, 'r' }, variable.variableDataToByte());
		assertEquals("Tür", DCPVariable.createDCPVariableFromBytes(variable.getVariableBytes()).getValue());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownTypeByteIsRejected() {
		DCPVariable.createDCPVariableFromBytes(new byte[] { 0, 0, 0, 1, 0x0C, 0, 0, 0, 0 });
	}

	@Test
	public void dateOutsideTheRangeIsClamped() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(1985, Calendar.MAY, 1);
		Date early = new DCPDateVariable(3, calendar.getTime()).getValue();
		calendar.set(2100, Calendar.MAY, 1);
		Date late = new DCPDateVariable(3, calendar.getTime()).getValue();

		// 1985-05-01 is raised to the lower bound 1990-01-01, and 2100-05-01 is lowered to the
		// upper bound 2089-12-31.
		calendar.setTime(early);
		assertEquals(1990, calendar.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, calendar.get(Calendar.MONTH));
		assertEquals(1, calendar.get(Calendar.DAY_OF_MONTH));
		calendar.setTime(late);
		assertEquals(2089, calendar.get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, calendar.get(Calendar.MONTH));
		assertEquals(31, calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void wordBelowTheRangeIsClampedToZero() {
		assertEquals(Integer.valueOf(0), new DCPWordVariable(1, -5).getValue());
	}
}
