/*
 * Checks FloatArrayWrapper: shifts of 5 and -1 added to the initial first coordinate 10 give 14.
 * Two setPolarity(-1) calls still leave -4 reversed to 4. fillShortArray maps the largest
 * magnitude to Short.MAX_VALUE and returns the scale that maps words back.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FloatArrayWrapperTest
{
	@Test
	void shiftsPolarityAndShortScaling()
	{
		FloatArrayWrapper data = new FloatArrayWrapper(new float[] { 1f, -4f, 2f }, 2f, 10f);
		data.addShiftToFirstSampleCoord(5f);
		data.addShiftToFirstSampleCoord(-1f);
		assertEquals(14f, data.getFirstSampleCoord_WithShifts());
		assertEquals(10f, data.getFirstSampleCoord_Initial());

		data.setPolarity(-1);
		data.setPolarity(-1);
		assertEquals(4f, data.getSample(1), "a second -1 keeps the reversed polarity");

		short[] words = new short[3];
		float scale = data.fillShortArray(words);
		assertEquals(Short.MAX_VALUE, words[1]);
		assertEquals(-1f, words[0] / scale, 1e-3);
	}
}
