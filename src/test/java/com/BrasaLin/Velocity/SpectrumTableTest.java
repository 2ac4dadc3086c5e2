/*
 * Tests a table of (frequency, power) pairs. recomputeDerived fills an interval value, sigma, for
 * each entry by the Dix rule, and fillGrid resamples the power and those values onto a regular
 * grid. Frequencies that don't rise, or a term under the square root that turns negative, leave
 * the table invalid.
 */
package com.BrasaLin.Velocity;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Interval values derived from a spectrum table's (frequency, power) pairs. */
class SpectrumTableTest {

	static SpectrumTable table(double... pairs) {
		SpectrumTable t = new SpectrumTable();
		for (int i = 0; i < pairs.length; i += 2) {
			SpectrumTable.Sample s = t.new Sample();
			s.frequency = pairs[i];
			s.power = pairs[i + 1];
			t.entries.add(s);
		}
		return t;
	}

	@Test
	void derivedValuesFollowTheDixRule() {
		SpectrumTable t = table(1000, 2000, 2000, 3000);
		t.recomputeDerived();
		assertTrue(t.valid);
		// sqrt((3000^2 * 2 - 2000^2 * 1) / (2 - 1))
		assertEquals(Math.sqrt(14.0e6), t.entries.get(1).sigma, 1e-6);
		t.fillGrid(1500f, 500f, 2);
		// The grid starts at 1500 with a step of 500 over 2 points, and 1500 lies halfway between
		// 1000 and 2000, so its power is halfway between 2000 and 3000.
		assertEquals(2500f, t.yValues[0], 1e-3f);
		assertEquals(Math.sqrt(14.0e6), t.secondaryValues[1], 1e-2);
	}

	@Test
	void frequenciesNotIncreasingOrNegativeTermsAreInvalid() {
		SpectrumTable t = table(2000, 2000, 1000, 3000);
		t.recomputeDerived();
		assertFalse(t.valid);
		// Here (1000^2 * 2 - 3000^2 * 1) / (2 - 1) = 2e6 - 9e6 is negative.
		t = table(1000, 3000, 2000, 1000);
		t.recomputeDerived();
		assertFalse(t.valid);
	}
}
