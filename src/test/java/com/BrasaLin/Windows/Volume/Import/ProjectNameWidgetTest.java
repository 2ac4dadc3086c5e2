/*
 * Feeds names to the widget's name field and checks validateName against each rule. With 3 passed
 * to the constructor, two letters are too short. The valid "line_1" comes back unchanged from
 * getEnteredName.
 */
package com.BrasaLin.Windows.Volume.Import;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The rules for the name of a volume imported from SEG-Y. */
class ProjectNameWidgetTest {

	@Test
	void nameRules() {
		ProjectNameWidget widget = new ProjectNameWidget(3);
		assertFalse(widget.validateName()); // empty
		widget.nameField.setText("ab");
		assertFalse(widget.validateName()); // too short
		widget.nameField.setText("line 1");
		assertFalse(widget.validateName()); // a blank
		widget.nameField.setText("1line");
		assertFalse(widget.validateName()); // starts with a number
		widget.nameField.setText("line_1");
		assertTrue(widget.validateName());
		assertEquals("line_1", widget.getEnteredName());
	}
}
