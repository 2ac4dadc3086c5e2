package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Image;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class ToolIcons
{
	protected ImageIcon backIcon;
	protected ImageIcon nextIcon;
	protected ImageIcon printIcon;
	protected ImageIcon zoomIcon;
	protected ImageIcon openIcon;
	protected ImageIcon saveIcon;
	protected ImageIcon newIcon;
	protected ImageIcon closeIcon;

	private static final String[] resourceNames;

	static
	{
		String[] decoded = new String[9]; java.util.Arrays.fill(decoded, "");
		int count = unpackStrings("", '\u000b', 6, decoded, 0);
		unpackStrings("", '\u0006', 102, decoded, count);
		resourceNames = decoded;
	}

	// Unpacks length-prefixed, XOR-masked strings into target starting at count; returns the new count.
	private static int unpackStrings(String packed, char firstLength, int key, String[] target, int count)
	{
		int length = firstLength;
		int position = -1;

		if (packed.isEmpty()) return count;
		while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + length).toCharArray();
			for (int index = 0; index < chars.length; index++)
				chars[index] = (char) (chars[index] ^ (key ^ positionMask(index)));
			target[count++] = new String(chars).intern();

			position += length;
			if (position >= packed.length())
				return count;
			length = packed.charAt(position);
		}
	}

	private static int positionMask(int index)
	{
		switch (index % 7)
		{
			case 0:
				return 11;
			case 1:
				return 59;
			case 2:
				return 100;
			case 3:
				return 42;
			case 4:
				return 55;
			case 5:
				return 50;
			default:
				return 16;
		}
	}

	protected  ToolIcons()
	{
		try
		{
			openIcon = loadIcon(resourceNames[ 6]);
			saveIcon = loadIcon(resourceNames[ 1]);
			newIcon = loadIcon(resourceNames[ 2]);
			closeIcon = loadIcon(resourceNames[ 7]);
			backIcon = loadIcon(resourceNames[ 0]);
			nextIcon = loadIcon(resourceNames[ 8]);
			printIcon = loadIcon(resourceNames[ 3]);
			zoomIcon = loadIcon(resourceNames[ 5]);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	protected static ToolIcons instance;

	public static ImageIcon sharedBackIcon()
	{
		return getInstance().getBackIcon();
	}
	
	public static ImageIcon sharedNewIcon()
	{
		return getInstance().getNewIcon();
	}

	public ImageIcon getCloseIcon()
	{
		return closeIcon;
	}

	public ImageIcon getNewIcon()
	{
		return newIcon;
	}
	
	public static ImageIcon sharedOpenIcon()
	{
		return getInstance().getOpenIcon();
	}

	public static ImageIcon sharedSaveIcon()
	{
		return getInstance().getSaveIcon();
	}

	public  ImageIcon getOpenIcon()
	{
		return openIcon;
	}

	public ImageIcon getSaveIcon()
	{
		return saveIcon;
	}
	
	public static ImageIcon sharedZoomIcon()
	{
		return getInstance().getZoomIcon();
	}

	public static ImageIcon sharedPrintIcon()
	{
		return getInstance().getPrintIcon();
	}

	public static ImageIcon sharedNextIcon()
	{
		return getInstance().getNextIcon();
	}

	public static ImageIcon sharedCloseIcon()
	{
		return getInstance().getCloseIcon();
	}
	
	public ImageIcon getZoomIcon()
	{
		return zoomIcon;
	}

	public ImageIcon getNextIcon()
	{
		return nextIcon;
	}
	
	public ImageIcon getPrintIcon()
	{
		return printIcon;
	}

	public ImageIcon getBackIcon()
	{
		return backIcon;
	}

	public static ToolIcons getInstance()
	{
		try
		{
			if (instance == null)
				instance = new ToolIcons();
			return instance;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	public static URL findResource(String name)
	{
		URL returnTo = null;

		try
		{
			String fullName = resourceNames[ 4] + name;
			returnTo = ToolIcons.class.getResource(fullName);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return returnTo;
	}

	public static JButton addButtonToLayout(LinearLayoutWidget parent, ToolButtonType tool, String tip, ActionListener listener)
	{
		JButton returnTo = null;

		try
		{
			returnTo = createButtonWithTip(tool, tip, listener);
			parent.addComponent(returnTo, 0);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			returnTo = null;
		}

		return returnTo; 
	}

	public static JButton addButtonToLayoutDefaultTip(LinearLayoutWidget parent, ToolButtonType tool, ActionListener listener)
	{
		JButton returnTo = null;

		try
		{
			returnTo = createButton(tool, listener);
			parent.addComponent(returnTo, 0);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			returnTo = null;
		}

		return returnTo; 
	}

	public static JButton addButtonToToolBar(JToolBar parent, ToolButtonType tool, String tip, ActionListener listener)
	{
		JButton returnTo = null;

		try
		{
			returnTo = createButtonWithTip(tool, tip, listener);
			parent.add(returnTo);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			returnTo = null;
		}

		return returnTo; 
	}

	public static JButton addButtonToToolBarDefaultTip(JToolBar parent, ToolButtonType tool, ActionListener listener)
	{
		JButton returnTo = null;

		try
		{
			returnTo = createButton(tool, listener);
			parent.add(returnTo);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			returnTo = null;
		}

		return returnTo; 
	}

	public static ImageIcon iconOf(ToolButtonType button)
	{
		ImageIcon returnTo = null;

		try
		{
			URL imageURL = findResource(button.Bitmap);
			returnTo = new ImageIcon(imageURL);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return returnTo;
	}

	public static Image imageOf(ToolButtonType button)
	{
		Image returnTo = null;
		
		try
		{
			URL imageURL = findResource(button.Bitmap);
			ImageIcon image = new ImageIcon(imageURL);
			returnTo = image.getImage();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return returnTo;
	}

	public static ImageIcon loadIcon(String name)
	{
		ImageIcon returnTo = null;

		try
		{
			URL imageURL = findResource(name);
			returnTo = new ImageIcon(imageURL);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return returnTo;
	}

	public static JButton createButton(ToolButtonType button, ActionListener listener)
	{
		JButton returnTo = null;

		try
		{
			returnTo = createButtonFromResource(button.Bitmap, button.DefaultText, button.ToolTip, listener);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return returnTo;
	}

	public static JButton createButtonWithTip(ToolButtonType button, String tip, ActionListener listener)
	{
		JButton returnTo = null;

		try
		{
			returnTo = createButtonFromResource(button.Bitmap, button.DefaultText, tip, listener);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return returnTo;
	}

	public static JButton createButtonFromResource(String name, String text, String tip, ActionListener listener)
	{
		JButton returnTo = null;

		try
		{
			String alternateText = text;
			if (alternateText == null)
				alternateText = ""; //$NON-NLS-1$

			URL imageURL = findResource(name);
			returnTo = new JButton();
			if (imageURL != null)
				returnTo.setIcon(new ImageIcon(imageURL, alternateText));
			else
				returnTo.setText(alternateText);

			if (listener != null)
				returnTo.addActionListener(listener);

			if (tip != null)
				returnTo.setToolTipText(tip);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			returnTo = null;
		}

		return returnTo;
	}
}
