/*
 * Collects the files to import for a wizard, keeps only those the current plugin accepts, and
 * hands the accepted names to the shared import settings. A file list widget and a status label
 * are stacked vertically, and every change the list broadcasts reruns validatePage. validatePage
 * first calls collectFiles, which drops rejected names after showing an error dialog for each, and
 * then marks an empty list in red. commit copies the remaining names into wizardData.extraStrings,
 * and activate revalidates when the page is shown.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ImportFilesPage extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener 
{
	protected SegyImportSettings	wizardData;
	protected FileListWidget		fileList		= new FileListWidget(messages[1]);
	protected JLabel				statusLabel		= new JLabel(" ");
	protected double				fraction		= 0;
	protected IPlugin				plugin			= PluginManager.singleton().currentPlugin();

	public ImportFilesPage(SegyImportSettings wizardData, IPlugin plugin) 
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.wizardData = wizardData;
			this.plugin = plugin;
			addComponent(fileList, 10);
			addComponent(statusLabel, 0);
	
			// Registering here means edits to the list are rechecked straight away through
			// handleGenericObjectListener.
			fileList.getBroadcaster().addListener(this);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void prepare() 
	{
	}

	public void handleGenericObjectListener(Object action, Object data) 
	{
		try
		{
			validatePage();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public GenericObjectListener getBroadcaster() 
	{
		// The page raises no events of its own, so it has no broadcaster to hand out.
		return null;
	}

	protected void collectFiles() 
	{
		// The state is read once, before the loop; if it is nonzero, the method returns at the
		// first name, before setFileNames, so the list stays as it was.
		int breakState = ImportDialog2.getState();
		try 
		{
			ArrayList<String> files = new ArrayList<String>();
			for (String name : fileList.getFileNames()) 		// iterate all the names
			{
				if (breakState != 0) return;
				if (Environment.operatingSystem == Environment.OperatingSystem.OS_WINDOWS)
				{
					if(name.startsWith("") || name.startsWith(""))
						name = "" + name;
				}
				// Rejected names are left out of files, so the setFileNames call below removes
				// them from the widget.
				if (plugin.quickCheckFile(name))
				{
					files.add(name);
				}
				else
				{
					JOptionPane.showMessageDialog(null, name + messages[2],
							" ", JOptionPane.ERROR_MESSAGE);
				}
			}
	
			fileList.setFileNames(files, false);
		} 
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public boolean validatePage() 
	{
		try {
			collectFiles();
	
			boolean violation = false;
			// This also fails when collectFiles has just removed every name.
			if (fileList.getFileNames().size() < 1) 
			{
				violation = true;
				statusLabel.setForeground(Color.red);
				statusLabel.setText(messages[0]);
			}
	
			if (violation) return false;
	
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(" ");
	
			return true;
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		// Any exception counts as an invalid page.
		return false;
	}

	@Override
	public void commit() {
		try {
			// No revalidation happens here, so this stores whatever list the last validatePage
			// left.
			wizardData.extraStrings = fileList.getFileNames();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void activate() {
		try {
		validatePage();
	}
	catch(Exception ex) { ExceptionMonitor.add(ex); }

	}

	private static final String[] messages;
	// decode the packed message strings; each chunk is prefixed by its length
	static{
		// The three slots limit the table to three decoded chunks.
		String[] strings = new String[3]; java.util.Arrays.fill(strings, "");
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		// The first chunk's length is fixed at 47, the value of the character '/'.
		char chunkLength = '/';
		int index = -1;
		while (!encoded.isEmpty())
		{
			index++;
			// index starts at -1, so the first chunk covers positions 0 to 46; each later chunk
			// starts just past its length character.
			char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
			for (int pos = 0; pos < chars.length; pos++)
			{
				int key;
				switch (pos % 7)
				{
					case 0:
						key = 64;
						break;
					case 1:
						key = 20;
						break;
					case 2:
						key = 17;
						break;
					case 3:
						key = 87;
						break;
					case 4:
						key = 115;
						break;
					case 5:
						key = 17;
						break;
					default:
						key = 3;
						break;
				}
				// The key repeats every 7 characters and is 45 XORed with the table value, e.g. 45
				// ^ 64 = 109 at position 0.
				chars[pos] = (char) (chars[pos] ^ (45 ^ key));
			}
			strings[count++] = new String(chars).intern();
			if ((index += chunkLength) < length)
			{
				chunkLength = encoded.charAt(index);
				continue;
			}
			break;
		}
		messages = strings;
	}
}
