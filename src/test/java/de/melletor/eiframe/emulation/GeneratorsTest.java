/*
 * Checks the material-ID generator in compose and UUID mode, and the shape of two process-value
 * generators the factory returns, using only their outputs.
 */
package de.melletor.eiframe.emulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.melletor.eiframe.emulation.processparameter.GaussProcessValueGenerator;
import de.melletor.eiframe.emulation.processparameter.IProcessGeneratorInterface;
import de.melletor.eiframe.emulation.processparameter.ProcessValueGeneratorFactory;
import de.melletor.eiframe.emulation.processparameter.ProcessValueGeneratorTypes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;

/**
 * Material IDs and process values the emulators generate.
 */
public class GeneratorsTest {

	@Test
	public void composeModeJoinsPrefixDateAndRunningCounterOtherwiseUUID() {
		SubstrateGenerator generator = new SubstrateGenerator("WAF", "yyMMdd", "0000");
		String prefix = "WAF" + new SimpleDateFormat("yyMMdd").format(new Date());
		String first = generator.generateSubstrateID();
		assertTrue(first, first.matches(prefix + "\\d{4}"));
		int counter = Integer.parseInt(first.substring(prefix.length()));
		// The counter rises by exactly one and stays zero-padded to four digits.
		assertEquals(String.format("%s%04d", prefix, counter + 1), generator.generateSubstrateID());

		// UUID.fromString throws if the no-argument generator returns anything else.
		UUID.fromString(new SubstrateGenerator().generateSubstrateID());
	}

	@Test
	public void sinusRunsOneFullPeriodFromMinToMaxPlusOffsetThenRestarts() {
		IProcessGeneratorInterface<Double> sinus = ProcessValueGeneratorFactory
				.getGenerator(ProcessValueGeneratorTypes.SINUS, 10, 20, 1, 0.1f);
		// 16 is the midpoint 15 of 10..20 plus the offset 1. The extremes 21 and 11 lie half the
		// range away from it, and 63 steps is 2π/0.1 rounded up.
		assertEquals(16.0, sinus.next(), 0.0);
		double value;
		double max = 16;
		double min = 16;
		int steps = 0;
		// The loop ends only if the restart returns exactly 16.0.
		while ((value = sinus.next()) != 16) {
			max = Math.max(max, value);
			min = Math.min(min, value);
			steps++;
		}
		assertEquals(63, steps);
		assertEquals(21, max, 0.01);
		assertEquals(11, min, 0.01);
	}

	@Test
	public void otherTypesGetTheDefaultGaussAroundHalf() {
		IProcessGeneratorInterface<Double> gauss = ProcessValueGeneratorFactory
				.getGenerator(ProcessValueGeneratorTypes.TRIANGLE, 10, 20, 0, 0.1f);
		assertTrue(gauss instanceof GaussProcessValueGenerator);
		double sum = 0;
		for (int i = 0; i < 10000; i++) {
			sum += gauss.next();
		}
		// The mean of 10000 draws is near 0.5, not near the 10..20 bounds.
		assertEquals(0.5, sum / 10000, 0.1);
	}
}
