package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.TableColumnSelector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class TimeShiftWorker2
	extends 
		EnsembleWorker_Base 
	implements
		GenericObjectListener.Listener,
		ActionListener,
		Messenger.Listener

	{

	//------------------------------------------------------------------------------
	// Output data
	//------------------------------------------------------------------------------

	protected Ensemble ensemble = null;
	
	//------------------------------------------------------------------------------
	// Data for GUI
	//------------------------------------------------------------------------------
	
	protected JTabbedPane tabbedPane;
	
	protected ArrayList<TableColumnSelector> widgets; // one per time shift
	protected ArrayList<JCheckBox> checkBoxes; 
	protected ArrayList<JTextField> textFields;
	
	protected ArrayList<String> stringKeys = new ArrayList<String>();
	protected ArrayList<String> dictNames;
	protected ArrayList<String> doubleKeys;
	protected ArrayList<String> boolKeys;
	
	private static final String[] strings;

	//------------------------------------------------------------------------------
	// Strings
	//------------------------------------------------------------------------------

	static
		{
		String[] x = new String[21];
		java.util.Arrays.fill(x, "");

		// Each block holds length-prefixed chunks; the first chunk length is given here.
		String[] packed = { "", "" };
		char[] firstLength = { '\u0006', '\u0002' };
		int[] keys = { 10, 7 };

		int cnt = 0;
		for( int b = 0 ; b < packed.length ; b++ )
			{
			String ks = packed[b];
			int len = ks.length();
			int chunk = firstLength[b];
			int pos = -1;
			while (!ks.isEmpty())
				{
				pos++;
				char [] ca = ks.substring(pos,pos+chunk).toCharArray();
				for( int j = 0 ; j < ca.length ; j++ )
					{
					int h = 0;
					switch( j % 7 )
						{
						case 0: h = 0x26; break;
						case 1: h = 0x55; break;
						case 2: h = 0x68; break;
						case 3: h = 0x70; break;
						case 4: h = 0x10; break;
						case 5: h = 0x1D; break;
						default: h = 0x1A; break;
						}
					ca[j] = (char)(((int)ca[j]) ^ (keys[b] ^ h));
					}
				x[cnt++] = new String(ca).intern();
				pos += chunk;
				if ( pos >= len )
					break;
				chunk = ks.charAt(pos);
				}
			}
		strings = x;
		}

	//------------------------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------------------------

	public TimeShiftWorker2()
		{
		dictNames = new ArrayList<String>();
		doubleKeys = new ArrayList<String>();
		boolKeys = new ArrayList<String>();
		try
			{
			name = strings[17];
			category = strings[8];
			description = strings[10];
			configurable = true;

			for( int i = 0 ; i < 4 ; i++ )
				{
				stringKeys.add(strings[11]+Integer.toString(i));
				dictNames.add(strings[16]+Integer.toString(i));
				doubleKeys.add(strings[3]+Integer.toString(i));
				boolKeys.add(strings[4]+Integer.toString(i));
				}
			}
		catch( Exception ex )
			{
			ExceptionMonitor.add(ex);
			}
		}

	//------------------------------------------------------------------------------
	// Unique ID
	//------------------------------------------------------------------------------

	@Override
	public String uniqueID()
		{
		return strings[2];
		}

	//------------------------------------------------------------------------------
	// Messages
	//------------------------------------------------------------------------------

	@Override
	public void handleMessenger( Messenger.Message s, Object o1, Object o2 )
		{
		try
			{
			if ( s == Messenger.Message.ColumnsModified ||
					 s == Messenger.Message.ProjectVersionChanged )
				onEditorBuilt();
			}
		catch( Exception ex )
			{
			ExceptionMonitor.add(ex);
			}
		}

	//------------------------------------------------------------------------------
	// Generic object listeners.
	//------------------------------------------------------------------------------

	public void handleGenericObjectListener( Object parm, Object object )
		{
		try
			{
			RefractionContext.getFlags();

			// Finished.
			broadcast(this,strings[14]);
			}
		catch( Exception ex )
			{
			ExceptionMonitor.add(ex);
			}
		}

	//------------------------------------------------------------------------------
	// Action listener for the check boxes and text fields.
	//------------------------------------------------------------------------------

	@Override
	public void actionPerformed( ActionEvent event )
		{
		try
			{
			for( int i = 0 ; i < widgets.size() ; i++ )
				{
				// Store changed values in the parameters.
				if ( event.getSource() == checkBoxes.get(i) )
					parameters.bool_put(boolKeys.get(i),checkBoxes.get(i).isSelected());
				if ( event.getSource() == textFields.get(i) )
					parameters.double_put(doubleKeys.get(i),Double.parseDouble(textFields.get(i).getText()));
				}
			broadcast(this,strings[9]);
			}
		catch( Exception ex )
			{
			ExceptionMonitor.add(ex);
			}
		}

	//------------------------------------------------------------------------------
	// Get script options from GUI
	//------------------------------------------------------------------------------

	@Override
	public void getParametersFromWidget()
		{
		try
			{
			if ( tabbedPane == null )
				return;

			RefractionContext.getFlags();
			for( int i = 0 ; i < widgets.size() ; i++ )
				{
				parameters.bool_put(boolKeys.get(i),checkBoxes.get(i).isSelected());
				parameters.double_put(doubleKeys.get(i),Double.parseDouble(textFields.get(i).getText()));
				}
			}
		catch( Exception ex )
			{
			ExceptionMonitor.add(ex);
			}
		}

	//------------------------------------------------------------------------------
	// GUI.
	//------------------------------------------------------------------------------

	@Override
	public boolean hasEditorWidget()
		{
		return true;
		}

	@Override
	public JComponent editorWidget() throws Exception
		{
		try
			{
			if ( tabbedPane == null )
				{
				tabbedPane = new JTabbedPane();

				checkBoxes = new ArrayList<JCheckBox>();
				textFields = new ArrayList<JTextField>();
				widgets = new ArrayList<TableColumnSelector>();

				for( int i = 0 ; i < stringKeys.size() ; i++ )
					{
					LinearLayoutWidget panel = LinearLayoutWidget.vert(0,null);
					tabbedPane.addTab(String.format(strings[6], i + 1),panel);
					TableColumnSelector widget = new TableColumnSelector(null,0,parameters,this,stringKeys.get(i),dictNames.get(i),strings[7],strings[20]);
					JCheckBox checkBox = new JCheckBox(strings[19]);
					checkBox.addActionListener( this );
					checkBoxes.add(checkBox);
					JTextField textField = new JTextField(strings[12]);
					textField.addActionListener( this );
					textFields.add(textField);
					widgets.add(widget);
					widget.addSimple(2,new JLabel(strings[5]),textField);
					widget.addSimple(3,new JLabel(" "),checkBox);
					panel.addComponent(widget,0);
					
					// Load current values.
					double dValue = parameters.double_get(doubleKeys.get(i),1.0);	
					textField.setText( Double.toString(dValue));
					boolean value = parameters.bool_get(boolKeys.get(i),false);
					checkBox.setSelected(value);

					panel.addStretch(10);
					}
				onEditorBuilt();
				Tools_FontChanger.changeSizeOfFont(tabbedPane,-2,null,true);
				
				Messenger.singleton().addListener(this);
				}
			return( tabbedPane );
			}
		catch( Exception ex )
			{
			ExceptionMonitor.add(ex);
			throw ex;
			}
		}

	protected void onEditorBuilt()
		{
		}

	//------------------------------------------------------------------------------
	// Does this worker require trace table columns?
	//------------------------------------------------------------------------------

	public boolean requiresTraceTableColumns()
		{
		try
			{
			for( int i = 0 ; i < stringKeys.size() ; i++ )
				{
				String stringKey = parameters.string_get(stringKeys.get(i),strings[13]);
				boolean boolKey = parameters.bool_get(boolKeys.get(i), false );
				if ( boolKey && stringKey.equalsIgnoreCase(strings[15]) )
					return( true );
				}
			return( false );
			}
		catch( Exception ex )
			{
			ExceptionMonitor.add(ex);
			return( false );
			}
		}

	//------------------------------------------------------------------------------
	// Work.
	//------------------------------------------------------------------------------

	protected void work(Ensemble updatedEnsemble) throws Exception
		{
		try
			{
			ensemble = updatedEnsemble;
			
			// Read GUI
			if ( tabbedPane != null )
				for( int i = 0 ; i < doubleKeys.size() ; i++ )
					{
					parameters.double_put(doubleKeys.get(i),Double.parseDouble(textFields.get(i).getText()));
					}
			
			for( int i = 0 ; i < stringKeys.size() ; i++ )
				{
				String stringKey = parameters.string_get(stringKeys.get(i),strings[0]);
				String dictName = parameters.string_get(dictNames.get(i), strings[13]);
				double doubleKey = parameters.double_get(doubleKeys.get(i), 1.0);
				boolean boolKey = parameters.bool_get(boolKeys.get(i), false);
	
				if ( !boolKey || !ensemble.dictionary().containsEntry(stringKey,dictName) )
					continue;
				
				// Shift each trace by its header value scaled by the multiplier.
				int ix = ensemble.dictionary().getEntryIndex(stringKey,dictName);
				for( int j = 0 ; j < ensemble.traceCount() ; j++ )
					{
					EnsembleTrace trace = ensemble.trace(j);
					double dd = doubleKey*trace.header().getDouble(ix);
					trace.data().addShiftToFirstSampleCoord((float)dd);
					}
				}
			}
		catch( Exception ex )
			{
			ExceptionMonitor.add(ex);
			valid = false;
			errorMessage = ex.getMessage();
			return;
			}
		}

	//-------------------------------------------------------------------------------
	// Job control.
	//------------------------------------------------------------------------------

	public int outputCount()
		{
		return(1);
		}

	public boolean outputValid(int i) throws Exception
		{
		if ( i != 0 )
			return(false);

		return( ensemble != null );
		}

	public String outputName(int i) throws Exception
		{
		if ( i == 0 )
			return(strings[18]);
		return(strings[1]);
		}

	@Override
	public Ensemble output(int i) throws Exception
		{
		if ( i == 0 )
			return( ensemble );
		return( null );
		}

	public void reloadEditorWidgetFromParams()
		{
		}

	}
