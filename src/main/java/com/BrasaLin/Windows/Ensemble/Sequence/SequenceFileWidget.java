/*
 * Shows and edits one sequence through a Swing widget: a read-only path field,
 * open/save/save-as/new buttons and a SequenceEditorPanel all share the same
 * EnsembleWorker_Sequence. The constructor builds a default file path, loads that file into the
 * worker and starts a two-second poll timer. Button clicks and timer ticks both reach
 * actionPerformed, which tells them apart by event source. Every save goes through updateSequence,
 * which writes to whatever path the path field currently shows, so that field is the record of
 * which file is open.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.SequenceXml;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.ToolButtonType;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SequenceFileWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * Single sequence model shared with the editor panel and the XML load/save calls; it is
	 * created once and reused, and New only clears it.
	 */
	protected EnsembleWorker_Sequence worker = null;
	
	/**
	 * When false, updateSequence returns at once, which turns off timer saves, Save, Save As and
	 * New writes alike.
	 */
	protected boolean autoUpdate = true;
	
	protected JTextField pathField = new JTextField();
	
	protected JButton openButton;
	protected JButton saveButton;
	protected JButton saveAsButton;
	protected JButton newButton;
	
	protected SequenceEditorPanel sequencePanel;
	
	/**
	 * Swing Timer with this widget as listener, so every 2000 ms tick arrives in actionPerformed
	 * on the event thread.
	 */
	protected Timer pollTimer = new Timer(2000, this);
	
	public SequenceFileWidget(String filePath, EnsembleWorker_Sequence.SequenceType sequenceType)
	{
		super(Direction.Vertical, 0, null);
		
		try
		{
			worker = new EnsembleWorker_Sequence(sequenceType);
			
			// Must run before setPath, because buildLayout replaces pathField with the field
			// placed in the layout; text set earlier would go to a field that is never shown.
			buildLayout();
			
			sequencePanel = new SequenceEditorPanel(worker);
			
			addComponent(sequencePanel, 10);
			
			// A null path and an empty path each fall back to a fixed label name.
			if (filePath == null) filePath = labels[3];
			
			if (filePath.length() < 1) filePath = labels[1];
			
			// The final path is the home subdirectory, then the name, then a fixed suffix label,
			// with no separator added between them.
			filePath = SharedApplicationData.singleton().homeSubDirectory(labels[9]) + "" + filePath + labels[8];
			
			setPath(filePath);
			
			pollTimer.start();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }		
	}
	
	public void refresh()
	{
		try { sequencePanel.toggleSelection(); }
		catch (Exception e) { ExceptionMonitor.add(e); }		
	}
	
	public void rebuild()
	{
		try { sequencePanel.toggleUnlocked(); }
		catch (Exception e) { ExceptionMonitor.add(e); }		
	}

	public String getPath()
	{
		try { return pathField.getText(); }
		catch (Exception e) { ExceptionMonitor.add(e); }
		
		return labels[13];
	}
	
	/**
	 * Shows the path first and then loads that file, so a later save writes back to the same file.
	 */
	public void setPath(String filePath)
	{
		try 
		{ 
			pathField.setText(filePath);			
			SequenceXml.loadSequenceFileNotifying(worker, filePath); 
			worker.setRefractionStaticsProject(RefractionContext.getInstance());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }		
	}
	
	protected void addHeader()
	{
		try { createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, labels[10], 0); }
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	protected JComponent buildLayout()
	{
		try
		{
			LinearLayoutWidget layout = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, "", 0);
			
			// Read-only, so the path changes only through the buttons or setPath.
			pathField = layout.createTextField("", null, 0);
			pathField.setEditable(false);
			Tools_FontChanger.changeSizeOfFont(pathField, -2);
			
			LinearLayoutWidget buttonLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			
			openButton = ToolIcons.addButtonToLayout(buttonLayout, ToolButtonType.FileOpen, labels[12], this);
			saveButton = ToolIcons.addButtonToLayout(buttonLayout, ToolButtonType.FileSave, labels[0], this);
			saveAsButton = ToolIcons.addButtonToLayout(buttonLayout, ToolButtonType.FileSaveAs, labels[4], this);
			newButton = ToolIcons.addButtonToLayout(buttonLayout, ToolButtonType.FileNew, labels[7], this);

			buttonLayout.addStretch(10);
			
			return layout;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		
		return null;
	}
	
	/**
	 * Saves before returning, so callers get a worker whose parameters have been pulled from the
	 * widgets; returns null only if an exception escapes.
	 */
	public EnsembleWorker_Sequence getSequence()
	{
		try
		{
			updateSequence();
			
			return worker;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		
		return null;
	}
	
	public void handleGenericObjectListener(Object sender, Object message)
	{
		try
		{
			// Returns early unless the sender is an EnsembleWorker_Base and the message is a
			// non-null String.
			if ((sender instanceof EnsembleWorker_Base) == false) return;
		
			if (message == null) return;
			
			if ((message instanceof String) == false) return;
			
			String messageString = (String)message;
		}		
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Order matters: the refraction context and the widget values are copied into the worker
	 * before it is written, so the file matches what is on screen.
	 */
	public void updateSequence()
	{
		try
		{
			if (autoUpdate == false) return;
			
			worker.setRefractionStaticsProject(RefractionContext.getInstance());
			
			worker.getParametersFromWidgets();
			
			SequenceXml.saveSequenceFile(worker, pathField.getText());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == pollTimer) 
			{
				// Saves only when the worker reports changes, so idle ticks do no file writes.
				if (worker.isDirty()) updateSequence();
				
				return;
			}
			
			if (e.getSource() == saveButton)
			{
				updateSequence();
				
				return;
			}
			
			if (e.getSource() == saveAsButton)
			{
				String newPath = Tools_Chooser.getSaveFileName(labels[6]);
				
				if (newPath == null) return;
				
				// Makes sure the chosen name ends in the sequence suffix before it becomes the
				// current path.
				newPath = Tools_Strings.confirmSuffix(newPath, labels[11]);
				
				pathField.setText(newPath);
				
				updateSequence();
				
				return;
			}
			
			if (e.getSource() == newButton)
			{
				String newPath = Tools_Chooser.getSaveFileName(labels[11]);
				
				if (newPath == null) return;
				
				newPath = Tools_Strings.confirmSuffix(newPath, labels[11]);
				
				// Cleared before the path changes and the save runs, so the new file receives an
				// empty sequence.
				worker.clear();
				
				pathField.setText(newPath);
				
				updateSequence();
				
				return;
			}
			
			if (e.getSource() == openButton)
			{
				FileNameExtensionFilter filter = new FileNameExtensionFilter(labels[2], labels[11]);
				
				String filePath = Tools_Chooser.getFileName(labels[5], filter);
				
				if (filePath == null) return;
				
				pathField.setText(filePath);
				
				// Loads through the same call setPath uses, after the field is updated.
				SequenceXml.loadSequenceFileNotifying(worker, filePath);

				return;
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }		
	}
	
	/**
	 * Fourteen text labels, filled once when the class loads and read by index throughout the
	 * widget.
	 */
	private static final String[] labels;
	private static boolean active;

	// Decodes the label strings
	static
	{
		String[] decoded = new String[14];
		int index = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\r';
		setActive(true);
		int offset = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
		outer: while (true)
		{
			// Each chunk is transformed character by character with key XOR a mask that repeats
			// every seven positions; the character after each chunk gives the next chunk's length.
			int key = 126;
			offset++;
			String chunk = encoded.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int position = 0;
				while (position < chars.length)
				{
					int mask;
					switch (position % 7)
					{
						case 0:	mask = 90; break;
						case 1:	mask = 76; break;
						case 2:	mask = 66; break;
						case 3:	mask = 106; break;
						case 4:	mask = 117; break;
						case 5:	mask = 75; break;
						default:	mask = 123; break;
					}
					chars[position] = (char)(chars[position] ^ (key ^ mask));
					position++;
				}
				String result = new String(chars).intern();
				// The first pass (stage -1) moves on to a second source string with key 96 once
				// the first is used up; stage 0 ends the block after its last chunk.
				switch (stage)
				{
					case 0:
						decoded[index++] = result;
						if ((offset += chunkLength) < encodedLength)
						{
							chunkLength = encoded.charAt(offset);
							break;
						}
						labels = decoded;
						break outer;
					default:
						decoded[index++] = result;
						if ((offset += chunkLength) < encodedLength)
						{
							chunkLength = encoded.charAt(offset);
							continue outer;
						}
						encoded = "";
						encodedLength = "".length();
						chunkLength = '\u0016';
						offset = -1;
						break;
				}
				key = 96;
				offset++;
				chunk = encoded.substring(offset, offset + chunkLength);
				stage = 0;
			}
		}
	}
	
	/**
	 * Class-wide flag, set to true by the static initializer.
	 */
	public static void setActive(boolean b)
	{
		active = b;
	}
	
	public static boolean isActive()
	{
		return active;
	}
	
	public static boolean isInactive()
	{
		return (isActive() == false);
	}
}
