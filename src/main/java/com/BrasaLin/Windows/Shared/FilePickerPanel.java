package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ToolButtonType;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

public class FilePickerPanel extends LinearLayoutWidget implements ActionListener
{
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	public GenericObjectListener getBroadcaster() { return broadcaster; }

	protected JTextField pathField;
	protected JButton openButton;
	protected JButton snapshotButton;
	protected JButton snapshotAltButton;

	protected boolean chooseDirectory = false;
	public boolean chooseFile = true;
	public String defaultSuffix = "";

	public static String primarySnapshotTag;
	public static String secondarySnapshotTag;

	private static final String[] texts;
	static
	{
		//@formatter:off
		// Decodes the obfuscated string table, which is stored in two blocks
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u000b';
		int position = -1;
		int seed = 16;
		boolean secondBlock = false;
		while (!packed.isEmpty())
		{
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0: mask = 40; break;
					case 1: mask = 60; break;
					case 2: mask = 18; break;
					case 3: mask = 67; break;
					case 4: mask = 80; break;
					case 5: mask = 24; break;
					default: mask = 117; break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength)
			{
				partLength = packed.charAt(position);
				continue;
			}
			if (secondBlock) break;

			packed = "";
			packedLength = "".length();
			partLength = '\u0011';
			position = -1;
			seed = 34;
			secondBlock = true;
		}
		texts = decoded;
		//@formatter:on

		FilePickerPanel.primarySnapshotTag = texts[2];
		FilePickerPanel.secondarySnapshotTag = texts[3];
	}

	public FilePickerPanel(boolean chooseDirectory, int padding, String title, GenericObjectListener.Listener listener)
	{
		super(LinearLayoutWidget.Direction.Horizontal, padding, title);

		try
		{
			if (listener != null) broadcaster.addListener(listener);

			this.chooseDirectory = chooseDirectory;
			pathField = createTextField("", null, 10);
			pathField.setEditable(false);
			openButton = ToolIcons.addButtonToLayout(this, ToolButtonType.FileOpen, "", this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public FilePickerPanel(boolean chooseDirectory, boolean addSnapshotButtons, int padding, String title, GenericObjectListener.Listener listener)
	{
		super(LinearLayoutWidget.Direction.Horizontal, padding, title);
		try
		{
			if (listener != null) broadcaster.addListener(listener);

			this.chooseDirectory = chooseDirectory;

			pathField = createTextField("", null, 10);
			pathField.setEditable(false);
			openButton = ToolIcons.addButtonToLayout(this, ToolButtonType.FileOpen, "", this);
			openButton.setToolTipText(texts[0]);

			if (addSnapshotButtons)
			{
				snapshotButton = ToolIcons.addButtonToLayout(this, ToolButtonType.Snapshot, "", this);
				snapshotButton.setToolTipText(texts[5]);

				snapshotAltButton = ToolIcons.addButtonToLayout(this, ToolButtonType.Snapshot, "", this);
				snapshotAltButton.setToolTipText(texts[1]);

				openButton.setToolTipText(texts[4]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void enableEditing()
	{
		pathField.setEditable(true);
	}

	public void setPath(String path)
	{
		try
		{
			if (path != null)
			{
				path = Tools_FileSystem.convertToUnixFileName(path);
				pathField.setText(path);
			}
			else pathField.setText("");
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String getPath()
	{
		return pathField.getText();
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == snapshotButton)
			{
				broadcaster.broadcast(this, FilePickerPanel.primarySnapshotTag);
			}
			else if (event.getSource() == snapshotAltButton)
			{
				broadcaster.broadcast(this, FilePickerPanel.secondarySnapshotTag);
			}
			else if (event.getSource() == openButton)
			{
				if (chooseDirectory)
				{
					String path = Tools_Chooser.getDirectory("");
					if (path != null)
					{
						setPath(path);
						broadcaster.broadcast(this, path);
					}
				}
				else if (chooseFile)
				{
					String path = Tools_Chooser.getFileName();
					if (path != null)
					{
						setPath(path);
						broadcaster.broadcast(this, path);
					}
				}
				else
				{
					String path = Tools_Chooser.getSaveFileName(defaultSuffix);
					if (path != null)
					{
						path = Tools_Strings.confirmSuffix(path, defaultSuffix);
						setPath(path);
						broadcaster.broadcast(this, path);
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
