/*
 * Creates a stack in the context's stack result and selects it in a StackChooser. The chooser is
 * expected to list the new name, report it as selected, and notify its listener with itself as the
 * sender.
 */
package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The chooser of the project's velocity stacks. */
class StackChooserTest {

	@Test
	void listsNewStacksAndTellsTheOwnerOfASelection() {
		List<Object> heard = new ArrayList<>();
		StackChooser chooser = new StackChooser((sender, arg) -> heard.add(sender));
		String name = RefractionContext.getInstance().getStackResult().createStack("velocities");
		chooser.stackList.setSelectedItem(name);
		assertEquals(name, chooser.getSelectedStack());
		assertTrue(heard.contains(chooser));
	}
}
