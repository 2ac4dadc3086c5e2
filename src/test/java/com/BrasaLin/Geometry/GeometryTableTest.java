package com.BrasaLin.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The per-row geometry values and coefficient arrays, keyed by id. */
class GeometryTableTest {

	/** A table made at a given size finds the row of each of its ids. */
	@Test
	void aSizedTableFindsTheRowOfAnId() {
		GeometryTable table = new GeometryTable(2);
		table.setId(0, 4);
		table.setId(1, 7);
		assertEquals(1, table.rowOf(7));
	}

	/** The first copy of order-0 coefficients into a fresh table stores them. */
	@Test
	void theFirstOrderZeroCopyStoresTheCoefficients() throws Exception {
		GeometryTable table = new GeometryTable(2);
		table.setId(0, 4);
		table.setId(1, 7);
		float[][] values = { { 1f }, { 2f } };
		table.copyArrays(0, new int[] { 7, 4 }, values, values, values, values, values, values);
		assertEquals(1f, table.getOffset(0, 1));
	}
}
