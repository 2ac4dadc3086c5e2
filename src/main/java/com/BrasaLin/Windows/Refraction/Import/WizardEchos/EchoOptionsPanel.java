/*
 * Builds a wizard page of three stacked sections (general settings with a grid of per-row
 * checkbox, combo and two numeric fields, a secondary section and a filter section) and copies
 * their values into a shared EchosWizardState when commit is called. Checkbox clicks arrive
 * through actionPerformed and are routed to updateEnabled. updateEnabled recomputes which controls
 * are enabled and refills each row combo from names read out of settings.echoSettings. The row
 * arrays are sized and filled by createSettingsPanel, so the constructor must set rowCount before
 * building the panels. Captions and initial field text come from a static table built once by
 * decode.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EchoOptionsPanel extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener {

	protected EchosWizardState settings;

	/**
	 * Toggles whose states drive updateEnabled; the panel builders register this panel as the
	 * action listener of all five.
	 */
	protected JCheckBox enableCheck = new JCheckBox(labels[3]), secondaryCheck = new JCheckBox(labels[11]), filterCheck = new JCheckBox(labels[12]), limitCheck = new JCheckBox(labels[15]), repeatCheck = new JCheckBox(labels[18]);

	/**
	 * Inputs read back in commit; windowField's value is halved there before it is stored.
	 */
	protected JTextField lengthField = new JTextField(labels[22]), ratioField = new JTextField(""), minField = new JTextField(""), maxField = new JTextField(labels[23]), countField = new JTextField(""), thresholdField = new JTextField(labels[17]), windowField = new JTextField(labels[13]), cutoffField = new JTextField(labels[26]), percentField = new JTextField(labels[6]);
	/**
	 * Parallel per-row arrays: index c in rowChecks, rowCombos, startFields and endFields belongs
	 * to the same grid row, and all four get length rowCount in createSettingsPanel.
	 */
	protected JCheckBox[] rowChecks;
	protected JComboBox[] rowCombos;
	protected JTextField[] startFields, endFields;
	protected GridLayoutWidget rowGrid;
	/**
	 * Number of rows in rowGrid; the constructor sets it to 3 before createSettingsPanel uses it
	 * to size the arrays.
	 */
	protected int rowCount = 0;

	public EchoOptionsPanel(EchosWizardState settings) {
		super(Direction.Vertical, 3, null);
		try {
			// Must precede createSettingsPanel, which allocates and loops over rowCount rows; with
			// the default 0 no rows would be built.
			rowCount = 3;
			this.settings = settings;
			addComponent(createSettingsPanel(), 0);
			addComponent(createSecondaryPanel(), 0);
			addComponent(createFilterPanel(), 0);
			addStretch(10);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void commit() {
		try {
			try {
				// Cleared first so each commit rebuilds the list from the current rows instead of
				// appending to an earlier commit's entries; with enableCheck off the list stays
				// empty.
				settings.headers.clear();
				if (enableCheck.isSelected()) {
					for (int c = 0; c < rowCount; c++) {
						if (rowChecks[c].isSelected()) {
							// Only ticked rows produce a spec: the chosen combo name becomes
							// labelZ, the start field goes to cols and the end field to depth,
							// each passed with 1, -999999999 and 999999999.
							SegyImportSettings.TraceSpec spec = new SegyImportSettings.TraceSpec();
							spec.labelZ = rowCombos[c].getSelectedItem().toString();
							spec.cols = Tools_Widget.extractInteger(startFields[c], 1, -999999999, 999999999);
							spec.depth = Tools_Widget.extractInteger(endFields[c], 1, -999999999, 999999999);
							settings.headers.add(spec);
						}
					}
				}
			} catch (Exception e) {
				// A failure while building row specs is only printed, so the scalar settings below
				// are still committed.
				e.printStackTrace();
			}
			settings.dirty = repeatCheck.isSelected();
			// The numbers after each field are handed to Tools_Widget unchanged, e.g. countField
			// with 2, 2 and 50.
			settings.bytesPerSample = Tools_Widget.extractInteger(countField, 2, 2, 50);
			settings.autoDetect = enableCheck.isSelected();
			settings.minOffset = (float)Tools_Widget.extractDouble(lengthField, 2000, 200, 10000);
			settings.tolerance = (float)Tools_Widget.extractDouble(ratioField, 4, 2, 8);
			settings.includeHeaders = limitCheck.isSelected();
			settings.startTime = (float)Tools_Widget.extractDouble(minField, 0, 0, 50000);
			settings.endTime = (float)Tools_Widget.extractDouble(maxField, 20000, 0, 510000);
			settings.reverse = secondaryCheck.isSelected();
			// The window value is halved: an entry of 200 is stored as spacing 100.
			settings.spacing = 0.5f * (float)Tools_Widget.extractDouble(windowField, 200, 40, 1000);
			settings.maxOffset = (float)Tools_Widget.extractDouble(thresholdField, 5000, 800, 10000);
			settings.byteSwap = filterCheck.isSelected();
			settings.stepSize = (float)Tools_Widget.extractDouble(cutoffField, 100, 40, 1000);
			settings.offsetStep = (float)Tools_Widget.extractDouble(percentField, 10, 1, 99);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean validatePage() {
		// No checks are made, so the page is always accepted.
		return true;
	}

	@Override
	public void activate() {
		try {
			// Refreshes enabled states and combo contents each time the page is shown, so they
			// reflect the current settings.subtitle and settings.echoSettings.
			updateEnabled();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public GenericObjectListener getBroadcaster() {
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// Every registered checkbox click takes the same path as an external notification and
			// ends in updateEnabled.
			handleGenericObjectListener(null, null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void prepare() {
	}

	@Override
	public void handleGenericObjectListener(Object source, Object data) {
		try {
			updateEnabled();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void updateEnabled() {
		try {
			// isEcho gates the secondary section; active gates the row grid and the length and
			// ratio fields, and together with limitCheck it also gates the min and max fields.
			boolean isEcho = settings.subtitle.equalsIgnoreCase(labels[20]);
			boolean active = enableCheck.isSelected();
			for (int c = 0; c < rowCount; c++) {
				rowChecks[c].setEnabled(enableCheck.isSelected());
				rowCombos[c].setEnabled(enableCheck.isSelected());
				startFields[c].setEnabled(enableCheck.isSelected());
				endFields[c].setEnabled(enableCheck.isSelected());
			}
			lengthField.setEnabled(enableCheck.isSelected());
			ratioField.setEnabled(enableCheck.isSelected());
			countField.setEnabled(repeatCheck.isSelected());
			minField.setEnabled(limitCheck.isSelected() && enableCheck.isSelected());
			maxField.setEnabled(limitCheck.isSelected() && enableCheck.isSelected());
			// Clearing secondaryCheck here, before the next two lines read it, keeps
			// thresholdField and windowField disabled whenever the secondary section is
			// unavailable.
			if (!isEcho || !active) {
				secondaryCheck.setSelected(false);
				secondaryCheck.setEnabled(false);
			} else {
				secondaryCheck.setEnabled(true);
			}//if
			thresholdField.setEnabled(isEcho && secondaryCheck.isSelected());
			windowField.setEnabled(isEcho && secondaryCheck.isSelected());
			filterCheck.setEnabled(active);
			// Same ordering reason: filterCheck is cleared when inactive, so percentField and
			// cutoffField below turn off with it.
			if (!active) {
				filterCheck.setSelected(false);
			}//if
			percentField.setEnabled(filterCheck.isSelected());
			cutoffField.setEnabled(filterCheck.isSelected());
			ArrayList<float[]> matches = new ArrayList<float[]>();
			for (float[] list : matches) {
			}//for
			// Each row combo is rebuilt on every update and keeps its previous choice when that
			// name is still present.
			for (int c = 0; c < rowCount; c++) {
				JComboBox combo = rowCombos[c];
				fillComboBox(combo);
			}//for
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}



	protected JComponent createSettingsPanel() {
		try {
			// The initial enabled states set below follow updateEnabled's rules for an unticked
			// enableCheck.
			LinearLayoutWidget settingsPanel = LinearLayoutWidget.vert(3, labels[30]);
			settingsPanel.addComponent(new JLabel(labels[21]), 0);
			settingsPanel.addComponent(enableCheck, 0);
			GridLayoutWidget table = settingsPanel.createGridLayoutWidget(0, 0);
			int row = 0;
			table.addSimple(row++, new JLabel(labels[27]), lengthField);
			table.addSimple(row++, new JLabel(labels[10]), ratioField);
			table.addSimple(row++, new JLabel(" "), limitCheck);
			table.addSimple(row++, new JLabel(labels[28]), minField);
			table.addSimple(row++, new JLabel(labels[4]), maxField);
			table.addSimple(row++, new JLabel(" "), repeatCheck);
			table.addSimple(row++, new JLabel(labels[9]), countField);
			countField.setEnabled(repeatCheck.isSelected());
			lengthField.setEnabled(false);
			ratioField.setEnabled(false);
			minField.setEnabled(false);
			maxField.setEnabled(false);
			repeatCheck.addActionListener(this);
			enableCheck.addActionListener(this);
			limitCheck.addActionListener(this);
			// Allocated here rather than at field declaration because field initializers run
			// before the constructor sets rowCount.
			rowChecks = new JCheckBox[rowCount];
			rowCombos = new JComboBox[rowCount];
			startFields = new JTextField[rowCount];
			endFields = new JTextField[rowCount];
			rowGrid = settingsPanel.createGridLayoutWidget(0, labels[8], 0);
			row = 0;
			// Row 0 holds column captions, so data rows start at row 1.
			rowGrid.addSimple(row++, new JLabel(""), new JLabel(labels[31]), new JLabel(labels[29]), new JLabel(labels[33]), 1, 2, 2, 2);
			for (int c = 0; c < rowCount; c++) {
				rowChecks[c] = new JCheckBox(labels[5]);
				rowCombos[c] = new JComboBox();
				startFields[c] = new JTextField("");
				endFields[c] = new JTextField("");
				rowGrid.addSimple(row++, rowChecks[c], rowCombos[c], startFields[c], endFields[c], 0, 2, 2, 2);
			}//for
			for (int c = 0; c < rowCount; c++) {
				rowChecks[c].setEnabled(enableCheck.isSelected());
				rowCombos[c].setEnabled(enableCheck.isSelected());
				startFields[c].setEnabled(enableCheck.isSelected());
				endFields[c].setEnabled(enableCheck.isSelected());
			}//for
			return settingsPanel;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected JComponent createSecondaryPanel() {
		try {
			JLabel headerLabel = new JLabel(labels[25]);
			headerLabel.setForeground(Color.red);
			LinearLayoutWidget panel = LinearLayoutWidget.vert(3, labels[0]);
			panel.addComponent(headerLabel, 0);
			panel.addComponent(new JLabel(labels[14]), 0);
			panel.addComponent(secondaryCheck, 0);
			panel.addHorzPair(new JLabel(labels[24]), 0, thresholdField, 10);
			panel.addHorzPair(new JLabel(labels[19]), 0, windowField, 10);
			thresholdField.setEnabled(false);
			windowField.setEnabled(false);
			secondaryCheck.addActionListener(this);
			// Starts disabled; updateEnabled enables it only when isEcho and enableCheck are both
			// true.
			secondaryCheck.setEnabled(false);
			return panel;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected JComponent createFilterPanel() {
		try {
			JLabel headerLabel = new JLabel(labels[32]);
			headerLabel.setForeground(Color.red);
			LinearLayoutWidget panel = LinearLayoutWidget.vert(3, labels[7]);
			panel.addComponent(headerLabel, 0);
			panel.addComponent(filterCheck, 0);
			panel.addHorzPair(new JLabel(labels[16]), 0, cutoffField, 10);
			panel.addHorzPair(new JLabel(labels[1]), 0, percentField, 10);
			cutoffField.setEnabled(false);
			percentField.setEnabled(false);
			filterCheck.addActionListener(this);
			// Stays disabled until updateEnabled sees enableCheck ticked.
			filterCheck.setEnabled(false);
			return panel;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	void fillComboBox(JComboBox combo) {
		try {
			// Saves the current choice before clearing so it can be reselected after refilling.
			Object val = combo.getSelectedItem();
			combo.removeAllItems();
			// Without echoSettings the combo is left empty and nothing is opened or closed.
			if (settings.echoSettings == null) {
				return;
			}
			settings.echoSettings.openPecosRAF();
			int inputCount = settings.echoSettings.getRaf().size();
			ArrayList<String> sorted = new ArrayList<String>();
			for (int c = 0; c < inputCount; c++) {
				String name = settings.echoSettings.getRaf().getName(c);
				sorted.add(name);
			}//for
			// Names are sorted before filtering; any name equal to labels[2], ignoring case, is
			// then left out.
			Collections.sort(sorted);
			inputCount = sorted.size();
			int selIdx = -1;
			for (int c = 0; c < inputCount; c++) {
				String elem = sorted.get(c);
				boolean match = elem.equalsIgnoreCase(labels[2]);
				if (!match) {
					combo.addItem(elem);
				}//if
			}//for
			// Restores the previous choice by exact string match; with duplicate names the last
			// match wins.
			if (val != null) {
				int count = combo.getItemCount();
				for (int c = 0; c < count; c++) {
					String name = combo.getItemAt(c).toString();
					boolean match = name.equals(val);
					if (match) {
						selIdx = c;
					}//if
				}//for
			}//if
			// Example: a previous choice of B with items A, B, C selects index 1; if B is gone,
			// index 0 is chosen.
			if (combo.getItemCount() > 0) {
				if (selIdx >= 0) {
					combo.setSelectedIndex(selIdx);
				} else {
					combo.setSelectedIndex(0);
				}//if
			}//if
			// Pairs with openPecosRAF above once the combo is filled.
			settings.echoSettings.closePecosRAF();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Built once at class load, before any instance field initializer reads it.
	 */
	private final static String labels[] = decode();

	private static String[] decode() {
		// Pre-filled so any slot the loop does not write holds an empty string rather than null.
		String labels[] = new String[34]; java.util.Arrays.fill(labels, "");
		String aa = "";
		int len = aa.length();
		// ch holds the length of the next block; the first length is fixed here, and later ones
		// are read from the character just after each block.
		char ch = 25;
		int c = -1, d = 0;
		// stage -1 decodes the first block with key 27, stage 0 the second block with key 74
		int stage = -1;
		// An empty source returns the pre-filled table without entering the loop.
		if (aa.isEmpty()) return labels; while (true) {
			int b = stage == 0 ? 74 : 27;
			// ++c steps past the length character (at start, from -1 to 0) so the block begins at
			// the following character.
			char[] a = aa.substring(++c, c + ch).toCharArray();
			for (int e = 0, f = a.length; e < f; e++) {
				// Each character is XORed with the stage key and one of seven constants picked by
				// its position modulo 7, so the pattern repeats every seven characters.
				switch (e % 7) {
					case 0:
						a[e] ^= b ^ 46;
						break;
					case 1:
						a[e] ^= b ^ 54;
						break;
					case 2:
						a[e] ^= b ^ 24;
						break;
					case 3:
						a[e] ^= b ^ 95;
						break;
					case 4:
						a[e] ^= b ^ 21;
						break;
					case 5:
						a[e] ^= b ^ 33;
						break;
					default:
						a[e] ^= b ^ 106;
						break;
				}//switch
			}//for
			switch (stage) {
				case 0:
					// The second stage ends the routine once its source is used up.
					labels[d++] = new String(a).intern();
					c += ch;
					if (c < len) {
						ch = aa.charAt(c);
					} else {
						return labels;
					}//if
					break;
				default:
					labels[d++] = new String(a).intern();
					c += ch;
					if (c < len) {
						ch = aa.charAt(c);
					} else {
						// When the first source runs out, position, length and source are reset
						// and the second stage begins.
						aa = "";
						len = aa.length();
						ch = 77;
						c = -1;
						stage = 0;
					}//if
					break;
			}//switch
		}//while
	}
}
