/*
 * Tests that a picking model tells its broadcaster's listeners about real changes only: setting
 * the same peak type twice gives one event, and editing a row's pick column gives another.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class PickingModelTest {

	@Test
	void changesOfThePickedEventAndLayersReachTheListeners() {
		PickingModel model = new PickingModel();
		ArrayList<Object> heard = new ArrayList<Object>();
		GenericObjectListener.Listener listener = (sender, data) -> heard.add(sender);
		model.getBroadcaster().addListener(listener);

		model.setPeakType(PeakType.Trough);
		model.setPeakType(PeakType.Trough); // no change, no event
		assertEquals(PeakType.Trough, model.getPeakType());
		assertEquals(1, heard.size());

		// Column 0 shows 1 for row 0 and is read-only, while column 1 takes the name of a
		// PickColumn value.
		assertFalse(model.isCellEditable(0, 0));
		model.setValueAt(PickingModel.PickColumn.Secondary.name(), 0, 1);
		assertEquals("Secondary", model.getValueAt(0, 1));
		assertEquals(1, model.getValueAt(0, 0));
		assertEquals(2, heard.size());
	}
}
