package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;

public class HistoryData implements Serializable {
	protected ArrayList<String>	items		  = new ArrayList<String>();
	protected long				startTimeInMS = System.currentTimeMillis();	
	
	public List<String> getHistoryAsList() {
		return this.items;
	}
	
	public long getStartTimeInMS() {
		return this.startTimeInMS;
	}
	
	public void resetStartTime() {
		this.startTimeInMS = System.currentTimeMillis();
	}
	
	public void fillDefaultListModel(final DefaultListModel<String> NOT_NULL) {
        final boolean verbose = Table_Abstract.isVerbose();

		try {
			NOT_NULL.clear();
			for(final String entry : items) {
				NOT_NULL.addElement(entry);
                if (verbose) return;
			}
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void add(final String message_no_space) {
		try {
			this.items.add(message_no_space);
		} catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	private static final String[] strings;
	
	// Decodes the string table: entries are length-prefixed and XOR-masked per character.
	static {
		final String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\r';
		int position = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer: while (true) {
			int key = 45;
			position++;
			String part = encoded.substring(position, position + partLength);
			int pass = -1;
			while (true) {
				final char[] chars = part.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 94;
							break;
						case 1:
							mask = 92;
							break;
						case 2:
							mask = 11;
							break;
						case 3:
							mask = 95;
							break;
						case 4:
							mask = 30;
							break;
						case 5:
							mask = 41;
							break;
						default:
							mask = 88;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				final String value = new String(chars).intern();
				switch (pass) {
					case 0:
						decoded[count++] = value;
						if ((position += partLength) < encodedLength) {
							partLength = encoded.charAt(position);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += partLength) < encodedLength) {
							partLength = encoded.charAt(position);
							continue outer;
						}
						encoded = "";
						encodedLength = encoded.length();
						partLength = '\u0004';
						position = -1;
						break;
				}
				key = 6;
				position++;
				part = encoded.substring(position, position + partLength);
				pass = 0;
			}
		}
	}
	
	public void addWithTimeNoSpace(final String message_no_space) {
		try {
			final Date date = new Date();
			final String time_stamp  = date.toString();
			this.items.add(time_stamp + strings[1] + message_no_space);
		} catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void addWithElapsedTimeNoSpace(final String message_no_space) {
		try {
			final long dt_ms = System.currentTimeMillis() - this.startTimeInMS;
			final String time_stamp = Tools_Strings.runTimeMessage((int) (dt_ms / 1000L));
			this.items.add(time_stamp + strings[0] + message_no_space);
		} catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void addWithElapsedTime(final String message_no_space) {
		try {
			final long dt_ms = System.currentTimeMillis() - this.startTimeInMS;
			final String time_stamp = Tools_Strings.runTimeMessage((int) (dt_ms / 1000L));			
			final String entry = time_stamp + strings[2] + message_no_space;
			this.items.add(strings[3]);
			this.items.add(entry);
		} catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void addWithTime(final String message_no_space) {
		try {
			final Date date = new Date();
			final String time_stamp  = date.toString();
			final String entry = time_stamp + strings[4] + message_no_space;
			this.items.add(strings[5]);
			this.items.add(entry);
		} catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
