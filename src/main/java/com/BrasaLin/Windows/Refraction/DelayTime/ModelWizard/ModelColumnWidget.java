/*
 * Lets the user pick one model column from a combo box and writes the choice into the shared
 * DelayTimeSettings. prepare rebuilds the combo from delayTime.layerCount and reselects the entry
 * that matches columnName. commit turns the selected index into isVelocity, isElevation,
 * isDelayTime and layerNumber, and updateStatus calls commit and then sets the label text from
 * those fields. Item events reach updateStatus only while suppressEvents is false, so the rebuild
 * in prepare does not commit half-filled states. setColumnName must come before prepare for its
 * preselection to take effect.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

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

public class ModelColumnWidget extends LinearLayoutWidget implements ItemListener, WizardPage {

	/**
	 * Settings object shared with the rest of the wizard; commit writes into it and updateStatus
	 * reads it back.
	 */
	protected DelayTimeSettings delayTime;
	protected JComboBox<String> modelCombo = new JComboBox<>();
	/**
	 * Starts true so that item events fired while the constructor and prepare fill the combo are
	 * ignored until prepare finishes.
	 */
	protected boolean suppressEvents = true;
	protected JLabel statusLabel = new JLabel();
	/**
	 * Column to preselect on the next prepare; setColumnName keeps it non-null so equalsIgnoreCase
	 * can be called on it.
	 */
	protected String columnName = "";

	private static final String[] messages;

	// decodes the texts used by this page
	static {
		String[] decoded = new String[10]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 13;
		int pos = -1;
		int key = 30;
		boolean lastPart = false;
		while (!data.isEmpty()) {
			pos++;
			// Each chunk runs from pos to pos + chunkLength, and the character right after a chunk
			// gives the next chunk's length.
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 97;
						break;
					case 1:
						mask = 85;
						break;
					case 2:
						mask = 25;
						break;
					case 3:
						mask = 72;
						break;
					case 4:
						mask = 48;
						break;
					case 5:
						mask = 73;
						break;
					default:
						mask = 31;
						break;
				}
				// Each character is XORed with the key combined with a mask picked by its position
				// modulo 7.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the second part of the data uses another key
			lastPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = 23;
			pos = -1;
			key = 13;
		}
		messages = decoded;
	}

	public ModelColumnWidget(DelayTimeSettings delayTime) {
		super(Direction.Vertical, 3, null);
		try {
			this.delayTime = delayTime;
			createGapLabel(10);
			LinearLayoutWidget sub = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
			sub.addComponent(new JLabel(messages[5]), 0);
			sub.addComponent(modelCombo, 10);
			modelCombo.addItemListener(this);
			createGapLabel(10);
			addComponent(statusLabel, 0);
			// prepare fills the combo and ends with suppressEvents false, so item events after
			// this point update the status.
			prepare();
			modelCombo.addItemListener(this);
			addStretch(10);
			updateStatus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * reload the content (items) of the combo box.
	 */
	@Override
	public void prepare() {
		try {
			suppressEvents = true;
			modelCombo.removeAllItems();
			modelCombo.addItem(messages[4]);
			modelCombo.setSelectedIndex(0);
			if (AngleTools.isColumnAvailable(Pecos.getColNameVel(0), true, true)) {
				// Adds three entries per layer, so layer i occupies indices 3i-2 to 3i, and commit
				// reads the kind of entry from its position within that triple.
				for (int i = 1; i <= delayTime.layerCount; i++) {
					modelCombo.addItem(String.format(messages[6], i));
					modelCombo.addItem(String.format(messages[8], i));
					modelCombo.addItem(String.format(messages[3], i));
				}
				for (int i = 1; i <= delayTime.layerCount; i++) {
					if (columnName.equalsIgnoreCase(Pecos.getColNameVel(i))) {
						// For example, for i = 2 the three matches select indices 4, 5 and 6; if
						// columnName matches several names, the last match wins.
						int index = 1 + 3 * (i - 1);
						modelCombo.setSelectedIndex(index);
					}
					if (columnName.equalsIgnoreCase(Pecos.getColNameElev(i))) {
						int index = 2 + 3 * (i - 1);
						modelCombo.setSelectedIndex(index);
					}
					if (columnName.equalsIgnoreCase(Pecos.getColNameDT(i))) {
						int index = 3 + 3 * (i - 1);
						modelCombo.setSelectedIndex(index);
					}
				}
			}
			suppressEvents = false;
			updateStatus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void updateStatus() {
		try {
			// Committing first makes the label follow the current selection, and because commit
			// sets exactly one flag, only one branch below decides the text.
			commit();
			String sName = messages[0];
			if (delayTime.isElevation) sName = messages[1];
			if (delayTime.isDelayTime) sName = messages[7];
			if (delayTime.isVelocity) {
				// A layerNumber of 0 comes from the first entry or from no selection, and that
				// case gets its own text.
				if (delayTime.layerNumber >= 1) sName = messages[2];
				else sName = messages[9];
			}
			statusLabel.setText(sName);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void setColumnName(String value) {
		try {
			columnName = value;
			// Null is stored as empty; the combo is not touched here, so prepare must run
			// afterwards for the new name to be selected.
			if (columnName == null) columnName = "";
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			if (suppressEvents) return;
			updateStatus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public GenericObjectListener getBroadcaster() {
		return null;
	}

	@Override
	public boolean validatePage() {
		return true;
	}

	@Override
	public void activate() {

	}

	@Override
	public void commit() {
		try {
			// Stores the displayed item text, not a name returned by Pecos.
			delayTime.selectedColumn = (String) modelCombo.getSelectedItem();
			delayTime.isDelayTime = false;
			delayTime.isVelocity = false;
			delayTime.isElevation = false;
			int index = modelCombo.getSelectedIndex();
			// For example, index 5 becomes 4; 4 % 3 = 1 gives elevation, and 4 / 3 + 1 = 2 gives
			// layer 2.
			if (index >= 1) {
				index--;
				delayTime.isVelocity = (index % 3 == 0);
				delayTime.isElevation = (index % 3 == 1);
				delayTime.isDelayTime = (index % 3 == 2);
				delayTime.layerNumber = (index / 3) + 1;
			} else {
				delayTime.isVelocity = true;
				delayTime.layerNumber = 0;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

}
