/*
 * Presents a wizard page where the user picks one of three delay modes and, for the tie mode, a
 * target name from a sorted list, then writes both into the shared DelayTimeParams. The
 * constructor selects None and writes it into params straight away. Each radio click updates
 * params.delayMode and shows the target row only while tie is chosen. activate refills the target
 * list, and commit writes the final mode together with the chosen target.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams.DelayMode;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DelayTimeWizardPage2 extends
		LinearLayoutWidget
		implements
			ItemListener,
			ActionListener,
			WizardPage,
			DocumentListener
{
	/**
	 * Shared parameter object: delayMode is written by the constructor, actionPerformed and
	 * commit, and tieTarget only by commit.
	 */
	protected DelayTimeParams					params;
	protected JRadioButton						noneButton;
	protected JRadioButton						zeroMeanButton;
	protected JRadioButton						tieButton;
	protected ButtonGroup						buttonGroup;
	protected LinearLayoutWidget				tieOptionsRow;
	protected ComboStringListWrapper			tieTargetCombo;
	
	public DelayTimeWizardPage2( DelayTimeParams parms )
	{
		super( Direction.Vertical, 3, null );
		noneButton = new JRadioButton( strings[4] );
		zeroMeanButton = new JRadioButton( strings[3] );
		tieButton = new JRadioButton( strings[0] );
		// The group lets at most one button be selected, so at most one of the mode checks below
		// matches.
		buttonGroup = new ButtonGroup();
		try
		{
			this.params = parms;
			addComponent( noneButton, 0 );
			addComponent( zeroMeanButton, 0 );
			addComponent( tieButton, 0 );
			buttonGroup.add( noneButton );
			buttonGroup.add( zeroMeanButton );
			buttonGroup.add( tieButton );
			// Selection and params.delayMode are set together so params agree with the page before
			// the first click.
			noneButton.setSelected( true );
			this.params.delayMode = DelayMode.None;
			noneButton.addActionListener( this );
			zeroMeanButton.addActionListener( this );
			tieButton.addActionListener( this );
			tieTargetCombo = new ComboStringListWrapper();
			tieOptionsRow = createHorizontal( 3, null, 0 );
			tieOptionsRow.addComponent( new JLabel( strings[2] ), 0 );
			tieOptionsRow.addComponent( tieTargetCombo, 10 );
			// Kept hidden until tie mode is chosen; actionPerformed toggles it on every radio
			// click.
			tieOptionsRow.setVisible( false );
			addStretch( 10 );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Lists names through AngleTools with a fixed filter from the string table, sorts them
	 * alphabetically and replaces the combo's contents; on an exception the combo keeps its
	 * previous list.
	 */
	protected void loadTargets()
	{
		try
		{
			RefractionContext.getFlags();
			ArrayList< String > a = AngleTools.listNames( strings[1] );
			Collections.sort( a );
			tieTargetCombo.setStringArray( a );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	@Override
	public void prepare()
	{
	}
	
	@Override
	public void actionPerformed( ActionEvent e )
	{
		try
		{
			// Separate checks rather than else-if; with the button group only one can be true.
			if( noneButton.isSelected() )
				params.delayMode = DelayMode.None;
			if( zeroMeanButton.isSelected() )
				params.delayMode = DelayMode.ZeroMean;
			if( tieButton.isSelected() )
				params.delayMode = DelayMode.TieToAnother;
			tieOptionsRow.setVisible( tieButton.isSelected() );
		}
		catch( Exception f )
		{
			ExceptionMonitor.add( f );
		}
	}
	
	@Override
	public void insertUpdate( DocumentEvent e )
	{
	}
	
	@Override
	public void removeUpdate( DocumentEvent e )
	{
	}
	
	@Override
	public void changedUpdate( DocumentEvent e )
	{
	}
	
	@Override
	public void itemStateChanged( ItemEvent e )
	{
	}
	
	@Override
	public GenericObjectListener getBroadcaster()
	{
		// No broadcaster, so callers receive null.
		return null;
	}
	
	@Override
	public boolean validatePage()
	{
		// Always passes, even in tie mode with no target selected.
		return true;
	}
	
	@Override
	public void commit()
	{
		try
		{
			if( noneButton.isSelected() )
				params.delayMode = DelayMode.None;
			if( zeroMeanButton.isSelected() )
				params.delayMode = DelayMode.ZeroMean;
			if( tieButton.isSelected() )
				params.delayMode = DelayMode.TieToAnother;
			// Written whatever the mode, so a None or ZeroMean commit still stores the combo's
			// current selection.
			params.tieTarget = tieTargetCombo.getSelectedString();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	@Override
	public void activate()
	{
		try
		{
			// Runs on every activation, so the list reflects names available at that moment.
			loadTargets();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	private static final String[]	strings	;
	/*
	 * Decodes the obfuscated string table: two encoded blocks, each a series of
	 * length-prefixed chunks XORed with a block key and a seven-entry wheel.
	 */
	static
	{
		// Every slot is pre-filled so any index the loop never reaches is still non-null.
		String[] decoded = new String[5]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '>';
		int position = -1;
		int key = 88;
		boolean secondBlock = false;
		// Reads chunks until the current block runs out, then switches once to the second block
		// and stops after it.
		while (!data.isEmpty())
		{
			position++;
			// position is advanced first to step past the length character, then chunkLength
			// characters are sliced.
			char[] chars = data.substring( position, position + chunkLength ).toCharArray();
			for( int i = 0; i < chars.length; i++ )
			{
				int wheel;
				switch( i % 7 )
				{
					case 0:
						wheel = 10;
						break;
					case 1:
						wheel = 84;
						break;
					case 2:
						wheel = 22;
						break;
					case 3:
						wheel = 59;
						break;
					case 4:
						wheel = 57;
						break;
					case 5:
						wheel = 3;
						break;
					default:
						wheel = 92;
						break;
				}
				// Each character is XORed with key ^ wheel, the wheel value repeating every seven
				// characters.
				chars[i] = (char) ( chars[i] ^ ( key ^ wheel ) );
			}
			decoded[count++] = new String( chars ).intern();
			position += chunkLength;
			if( position < length )
			{
				// The character right after a chunk gives the next chunk's length.
				chunkLength = data.charAt( position );
				continue;
			}
			if( secondBlock )
				break;
			// The second block restarts with its own data, first chunk length and key.
			data = "";
			length = data.length();
			chunkLength = '%';
			position = -1;
			key = 87;
			secondBlock = true;
		}
		strings = decoded;
	}
}
