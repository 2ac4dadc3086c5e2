package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeConfig;
import com.BrasaLin.Refraction.DelayTime.DelayTimeManager;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog2;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMode;
import com.BrasaLin.Windows.Refraction.Picking.ColumnPickDialog;
import com.BrasaLin.Windows.Shared.OptionDialog;
import com.BrasaLin.Windows.Shared.OptionDialog.ItemList;

public class RefractionManager {
	public static boolean enabled = true;
	
	protected static RefractionManager instance;
	protected RefractionManager() {
		try {
			enabled = SharedApplicationData.singleton().getParameterTree().bool_get(strings[15], true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static RefractionManager getInstance() {
		try {
			if (instance == null) {
				instance = new RefractionManager();
			}
			
			return instance;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/** Drops the instance, so that the next one reads the settings again. */
	public static void reset() {
		instance = null;
	}

	/** The manager in use, or null while none was made since the last reset. */
	public static RefractionManager getCurrent() {
		return instance;
	}

	/** Reads the manager's setting again: whether its dialogs are offered. */
	public void initialize() {
		try {
			enabled = SharedApplicationData.singleton().getParameterTree().bool_get(strings[15], true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void onUpdate() {
		
	}

	protected MessageBuffer buffer = new MessageBuffer();
	protected class MessageBuffer {
		protected String text = bufferStrings[2];
		protected boolean needsReset = true;
		public void reset() {
			text = bufferStrings[5];
			needsReset = false;
		}
		
		public String build() {
			if (needsReset)
				reset();
			
			text += bufferStrings[3];
			needsReset = true;

			return text;
		}
		public String append(String message, boolean complete) {
			try {
				if (needsReset)
					reset();
				
			    text += message + bufferStrings[4];
			    if (complete)
					return build();
			    
				return bufferStrings[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return bufferStrings[1];
		}

		private static final String[] bufferStrings;
		// decodes the string table, stored in two parts with their own keys
		static {
			String[] strings_temp = new String[6]; java.util.Arrays.fill(strings_temp, "");
			int strings_index = 0;
			String strings_built = "";
			int xor_len = strings_built.length();
			char part_len = '\n';
			int xor_key = 118;
			boolean second_part = false;
			int pos = -1;
			while (!strings_built.isEmpty()) {
				pos++;
				char[] xor_temp = strings_built.substring(pos, pos + part_len).toCharArray();
				for (int xor_i = 0; xor_i < xor_temp.length; xor_i++) {
					xor_temp[xor_i] = (char) (xor_temp[xor_i] ^ (xor_key ^ (xor_i % 7 != 0 ? (xor_i % 7 != 1 ? (xor_i % 7 != 2 ? (xor_i % 7 != 3 ? (xor_i % 7 != 4 ? (xor_i % 7 != 5 ? 121 : 45) : 51) : 69) : 60) : 104) : 114)));
				}
				
				String xor_expr = new String(xor_temp).intern();
				strings_temp[strings_index++] = xor_expr;
				if ((pos += part_len) < xor_len) {
					part_len = strings_built.charAt(pos);
					continue;
				}
				if (second_part)
					break;
				
				strings_built = "";
				xor_len = strings_built.length();
				part_len = '\u0004';
				pos = -1;
				xor_key = 58;
				second_part = true;
			}
			bufferStrings = strings_temp;
		}
	}
	
	public void checkDelayTime() {
		try {
			if (!RefractionManager.enabled) {
				return;
			}
			
			RefractionContext.getFlags();
			DelayTimeConfig config = RefractionContext.getInstance().getDelayTimeConfig();			
			int count = config.getLayerCount();
			if (count < 1) { // nothing has been created yet
				return;
			}	
			
			ItemList buttonBar = new ItemList();			
			String	okButton = strings[8],
					cancelButton = strings[12];
			buttonBar.addItem(strings[13], strings[10], okButton);
			buttonBar.addItem("", null, cancelButton);
			OptionDialog dialog = new OptionDialog(null, null, strings[0], buttonBar);
			if (dialog.selectedText.equalsIgnoreCase(okButton))
				DelayTimeManager.getInstance().show();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Shows a dialog offering the picks editor and, when delay records exist, the delay time manager.
	 */
	public void sendPicksStatus() {
		try {
			if (!RefractionManager.enabled) {
				return;
			}
			
			RefractionContext.getFlags();
			DelayTimeConfig config = RefractionContext.getInstance().getDelayTimeConfig();			
			int count = config.getLayerCount();
				
			String	picksButton = strings[4], 
					managerButton = strings[17],
					cancelButton = strings[1],
					buttonValue = strings[6];
			
			if (count >= 1)
				buttonValue = strings[5];
			
			ItemList buttonBar = new ItemList();
			buttonBar.addItem(strings[2], buttonValue, picksButton);
			
			// the manager option is only offered when delay records exist
			if (count >= 1) 
				buttonBar.addItem(strings[0], strings[14], managerButton);

			buttonBar.addItem("", null, cancelButton);

			OptionDialog dialog = new OptionDialog(strings[9], null, strings[0], buttonBar);
			if (dialog.selectedText.equalsIgnoreCase(picksButton) == true)
				new DelayTimeDialog2(DelayTimeMode.DelayTimeViewOwner.Picks, false);		
			
			if (dialog.selectedText.equalsIgnoreCase(managerButton) == true)
				DelayTimeManager.getInstance().show();		
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void addPick(String viewName) {
		try {
			if (!RefractionManager.enabled) {
				return;
			}
			
			ItemList buttonBar = new ItemList();
			String addButton = strings[7], 
					cancelButton = strings[1],
					buttonValue =strings[16];
			
			buttonValue = String.format(buttonValue, viewName);
			buttonBar.addItem(strings[11], buttonValue, addButton);
			buttonBar.addItem("", null, cancelButton);
			OptionDialog dialog = new OptionDialog(null, null, strings[3], buttonBar);
			if (dialog.selectedText.equalsIgnoreCase(addButton) == false)
				return;

			ColumnPickDialog pickDialog = ColumnPickDialog.getInstance();
			pickDialog.showDialog(viewName);

			// notify the application that the picks have been changed
			if (pickDialog.finished == true) 
				Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	private static final String[] strings;
	// decodes the string table, stored in two parts with their own keys
	static {
		String[] strings_temp = new String[18]; java.util.Arrays.fill(strings_temp, "");
		int strings_index = 0;
		String strings_built = "";
		int xor_len = strings_built.length();
		char part_len = '\u0013';
		int xor_key = 40;
		boolean second_part = false;
		int pos = -1;
		while (!strings_built.isEmpty()) {
			pos++;
			char[] xor_temp = strings_built.substring(pos, pos + part_len).toCharArray();
			for (int xor_i = 0; xor_i < xor_temp.length; xor_i++) {
				xor_temp[xor_i] = (char) (xor_temp[xor_i] ^ (xor_key ^ (xor_i % 7 != 0 ? (xor_i % 7 != 1 ? (xor_i % 7 != 2 ? (xor_i % 7 != 3 ? (xor_i % 7 != 4 ? (xor_i % 7 != 5 ? 81 : 12) : 126) : 8) : 79) : 27) : 99)));
			}
			
			String xor_expr = new String(xor_temp).intern();
			strings_temp[strings_index++] = xor_expr;
			if ((pos += part_len) < xor_len) {
				part_len = strings_built.charAt(pos);
				continue;
			}
			if (second_part)
				break;
			
			strings_built = "";
			xor_len = strings_built.length();
			part_len = 't';
			pos = -1;
			xor_key = 29;
			second_part = true;
		}
		strings = strings_temp;
	}
}
