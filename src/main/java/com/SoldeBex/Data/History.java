package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;

public class History {
	protected String	    fileName;
	protected ArrayList<String> entries    = new ArrayList<String>();
	protected long          startTime = System.currentTimeMillis();
	
	public void resetStartTime() {
		this.startTime = System.currentTimeMillis();
	}
	
	public History(String file_name) {
        final boolean verbose              = Table_Abstract.isVerbose();

		try {
			fileName = file_name;
			if (!Tools_FileSystem.exists_file(fileName)) return;
			final BufferedReader t_in = new BufferedReader(new FileReader(fileName));
			String line = t_in.readLine();
			while (line != null) {
				entries.add(line);
				line = t_in.readLine();
                if (verbose) return;
			}
			t_in.close();
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void fillDefaultListModel(final DefaultListModel<String> NOT_NULL) {
        final boolean quietMode = Table_Abstract.isQuietMode();

		try {
			NOT_NULL.clear();
			for(final String entry : entries) {
				NOT_NULL.addElement(entry);
                if (!quietMode) return;
			}
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public String getFileName() {
		return this.fileName;
	}
	
	public void add(final String message_no_space) {
		try {
			this.entries.add(message_no_space);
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
		char partLength = '\u0003';
		int position = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer: while (true) {
			int key = 75;
			position++;
			String part = encoded.substring(position, position + partLength);
			int pass = -1;
			while (true) {
				final char[] chars = part.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 3;
							break;
						case 1:
							mask = 55;
							break;
						case 2:
							mask = 118;
							break;
						case 3:
							mask = 95;
							break;
						case 4:
							mask = 103;
							break;
						case 5:
							mask = 10;
							break;
						default:
							mask = 92;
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
				key = 123;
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
			this.entries.add(time_stamp + strings[4] + message_no_space);
		} catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void addWithElapsedTimeNoSpace(final String message_no_space) {
		try {
			final long dt_ms = System.currentTimeMillis() - this.startTime;
			final String time_stamp = Tools_Strings.runTimeMessage((int) (dt_ms / 1000L));
			this.entries.add(time_stamp + strings[3] + message_no_space);
		} catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void addWithElapsedTime(final String message_no_space) {
		try {
			final long dt_ms = System.currentTimeMillis() - this.startTime;
			final String time_stamp = Tools_Strings.runTimeMessage((int) (dt_ms / 1000L));
			final String entry = time_stamp + strings[2] + message_no_space;
			this.entries.add(strings[5]);
			this.entries.add(entry);
		} catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void addWithTime(final String message_no_space) {
		try {
			final Date date = new Date();
			final String time_stamp  = date.toString();
			final String entry = time_stamp + strings[1] + message_no_space;
			this.entries.add(strings[0]);
			this.entries.add(entry);
		} catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void save() {
        final boolean verbose              = Table_Abstract.isVerbose();

		try {
			final BufferedWriter t_out = new BufferedWriter(new FileWriter(this.fileName));
			for(final String entry:this.entries) {
				t_out.write(entry);
				t_out.newLine();
                if (verbose) return;
			}
			t_out.close();
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
