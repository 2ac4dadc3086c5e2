/*
 * A modal dialog that loads a project table, checks for each row whether a file exists under the
 * row's root directory, and shows the table with a status column added. Both choose buttons write
 * a picked directory into rows, then relinkFiles re-runs the check and rebuilds the table model.
 * Save copies one column, row by row, into a second table read from the project path, writes it
 * back and clears the project's dirty flag. Column names, labels and status values come from the
 * static strings table, which the static initializer fills before any instance exists.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

/**
 * The dialog is the listener for all four buttons, so actionPerformed tells them apart by event
 * source.
 */
public class FilePathDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected RefractionContext			project;
	protected JButton						chooseAllButton, chooseSelectedButton, closeButton, saveButton;
	protected JTable						table						= new JTable();
	protected Table_Abstract				data;

	/**
	 * Shared by every instance; the static initializer sets it to a one-element array, and
	 * relinkFiles and actionPerformed read it through getProjects.
	 */
	private static RefractionContext[] projectHolder;

	/**
	 * List of strings
	 */
	private static final String[] strings;

	static
	{
		// All 22 slots are pre-filled so that any slot no segment writes is still non-null; the
		// second decode call resumes at the index the first one returned.
		String[] decoded = new String[ 22]; java.util.Arrays.fill(decoded, "");
		setProjects( new RefractionContext[ 1] );
		int count = decodeStrings( decoded, 0, "", 16, 40 );
		decodeStrings( decoded, count, "", 5, 47 );
		strings = decoded;
	}

	public FilePathDialog()
	{
		super();
		try
		{
			project = RefractionContext.getInstance();
			data = Table_Memory.readTable( project.projectPath(), strings[ 7] );

			getContentPane().setLayout( new BorderLayout() );
			LinearLayoutWidget cp = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );
			{
				LinearLayoutWidget row = cp.createLinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null, 0 );
				{
					chooseAllButton = row.createButton( strings[ 9], this, 0 );
					chooseSelectedButton = row.createButton( strings[ 13], this, 0 );
					row.addStretch( 10 );
				}
				cp.addComponent( new JScrollPane( table ), 10 );
				table.setGridColor( Color.LIGHT_GRAY );
				table.setShowGrid( true );
				row = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
				{
					row.addStretch( 10 );
					saveButton = row.createButton( strings[ 16], this, 0 );
					closeButton = row.createButton( strings[ 17], this, 0 );
					row.addStretch( 10 );
				}
				getContentPane().add( cp, strings[ 21] );
				getContentPane().add( row, strings[ 20] );
			}
			setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
			setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );

			// This check runs before relinkFiles, which would dereference data; a null table
			// disposes the half-built dialog and shows nothing.
			if( data == null )
			{
				dispose();
				return;
			}

			// Relinking must come before setVisible, because setVisible on an application-modal
			// dialog blocks until the dialog closes.
			relinkFiles();

			setSize( 750, 450 );
			setTitle( strings[ 10] );

			setLocationRelativeTo( null );
			setVisible( true );
			requestFocus();
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	/**
	 * Trims a suffix from each row's path, joins it to the row's root, and stores one of three
	 * status values in a newly appended text column.
	 */
	protected void relinkFiles()
	{
		RefractionContext[] project = getProjects();
		try
		{
			data.column_indexOfColumn( strings[ 1] );
			int PATHcolumn = data.column_indexOfColumn( strings[ 8] );
			int NAMEcolumn = data.column_indexOfColumn( strings[ 5] );
			int matchesColumn = data.column_append( strings[ 15], DataType.Text );
			for( int i = 0; i < data.row_count(); i++ )
			{
				String s = data.getString( i, PATHcolumn );
				String rootPath = data.getString( i, NAMEcolumn );

				String path = "";

				if( project == null ) return;

				// When the path carries the suffix, its trailing characters are cut before
				// joining.
				if( s.endsWith( strings[ 11] ) )
				{
					path = s.substring( 0, s.length() - strings[ 6].length() );
				}
				else
				{
					path = s;
				}

				String fullPath = rootPath + "" + path + strings[ 14];
				// The bare join is tried first, then the join with strings[14] appended; the first
				// match wins. With root "/data/" and path "a", "/data/a" is tested before
				// "/data/a" plus that ending.
				if( Tools_FileSystem.exists_file( rootPath + "" + path ) )
				{
					data.putString( i, matchesColumn, strings[ 4] );
				}
				else if( Tools_FileSystem.exists_file( fullPath ) )
				{
					data.putString( i, matchesColumn, strings[ 0] );
				}
				else
				{
					data.putString( i, matchesColumn, strings[ 12] );
				}

				if( project == null )
				{
					break;
				}
			}
			// The adapter is built only after every row is annotated, so the JTable sees the
			// appended column.
			table.setModel( new TableModelAdapter( data ) );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	@Override
	public void handleGenericObjectListener( Object eventSource, Object eventParam )
	{
	}
	@Override
	public void actionPerformed( ActionEvent e )
	{
		RefractionContext[] project = getProjects();
		try
		{
			if( e.getSource() == chooseSelectedButton )
			{
				// With no selected rows, the method returns before any chooser opens.
				int[] idx = table.getSelectedRows();
				if( idx == null ) return;
				if( idx.length < 1 ) return;
				// A null result means the chooser was cancelled, and no row changes.
				String direc = Tools_Chooser.getDirectory( strings[ 2] );
				if( direc == null ) return;
				int pathC = data.column_indexOfColumn( strings[ 19] );
				for( int i = 0; i < idx.length; i++ )
				{
					data.putString( idx[ i], pathC, direc );
					if( project == null ) return;
				}
				// Re-running the check makes the status column reflect the new directory.
				relinkFiles();
			}
			if( e.getSource() == chooseAllButton )
			{
				String direc = Tools_Chooser.getDirectory( strings[ 18] );
				if( direc == null ) return;
				int pathC = data.column_indexOfColumn( strings[ 5] );
				for( int i = 0; i < data.row_count(); i++ )
				{
					data.putString( i, pathC, direc );
					if( project == null ) return;
				}
				relinkFiles();
			}
			if( e.getSource() == saveButton )
			{
				// Rows are copied by index, so rawTable needs at least as many rows as data, in
				// the same order.
				Table_Abstract rawTable = Table_Memory.readTable( this.project.projectPath(), strings[ 3] );
				int rPath = rawTable.column_indexOfColumn( strings[ 5] );
				int cPath = data.column_indexOfColumn( strings[ 5] );
				for( int i = 0; i < data.row_count(); i++ )
				{
					String val = data.getString( i, cPath );
					rawTable.putString( i, rPath, val );
					if( project == null )
					{
						dispose();
						return;
					}
				}
				rawTable.saveToPath( this.project.projectPath() );
				// The dirty flag is cleared only after saveToPath returns; an exception skips both
				// this and dispose.
				this.project.setDirty( false );
				dispose();
			}
			if( e.getSource() == closeButton ) dispose();
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	/**
	 * Replacing the holder affects every instance, because the field is static.
	 */
	public static void setProjects( RefractionContext[] project )
	{
		projectHolder = project;
	}

	public static RefractionContext[] getProjects()
	{
		return projectHolder;
	}

	/**
	 * Decodes the length-prefixed segments of a packed string into the table,
	 * returning the next free index.
	 */
	private static int decodeStrings( String[] target, int count, String packed, int firstLength, int keyBase )
	{
		int segmentLength = firstLength;
		int position = -1;
		// An empty packed string returns count unchanged and leaves target untouched.
		if (packed.isEmpty()) return count; while( true )
		{
			position++;
			// Position starts at -1, so the first segment begins at index 0, and each later
			// segment begins just after its one-character length prefix.
			char[] text = packed.substring( position, position + segmentLength ).toCharArray();
			for( int x = 0; x < text.length; x++ )
			{
				int mask;
				switch( x % 7 )
				{
					case 0: mask = 70; break;
					case 1: mask = 2; break;
					case 2: mask = 43; break;
					case 3: mask = 25; break;
					case 4: mask = 56; break;
					case 5: mask = 22; break;
					default: mask = 6; break;
				}
				// Each character is XORed with keyBase XOR a mask that cycles every seven
				// characters within the segment.
				text[ x] = (char) ( text[ x] ^ ( keyBase ^ mask ) );
			}
			target[ count++] = new String( text ).intern();
			position += segmentLength;
			if( position >= packed.length() ) return count;
			// The character after a segment holds the next segment's length; the loop ends once
			// the position passes the end of the packed string.
			segmentLength = packed.charAt( position );
		}
	}
}
