/*
 * Keeps a list of Binding objects, each pairing one widget with one or two keys of a ParameterTree
 * and a default. setParameters stores the tree and calls every binding's load in the order the
 * bindings were added; save calls every binding's save on the same tree. Widgets must be
 * registered before setParameters for their values to show. Radio buttons join the most recently
 * declared group.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Ensemble.EnsembleSelectionWidget;

import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Ties widgets to the keys of a ParameterTree: setParameters(tree) shows the tree's values
 * (or the defaults) in the widgets, save() puts the widgets' values back into the tree.
 */
public class ParameterBinder
{
	/**
	 * One widget's link to the tree: load copies the stored value or the default into the widget,
	 * and save copies the widget's state back.
	 */
	protected interface Binding
	{
		void load(ParameterTree parameters);

		void save(ParameterTree parameters);
	}

	protected ParameterTree parameters;
	protected ArrayList<Binding> bindings = new ArrayList<Binding>();
	/**
	 * A separate list so addRadioButton can find the last group; each group is also in bindings.
	 */
	protected ArrayList<RadioGroup> radioGroups = new ArrayList<RadioGroup>();

	protected static class RadioGroup implements Binding
	{
		String key;
		int defaultIndex;
		ArrayList<JRadioButton> buttons = new ArrayList<JRadioButton>();

		@Override
		public void load(ParameterTree parameters)
		{
			int index = parameters.int_get(key, defaultIndex);
			// A stored index outside the buttons leaves the current selection as it is.
			if (index >= 0 && index < buttons.size()) buttons.get(index).setSelected(true);
		}

		@Override
		public void save(ParameterTree parameters)
		{
			for (int index = 0; index < buttons.size(); index++)
				if (buttons.get(index).isSelected()) parameters.int_put(key, index);
		}
	}

	public ParameterTree getParameters()
	{
		return parameters;
	}

	/** Takes the tree and shows its values in the bound widgets. */
	public void setParameters(ParameterTree parameters)
	{
		try
		{
			this.parameters = parameters;
			// A null tree is still stored, and save() then writes nothing until a tree is set.
			if (parameters == null) return;
			for (Binding binding : bindings)
				binding.load(parameters);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Puts the bound widgets' values into the tree. */
	public void save()
	{
		try
		{
			if (parameters == null) return;
			for (Binding binding : bindings)
				binding.save(parameters);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void addCheckBox(final String key, final JCheckBox checkBox, final boolean defaultValue)
	{
		bindings.add(new Binding()
		{
			public void load(ParameterTree p) { checkBox.setSelected(p.bool_get(key, defaultValue)); }

			public void save(ParameterTree p) { p.bool_put(key, checkBox.isSelected()); }
		});
	}

	public void addText(final String key, final JTextField field, final String defaultValue)
	{
		bindings.add(new Binding()
		{
			public void load(ParameterTree p) { field.setText(p.string_get(key, defaultValue)); }

			public void save(ParameterTree p) { p.string_put(key, field.getText()); }
		});
	}

	/** The combo's selected index. */
	public void addCombo(final String key, final JComboBox<?> combo, final int defaultIndex)
	{
		bindings.add(new Binding()
		{
			public void load(ParameterTree p)
			{
				int index = p.int_get(key, defaultIndex);
				if (index >= 0 && index < combo.getItemCount()) combo.setSelectedIndex(index);
			}

			// With nothing selected the combo reports -1; that value is stored, and load later
			// ignores it as out of range.
			public void save(ParameterTree p) { p.int_put(key, combo.getSelectedIndex()); }
		});
	}

	/** A group of radio buttons kept as the index of the selected one; addRadioButton fills it. */
	public void addRadioGroup(String key, int defaultIndex)
	{
		RadioGroup group = new RadioGroup();
		group.key = key;
		group.defaultIndex = defaultIndex;
		radioGroups.add(group);
		bindings.add(group);
	}

	/** Adds the button to the group last declared (the name is the buttons' common caption, not a key). */
	public void addRadioButton(String name, JRadioButton button)
	{
		// Without a declared group, the first button creates one keyed by its name with default
		// index 0.
		if (radioGroups.isEmpty()) addRadioGroup(name, 0);
		// Button order gives the stored index, so the first button added is 0.
		radioGroups.get(radioGroups.size() - 1).buttons.add(button);
	}

	/** The table and column of a header selector, kept under key + "Table" and key + "Column". */
	public void addString(final String key, final EnsembleSelectionWidget selector, final String defaultTable, final String defaultColumn)
	{
		bindings.add(new Binding()
		{
			public void load(ParameterTree p)
			{
				// Example: key "pick" reads and writes "pickTable" and "pickColumn".
				selector.setPreferredSelections(p.string_get(key + "Table", defaultTable), p.string_get(key + "Column", defaultColumn));
			}

			public void save(ParameterTree p)
			{
				p.string_put(key + "Table", selector.getSelectedTable());
				p.string_put(key + "Column", selector.getSelectedColumn());
			}
		});
	}
}
