/*
 * Checks the pick plane combo box: its item count with the extra flag and without it, and when it
 * notifies its listener on a programmatic or a user selection.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PickPlaneComboBoxTest
{
	/** The pick plane choice of the picking widgets: the listener hears the user's choices, and a set plane only when asked. */
	@Test
	void tellsTheListenerOfUserChoicesAndOfSetPlanesOnlyWhenAsked()
	{
		List<Object> heard = new ArrayList<Object>();
		// The listener records each sender, so the list's size counts the notifications.
		PickPlaneComboBox box = new PickPlaneComboBox((sender, data) -> heard.add(sender), true);
		assertEquals(4, box.getItemCount());
		assertEquals(3, new PickPlaneComboBox(null).getItemCount());

		// With false, setPlane changes the plane silently. With true, it notifies exactly once.
		box.setPlane(PickPlaneEnum.Bin, false);
		assertEquals(PickPlaneEnum.Bin, box.getPlane());
		assertEquals(0, heard.size());

		box.setPlane(PickPlaneEnum.Receiver, true);
		assertEquals(1, heard.size());

		// The index passed is the enum's ordinal, so the combo box's item order must match
		// PickPlaneEnum's declaration order.
		box.setSelectedIndex(PickPlaneEnum.Sparse.ordinal());
		assertEquals(PickPlaneEnum.Sparse, box.getPlane());
		assertEquals(3, heard.size()); // the deselection and the selection
	}
}
