/*
 * A wizard page that lets the user pick one level-specific option from a combo box and writes that
 * choice into a shared DelayTimeSettings object. prepare rebuilds the items: one leading entry,
 * plus three entries per level when the level-0 velocity column check passes. It then reselects
 * the entry that matches the column given to setSelectedColumn. Each selection change calls
 * updateStatusLabel, which commits the combo index into the settings' option flags and level, then
 * derives a status message from them. The updating flag mutes those callbacks while prepare
 * rewrites the items.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class DelayTimeSettingsPanel extends LinearLayoutWidget implements ItemListener, WizardPage {
	
	protected DelayTimeSettings settings;
	protected JComboBox<String> comboBox = new JComboBox<String>();
	/**
	 * Starts true so item events fired while the constructor builds the page are ignored until
	 * prepare clears it.
	 */
	protected boolean updating = true;
	protected JLabel statusLabel = new JLabel();
	/**
	 * Compared case-insensitively with per-level column names in prepare; setSelectedColumn turns
	 * null into an empty string, so the receiver of equalsIgnoreCase is never null.
	 */
	protected String selectedColumn = "";	
	
	/**
	 * Create the settings panel.
	 * @param settings The delay time settings object
	 */
	public DelayTimeSettingsPanel(DelayTimeSettings settings) {
		super(Direction.Vertical, 3, null);
		
		try {
			this.settings = settings;
			
			createGapLabel(10);
			
			LinearLayoutWidget panel1 = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
			panel1.addComponent(new JLabel(labelTable[6]), 0);
			panel1.addComponent(comboBox, 10);
			comboBox.addItemListener(this);
			
			createGapLabel(10);
			addComponent(statusLabel, 0);
			
			prepare();
			comboBox.addItemListener(this);
			
			addStretch(10);
			updateStatusLabel();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	/**
	 * Fills the combo box with three options per level and selects the one matching the selected column.
	 */
	@Override
	public void prepare() {
		try {
			// Set before removeAllItems and addItem because those calls fire item events;
			// itemStateChanged returns early meanwhile, so commit never sees a half-built list.
			updating = true;
			comboBox.removeAllItems();
			comboBox.addItem(labelTable[4]);
			comboBox.setSelectedIndex(0);
			
			// When this check fails, only the leading entry remains, and commit records index 0 as
			// firstOption with level 0.
			if (AngleTools.isColumnAvailable(Pecos.getColNameVel(0), true, true)) {
				// Add the options
				for (int level = 1; level <= settings.levelCount; ++level) {
					comboBox.addItem(String.format(labelTable[9], level));
					comboBox.addItem(String.format(labelTable[5], level));
					comboBox.addItem(String.format(labelTable[3], level));
				}
				
				// Update the selection
				for (int level = 1; level <= settings.levelCount; ++level) {
					// Index layout is the leading entry at 0, then three consecutive slots per
					// level; for example, the second option of level 2 sits at 2 + 3 * 1 = 5.
					if (selectedColumn.equalsIgnoreCase(Pecos.getColNameVel(level)))
						comboBox.setSelectedIndex(1 + 3 * (level -  1));
					if (selectedColumn.equalsIgnoreCase(Pecos.getColNameElev(level)))
						comboBox.setSelectedIndex(2 + 3 * (level -  1));
					if (selectedColumn.equalsIgnoreCase(Pecos.getColNameDT(level)))
						comboBox.setSelectedIndex(3 + 3 * (level -  1));					
				}
			}

			updating = false;
			updateStatusLabel();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void updateStatusLabel() {
		try {
			// Committing first makes the message follow the current combo selection rather than
			// whatever the settings held before.
			commit();
			String message = labelTable[7];
			if (settings.secondOption)
				message = labelTable[1];
			if (settings.thirdOption)
				message = labelTable[2];
			// Checked last, so firstOption overrides the other messages; level 0 comes from the
			// leading entry or an empty box.
			if (settings.firstOption) {
				if (settings.level >= 1)
					message = labelTable[0];
				else
					message = labelTable[8];
			}
			statusLabel.setText(message);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Set the column to be selected by default.  It takes effect at the next call to
	 *  populateItems.
	 * @param selectedColumn The selected column.
	 */
	public void setSelectedColumn(String selectedColumn) {
		try {
			this.selectedColumn = selectedColumn;
			if (this.selectedColumn == null) this.selectedColumn = "";
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {
		try {
			if (updating) return;
			updateStatusLabel();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public GenericObjectListener getBroadcaster() { return null; }

	@Override
	public boolean validatePage() { return true;	}

	@Override
	public void commit() {
		try {
			settings.selectedLabel = (String) comboBox.getSelectedItem();
			
			settings.thirdOption = false;
			settings.firstOption = false;
			settings.secondOption = false;
			int selection = comboBox.getSelectedIndex();
			// Reverses prepare's layout: index 5 gives selection 4, 4 % 3 == 1 sets secondOption,
			// and level = 1 + 4 / 3 = 2.
			if (selection >= 1) {
				--selection;
				settings.firstOption = (selection % 3 == 0);
				settings.secondOption = (selection % 3 == 1);
				settings.thirdOption = (selection % 3 == 2);
				settings.level = 1 + (selection / 3);
			}
			else {
				// Index 0 and -1 (nothing selected) both land here and map to firstOption at level
				// 0.
				settings.firstOption = true;
				settings.level = 0;
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void activate() { }
	
	/**
	 * Set once by the static block; indices 0 to 9 are used above as plain labels and as format
	 * strings taking the level number.
	 */
	private static final String[] labelTable;

	// Decodes the label table from its packed form
	static {
		// Filled with empty strings so any slot the decoder doesn't reach is still non-null.
		String[] strings = new String[10]; java.util.Arrays.fill(strings, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// The first chunk's length; each later length is read from the character right after the
		// previous chunk.
		char chunkLength = '\u009e';
		int index = -1;
		int key = 57;
		boolean secondPass = false;
		while (!packed.isEmpty()) {
			index++;
			char[] chars = packed.substring(index, index + chunkLength).toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 116;
						break;
					case 1:
						mask = 66;
						break;
					case 2:
						mask = 50;
						break;
					case 3:
						mask = 75;
						break;
					case 4:
						mask = 7;
						break;
					case 5:
						mask = 47;
						break;
					default:
						mask = 52;
						break;
				}
				// Each character is XORed with key ^ mask, where mask cycles through seven
				// constants by position within the chunk.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			index += chunkLength;
			if (index < packedLength) {
				chunkLength = packed.charAt(index);
				continue;
			}
			// Once the first packed source runs out, the state is reset with a new chunk length
			// and key for one more source, and secondPass stops the loop after it.
			if (secondPass)
				break;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u007f';
			index = -1;
			key = 85;
			secondPass = true;
		}
		labelTable = strings;
	}
}
