/*
 * Covers four shared widgets, one per test: bounded number input in InputDialog, duplicate removal
 * and optional broadcast in FileListWidget, selection text in RadioChoiceWidget, and
 * ParameterBinder moving values between a ParameterTree and Swing controls both ways.
 */
package com.BrasaLin.Windows.Shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

class SharedWidgetsTest
{
	@Test
	void inputDialogAsksAndReadsBoundedNumbers() throws Exception
	{
		InputDialog dialog = new InputDialog(null, "title", "velocity", "depth");
		dialog.setFieldText(0, "2500");
		dialog.setFieldText(1, "abc");
		// The timer presses OK from the event thread once the dialog is showing, so reopen can
		// return even if it waits for the dialog; ticks before that do nothing, and stop keeps it
		// to one click.
		Timer ok = new Timer(200, null);
		ok.addActionListener(e -> {
			if (!dialog.isShowing()) return;
			ok.stop();
			dialog.okButton.doClick();
		});
		ok.start();
		dialog.reopen();
		assertTrue(dialog.confirmed);
		// The arguments read as field, default, minimum, maximum; 2500 lies in 500..10000, so it
		// comes back as typed.
		assertEquals(2500.0, dialog.getFieldDouble(0, 3000.0, 500.0, 10000.0));
		// no number: the default, itself kept in range; the field shows the value used
		assertEquals(100.0, dialog.getFieldDouble(1, 50.0, 100.0, 200.0));
		assertEquals("100.0", dialog.getFieldText(1));
		dialog.setFieldText(0, "1e9");
		// 1e9 is a number above the maximum, so it is clamped to 10000 instead of being replaced
		// by the default 3000.
		assertEquals(10000.0, dialog.getFieldDouble(0, 3000.0, 500.0, 10000.0));
		dialog.dispose();
	}

	@Test
	void fileListKeepsEachNameOnceAndTellsOnlyWhenAsked()
	{
		FileListWidget list = new FileListWidget("files");
		int[] told = { 0 };
		GenericObjectListener.Listener listener = (sender, data) -> told[0]++;
		list.getBroadcaster().addListener(listener);
		// The repeated a.sgy is dropped and first-seen order is kept; false means listeners are
		// not told.
		list.setFileNames(new ArrayList<String>(Arrays.asList("a.sgy", "b.sgy", "a.sgy")), false);
		assertEquals(Arrays.asList("a.sgy", "b.sgy"), list.getFileNames());
		assertEquals(0, told[0]);
		// The new list replaces the old one rather than adding to it, and true makes one
		// broadcast.
		list.setFileNames(new ArrayList<String>(Arrays.asList("c.sgy")), true);
		assertEquals(Arrays.asList("c.sgy"), list.getFileNames());
		assertEquals(1, told[0]);
		list.list.setSelectedIndex(0);
		assertEquals(Arrays.asList("c.sgy"), list.getSelection());
	}

	@Test
	void radioChoiceGivesTheSelectedText()
	{
		RadioChoiceWidget widget = new RadioChoiceWidget(LinearLayoutWidget.Direction.Vertical, "mode", "none", "linear", "model");
		assertEquals("none", widget.getSelectedText());
		widget.selectButton(2);
		assertEquals(2, widget.getSelectedIndex());
		assertEquals("model", widget.getSelectedText());

		// the dialogs' choice widgets come without choices: nothing selected, nothing thrown
		int errors = com.SoldeBex.Shared.ExceptionMonitor.instance().getEntryCount();
		// The monitor's count is compared before and after, so an exception that was caught and
		// logged would fail the test too.
		assertEquals("", new RadioChoiceWidget(3, "stack type").getSelectedText());
		assertEquals(errors, com.SoldeBex.Shared.ExceptionMonitor.instance().getEntryCount());
	}

	@Test
	void parameterBinderShowsDefaultsAndSavesWidgets()
	{
		ParameterTree tree = new ParameterTree();
		tree.string_put("text", "stored");
		JCheckBox box = new JCheckBox();
		JTextField field = new JTextField();
		JRadioButton first = new JRadioButton(), second = new JRadioButton();
		ButtonGroup group = new ButtonGroup();
		group.add(first);
		group.add(second);

		ParameterBinder binder = new ParameterBinder();
		binder.addCheckBox("box", box, true);
		binder.addText("text", field, "default");
		// The group stores the index of its selected button; its default 1 selects the second
		// button when the tree lacks the key, and saving with the first selected stores 0.
		binder.addRadioGroup("group", 1);
		binder.addRadioButton("choice", first);
		binder.addRadioButton("choice", second);
		// Missing keys take the defaults given above, as box does; text takes the tree's stored
		// value.
		binder.setParameters(tree);
		assertTrue(box.isSelected());
		assertEquals("stored", field.getText());
		assertTrue(second.isSelected());

		box.setSelected(false);
		field.setText("typed");
		first.setSelected(true);
		binder.save();
		assertFalse(tree.bool_get("box", true));
		assertEquals("typed", tree.string_get("text", ""));
		assertEquals(0, tree.int_get("group", -1));
	}
}
