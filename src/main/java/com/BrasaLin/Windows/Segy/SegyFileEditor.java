/*
 * Edits a SEG-Y file in a vertical split, with a file picker and tabs for the binary and text
 * headers at top left, a trace header panel at top right, and the header dictionary editor below.
 * When the trace panel reports a change, its current header bytes, trace index and the file's data
 * format go to the dictionary as test data. A file picker event either writes a copy of the file's
 * start through writeCopy, choosing whether to blank the text header, or sets the file's path.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FilePickerPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SegyFileEditor extends JSplitPane implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * String table for labels, tab titles, dialog text, the copy's file name suffix and a file
	 * mode, filled once by the static block.
	 */
	private static final String[] labels = new String[8];
	
	static
	{
		java.util.Arrays.fill(labels, "");
		int count = xc("", 15, 56, labels, 0);
		xc("", 20, 43, labels, count);
	}
	
	protected Segy segy;
	protected Segy_Dictionary dictionary;
	
	/**
	 * This horizontal split holds the picker and header tabs next to the trace panel and forms the
	 * top half of the editor.
	 */
	protected JSplitPane headerSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	protected SegyTracePanel headerPanel;
	protected FilePickerPanel fileNameField;
	protected SegyHeaderPanel dictionaryEditor;
	
	public SegyFileEditor(Segy segyFile, Segy_Dictionary dictionaryInstance)
	{
		super(JSplitPane.VERTICAL_SPLIT);
		try
		{
			segy = segyFile;
			dictionary = dictionaryInstance;

			//Create Panels
			headerSplit.setLeftComponent(createLeftPanel());
			headerSplit.setRightComponent(createHeaderPanel());
			setTopComponent(headerSplit);
			
			dictionaryEditor = new SegyHeaderPanel(segyFile, dictionary, false);
			setBottomComponent(dictionaryEditor);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	protected JComponent createHeaderPanel()
	{
		try
		{	
			headerPanel = new SegyTracePanel(segy);
			// Trace header changes are sent to handleGenericObjectListener with the panel as the
			// source.
			headerPanel.getBroadcaster().addListener(this);
			return headerPanel;
		}
		catch (Exception e){ ExceptionMonitor.add(e); }
		return null;
	}
	
	protected JComponent createLeftPanel()
	{
		try
		{	
			//Create Header Panel
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			// Events from the picker arrive in handleGenericObjectListener with the picker as the
			// source.
			fileNameField = new FilePickerPanel(false, true, 3, labels[0], this);
			panel.addComponent(fileNameField, 0);
			
			JTabbedPane binTab = new JTabbedPane();
			panel.addComponent(binTab, 10);
			binTab.addTab(labels[5], new BinaryHeaderPanel(segy));
			binTab.addTab(labels[7], new EbcdicHeaderWidget(segy));

			return panel;
		}
		catch (Exception e){ ExceptionMonitor.add(e); }
		return null;
	}
	
	/**
	 * Action events are ignored; the picker's notifications are handled in
	 * handleGenericObjectListener.
	 */
	public void actionPerformed(ActionEvent e){}
	
	public void writeCopy(boolean ebcdicHeader0)
	{
		RefractionContext[] refractionData = SegyDialog.getRefractionData();
		try
		{
			if(segy.isFileOK() == false)
			{
				JOptionPane.showMessageDialog(null, labels[6], labels[4], JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			//Create a file name and copy the headers
			String fileName2 = segy.fileName() + labels[2];
			// Covers the 3200-byte text header and 400-byte binary header plus the first 20000
			// traces: 240-byte headers with 1000 four-byte samples give 3600 + 20000 × 4240 =
			// 84,803,600 bytes; int arithmetic overflows once bytesPerTrace exceeds 107,374.
			int byteCount = 3600 + 20000 * segy.bytesPerTrace();
			RandomAccessFile inputFile = new RandomAccessFile(segy.fileName(), "");
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, byteCount + 1000000);
			inputFile.read(buffer.array(), 0, byteCount);
			inputFile.close();
			
			//if requested clear the text header
			if(ebcdicHeader0)
			{
				// Only the 3200-byte text header is zeroed, while the binary header and trace
				// bytes are copied unchanged.
				for(int i = 0; i < 3200; i++)
				{
					buffer.array()[i] = 0;
					if(refractionData == null) return;
				}
			}
			
			// The copy goes to the source file name plus a suffix taken from the table, so the
			// source file is not written.
			RandomAccessFile outputFile = new RandomAccessFile(fileName2, labels[3]);
			outputFile.write(buffer.array(), 0, byteCount);
			outputFile.close();
			// The dialog shows the new file's name.
			JOptionPane.showMessageDialog(null, fileName2, labels[1], JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void handleGenericObjectListener(Object name, Object value)
	{
		try
		{
			// Each trace panel change refreshes the dictionary's test data from that panel's
			// current trace.
			if(name == headerPanel) dictionary.setTestData(headerPanel.getBinaryHeader(), headerPanel.getTraceIndex() , segy.binaryHeader().dataFormat);
			else if(name == fileNameField)
			{
				if(value != null && (value instanceof String))
				{
					String text = (String) value;
					// Snapshot tags are matched ignoring case: the secondary tag blanks the text
					// header and the primary tag keeps it, and both return before the path is
					// changed.
					if(text.equalsIgnoreCase(FilePickerPanel.secondarySnapshotTag))
					{
						this.writeCopy(true);
						return;
					}
					else if(text.equalsIgnoreCase(FilePickerPanel.primarySnapshotTag))
					{
						this.writeCopy(false);
						return;
					}
				}
				// Any other picker event is treated as a new path for the file.
				segy.setFileName(fileNameField.getPath());
			}
		}
		catch(Exception e){ ExceptionMonitor.add(e); }
	}
	
	
	
	
	//Decodes the length-prefixed chunks of the packed text into the table and returns the next free slot
	private static int xc(String packed, int chunkLength, int key, String[] table, int count)
	{
		int pos = 0;
		if(packed.isEmpty()) return count;
		while(true)
		{
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++)
				chars[i] = (char) (chars[i] ^ (key ^ xcMask(i)));
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos >= packed.length()) return count;
			chunkLength = packed.charAt(pos);
			pos++;
		}
	}
	
	private static int xcMask(int index)
	{
		switch(index % 7)
		{
			case 0: return 19;
			case 1: return 60;
			case 2: return 127;
			case 3: return 111;
			case 4: return 54;
			case 5: return 49;
			default: return 66;
		}
	}
	
}
