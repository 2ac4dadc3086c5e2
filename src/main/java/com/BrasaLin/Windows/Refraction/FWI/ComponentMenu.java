package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyStaticsUpdater;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class ComponentMenu
		implements
			ActionListener
{
	protected JMenu					menu;
	protected JMenuItem				componentItem;
	protected JMenuItem				tomographyItem;
	
	public ComponentMenu(
			JMenuBar menuBar )
	{
		menu = new JMenu( strings[1] );
		try
		{
			/*
			 * Add the menu.
			 */
			menuBar.add( menu );
			/*
			 * Add the menu item.
			 */
			componentItem = addItem( menu, strings[5] );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * A common method to add menu items.
	 */
	protected JMenuItem addItem(
			JMenu menu,
			String partLabel )
	{
		try
		{
			JMenuItem item = new JMenuItem( partLabel );
			menu.add( item );
			item.addActionListener( this );
			return item;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			return null;
		}
	}
	
	@Override
	public void actionPerformed( ActionEvent e )
	{
		try
		{
			IComponentManager m = SharedApplicationData.singleton().getComponentManager();
			if( e.getSource() == componentItem )
				m.showComponent( FwiPanel.class.getName(), strings[0], strings[2], true );
			else if( e.getSource() == tomographyItem )
				m.showComponent( TomographyStaticsUpdater.class.getName(), strings[3], strings[4], true );
		}
		catch( Exception f )
		{
			ExceptionMonitor.add( f );
		}
	}
	
	private static final String[]	strings	;
	/*
	 * Decodes the obfuscated string table: two encoded blocks, each a series of
	 * length-prefixed chunks XORed with a block key and a seven-entry wheel.
	 */
	static
	{
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '\u0005';
		int position = -1;
		int key = 15;
		boolean secondBlock = false;
		while( !data.isEmpty() )
		{
			position++;
			char[] chars = data.substring( position, position + chunkLength ).toCharArray();
			for( int i = 0; i < chars.length; i++ )
			{
				int wheel;
				switch( i % 7 )
				{
					case 0:
						wheel = 82;
						break;
					case 1:
						wheel = 32;
						break;
					case 2:
						wheel = 98;
						break;
					case 3:
						wheel = 110;
						break;
					case 4:
						wheel = 53;
						break;
					case 5:
						wheel = 127;
						break;
					default:
						wheel = 115;
						break;
				}
				chars[i] = (char) ( chars[i] ^ ( key ^ wheel ) );
			}
			decoded[count++] = new String( chars ).intern();
			position += chunkLength;
			if( position < length )
			{
				chunkLength = data.charAt( position );
				continue;
			}
			if( secondBlock )
				break;
			data = "";
			length = data.length();
			chunkLength = '\u0015';
			position = -1;
			key = 43;
			secondBlock = true;
		}
		strings = decoded;
	}
}
