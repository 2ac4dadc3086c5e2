/*
 * A modal Swing dialog that copies per-station layer columns from another project's dataset into
 * the current shot and receiver tables. The user first picks a project folder. Candidates are
 * subdirectories of the statics project path, excluding the current database, that contain a given
 * entry. The user then picks one of its subfolders. Each selection change reopens that subfolder's
 * database and config, shows the layer count and enables Process only when both loaded. Process
 * either matches rows on three integer keys or interpolates by X/Y position, writes each column
 * through the context's database, drops columns for layers above the configured count up to 5,
 * then broadcasts reload messages.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.JDBC.JdbcSupport;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DelayTimeDialog3 extends JDialog implements GenericObjectListener.Listener
		, ActionListener, ItemListener
{
	/**
	 * These field initializers read m_labels, which is declared at the bottom of the class; the
	 * static initializer runs when the class is initialised, before any instance exists, so the
	 * array is already filled here.
	 */
	protected JButton cancelButton = new JButton( m_labels[7] );
	protected JButton processButton = new JButton( m_labels[33] );

	protected ComboStringListWrapper projectCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper subfolderCombo = new ComboStringListWrapper();
	/**
	 * Makes the four method radios mutually exclusive. The first copies values by key match. With
	 * the second, interpolation takes the nearest point's value. The third and fourth weight all
	 * points by inverse squared and inverse quartic distance.
	 */
	protected ButtonGroup methodGroup = new ButtonGroup();
	protected JRadioButton firstRadio = new JRadioButton( m_labels[41] );
	protected JRadioButton secondRadio = new JRadioButton( m_labels[34] );
	protected JRadioButton thirdRadio = new JRadioButton( m_labels[44] );
	protected JRadioButton fourthRadio = new JRadioButton( m_labels[13] );
	/**
	 * Read only when the third or fourth radio drives interpolation; it is disabled whenever the
	 * second radio is selected.
	 */
	protected JTextField thresholdField = new JTextField( m_labels[3] );
	protected JLabel statusLabel = new JLabel( "", SwingConstants.CENTER );
	protected JLabel messageLabel = new JLabel( m_labels[18], SwingConstants.CENTER );
	/**
	 * Chooses the dialog title and whether advancedCheck is added to the layout.
	 */
	protected boolean expertMode = false;
	/**
	 * Only enabled while the first radio is selected; when checked, the key-match path also copies
	 * the columns named by m_labels[11] and m_labels[2].
	 */
	protected JCheckBox bothTablesCheck = new JCheckBox( m_labels[43] );
	protected JCheckBox advancedCheck = new JCheckBox( m_labels[20] );

	public DelayTimeDialog3( boolean expert )
	{
		try
		{
			// Stored before the title is chosen, because the title and the advanced check both
			// depend on it.
			expertMode = expert;
			

			if (expertMode)
			{
				setTitle( m_labels[1] );
			}
			else
			{
				setTitle( m_labels[37] );
			}
			getContentPane().setLayout( new BorderLayout() );


			LinearLayoutWidget mainLayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null  );

			GridLayoutWidget topLayout = mainLayout.createGridLayoutWidget( 0, m_labels[47], 0 );
			int currentRow = 0;
			//-------
			topLayout.addSimple( currentRow++, new JLabel( m_labels[42] ), projectCombo );
			topLayout.addSimple( currentRow++, new JLabel( m_labels[4] ), subfolderCombo );
			topLayout.addSimple( currentRow++, new JLabel( m_labels[35] ), statusLabel );
			//-------
			projectCombo.listener().addListener( this );
			subfolderCombo.listener().addListener( this );

			LinearLayoutWidget methodLayout = mainLayout.createVertical( currentRow, m_labels[10], 0 );
			
			
			
			methodLayout.addComponent( firstRadio, 0 );
			methodLayout.addComponent( secondRadio, 0 );
			methodLayout.addComponent( thirdRadio, 0 );
			methodLayout.addComponent( fourthRadio, 0 );
			methodLayout.addHorzPair( new JLabel( m_labels[36]  ), 0, thresholdField, 5 );

			methodGroup.add( firstRadio );
			methodGroup.add( secondRadio );
			methodGroup.add( thirdRadio );
			methodGroup.add( fourthRadio );

			firstRadio.addActionListener( this );
			secondRadio.addActionListener( this );
			thirdRadio.addActionListener( this );
			fourthRadio.addActionListener( this );

			// The second radio is the default method, so the threshold field starts disabled and
			// bothTablesCheck starts disabled too.
			secondRadio.setSelected( true );
			thresholdField.setEnabled( !secondRadio.isSelected() );

			bothTablesCheck.setEnabled( firstRadio.isSelected() );
			mainLayout.addComponent( bothTablesCheck, 0 );
			mainLayout.addComponent( messageLabel, 0 );
			if (expertMode)
			{
				// The advanced check starts selected and is only added to the layout in expert
				// mode.
				advancedCheck.setSelected( true );
				mainLayout.addComponent( advancedCheck, 0 );
			}



			LinearLayoutWidget controlLayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 0, null );
			controlLayout.addStretch( 10 );
			controlLayout.addComponent( processButton, 0 );
			controlLayout.addComponent( cancelButton, 0 );
			controlLayout.addStretch( 10 );

			processButton.addActionListener( this );
			cancelButton.addActionListener( this );

			getContentPane().add( mainLayout, m_labels[31] );
			getContentPane().add( controlLayout, m_labels[29] );

			// Application modal, so setVisible(true) in showDialog blocks until the dialog is
			// hidden or disposed.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL );
			setDefaultCloseOperation( HIDE_ON_CLOSE );
			pack();
			// Widens the packed size by 200 pixels and keeps the packed height.
			setSize( getSize().width+200, getSize().height);
			setLocationRelativeTo( null );
		}
		catch (Exception ex) { ExceptionMonitor.add( ex ); }
	}

	/**
	 * Returns the current context's database, the one whose tables are written to, as opposed to
	 * the selected dataset opened by openSelectedDatabase. On failure it logs the exception and
	 * returns null.
	 */
	protected JdbcDatabase2 getDatabase()
	{
		try
		{
			return RefractionContext.getInstance().getJdbcDatabase();
		}
		catch (Exception ex) { ExceptionMonitor.add( ex ); }
		return null;
	}



	public void handleGenericObjectListener( Object sender, Object param )
	{
		try
		{
			// A project change rebuilds the subfolder list, which itself ends in updateStatus; a
			// subfolder change only needs the status recomputed.
			if (sender == projectCombo)
			{
				refreshSubfolders();
			}
			else if (sender == subfolderCombo)
			{
				updateStatus();
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	public void itemStateChanged( ItemEvent ie )
	{
	}
	

	protected void refreshSubfolders()
	{
		//---------------------------------------------------------------------------------
		// This function is used to auto-populate the "subfolder" selection drop-down box.
		// The available entries are scanned in the source directory.
		//---------------------------------------------------------------------------------
		try
		{
			// The subfolder candidates come from the selected project's path plus m_labels[15].
			// Subdirectory names found there replace the combo contents, and the status is then
			// recomputed for the new selection.
			String projectPath = SharedApplicationData.staticsProjectPath();
			String projectName = projectCombo.getSelectedString();
			String fullProjectPath = projectPath + "" + projectName;
			String subDirPath = fullProjectPath + m_labels[15];

			ArrayList<String> subFolderList = Tools_FileSystem.subdirectories( subDirPath, false );
			subfolderCombo.setStringArray( subFolderList );
			updateStatus();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/**
	 * Fills the project combo and then cascades into refreshSubfolders and updateStatus, so a
	 * freshly shown dialog has all three controls consistent.
	 */
	protected void populateDataSets()
	{
		try
		{
			String currentDatabaseName = RefractionContext.getInstance().currentDatabaseName();
			String rootDirPath = SharedApplicationData.staticsProjectPath();
			ArrayList<String> dataList = new ArrayList<String>();
			ArrayList<String> nameList = Tools_FileSystem.subdirectories( rootDirPath, false );
			for (String dbName : nameList)
			{
				// Skipped when the name equals the current database name ignoring case, so the
				// dataset cannot be copied onto itself.
				boolean match = dbName.equalsIgnoreCase( currentDatabaseName );
				String databasePath = rootDirPath + "" + dbName;
				String dtFolderPath = databasePath + m_labels[48];
				// A folder is offered only if the path formed with m_labels[48] exists inside it.
				if ( (!match) && (Tools_FileSystem.exists_file( dtFolderPath )) )
					dataList.add( dbName );
			}
			projectCombo.setStringArray( dataList );
			
			refreshSubfolders();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	public void showDialog()
	{
		try
		{
			// A failure while populating is swallowed here so the dialog is still shown.
			try
			{
				populateDataSets();
			}
			catch( Exception ex ){ }
			this.setVisible( true );
			this.requestFocus();					
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/**
	 * Recomputes statusLabel and whether Process is allowed. The do/while(false) lets each failed
	 * check break out early with ok still false. A null database or a config with fewer than one
	 * layer shows an error text in red and disables processButton. Otherwise it shows the layer
	 * count in blue and enables it.
	 */
	protected void updateStatus()
	{
		try
		{
			boolean ok = false;
			JdbcDatabase2 database = openSelectedDatabase();
			do
			{
				if ((database == null))
				{
					statusLabel.setText( m_labels[40] );
					break;
				}

				String dataPath = getDataFilePath();
				DelayTimeConfig config = new DelayTimeConfig();
				// The status check reads the config from the data path plus m_labels[16], while
				// runProcessing loads from the data path plus m_labels[26].
				config.load( dataPath + m_labels[16] );
				if (config.getLayerCount() < 1)
				{
					statusLabel.setText( m_labels[23] );
					break;
				}

				statusLabel.setText( Integer.toString(config.getLayerCount()) + m_labels[17] );
				ok = true;
				break;
			}
			while (false);

			if (ok)		
				statusLabel.setForeground( Color.blue );
			else
				statusLabel.setForeground( Color.red);

			processButton.setEnabled( ok );
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/**
	 * Appends m_labels[49] to the selected path; returns an empty string with the exception logged
	 * if building the path fails.
	 */
	protected String getDataFilePath()
	{
		try
		{
			return getSelectedPath() + m_labels[49];
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		return "";
	}

	/**
	 * Builds staticsProjectPath + project name + m_labels[25] + subfolder name, the folder that
	 * both the data file path and the database path are built from.
	 */
	protected String getSelectedPath()
	{
		try
		{
			String projectPath = SharedApplicationData.staticsProjectPath();
			String projectName = projectCombo.getSelectedString();
			String fullProjectPath = projectPath + "" + projectName;
			String fullDataPath = fullProjectPath + m_labels[25];
			String subFolder = subfolderCombo.getSelectedString();
			return fullDataPath + "" + subFolder;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		return "";
	}

	/**
	 * Opens the selected subfolder's database at the selected path plus m_labels[8]; any failure
	 * is logged and null is returned, which updateStatus reports as an error.
	 */
	protected JdbcDatabase2 openSelectedDatabase()
	{
		try
		{
			String selectedPath = getSelectedPath();
			String databasePath = selectedPath + m_labels[8];
			return JdbcSupport.createDefaultAccess( false, databasePath );
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		return null;
	}

	
	/**
	 * Fills colName in intoTable, a context table, from fromTable, the selected dataset's table,
	 * by horizontal position. The method writes the in-memory table and then pushes the column
	 * back with updateColumnValues.
	 */
	protected void interpolateColumn( Table_Abstract intoTable, Table_Abstract fromTable, String colName )
	{
		try
		{
			messageLabel.setForeground( Color.blue );
			messageLabel.setText( intoTable.name() + m_labels[19] + colName );
			// Processing runs on the event thread from actionPerformed, so the progress text is
			// painted synchronously; otherwise it would only appear after all columns finish.
			messageLabel.paintImmediately( 0, 0, getSize().width, 33 );

			// A column missing from the source leaves the target untouched.
			if ( !fromTable.column_exists( colName ))
				return;
			
			try
			{
				// A missing target column is added both to the database and to the in-memory
				// table, keeping the two schemas in step before values are written.
				if ( !intoTable.column_exists( colName ))
				{
					getDatabase().addColumn( intoTable.name(), colName, DataType.Double );
					intoTable.column_append( colName, DataType.Double );
				}
			}
			catch (Exception ex) { throw ex; }

			int indexX_SA = intoTable.column_indexOfColumn( m_labels[14] );
			int indexY_SA = intoTable.column_indexOfColumn( m_labels[27] );
			int indexData_SA = intoTable.column_indexOfColumn( colName );
			int indexX_OSA = fromTable.column_indexOfColumn( m_labels[14] );
			int indexY_OSA = fromTable.column_indexOfColumn( m_labels[27] );
			int indexData_OSA = fromTable.column_indexOfColumn( colName );
			int indexBad_OSA = fromTable.column_indexOfColumn( m_labels[12] );
		
			secondRadio.isSelected();
			boolean distance_squared = thirdRadio.isSelected();
			boolean distance_quartic = fourthRadio.isSelected();
			// The threshold is read from thresholdField through Tools_Widget.extractDouble with
			// 1000, 10 and 100000, then squared so it compares directly with the squared
			// distances.
			double threshold = Tools_Widget.extractDouble( thresholdField, 1000, 10, 100000 );
			threshold = threshold * threshold; //square

			//threshold to the fourth power is used for the weighting:
			double k = threshold * threshold;
			
			
			for ( int row = 0; row < intoTable.row_count(); ++row )
			{
				double saX = intoTable.getDouble( row, indexX_SA );
				double saY = intoTable.getDouble( row, indexY_SA);
				// Per target row: minDist2/minDistVal track the nearest usable source point, and
				// sumVal/sumWeight accumulate the weighted average. The tiny starting weight keeps
				// the division finite when every source row is flagged bad or the source is empty,
				// giving 0.
				double minDist2 = Double.MAX_VALUE;
				double minDistVal = 0;
				double sumVal = 0;
				double sumWeight = 1e-60;
				for ( int row2 = 0;  row2 < fromTable.row_count(); ++row2 )
				{
					// Source rows whose m_labels[12] column reads true are skipped for both
					// nearest and weighted results.
					boolean bad = fromTable.getBool( row2, indexBad_OSA );
					if (!bad)
					{
						double osaX = fromTable.getDouble( row2, indexX_OSA );
						double osaY = fromTable.getDouble( row2, indexY_OSA );
						double dX = saX - osaX;
						double dY = saY - osaY;
						double dist2 = (dX*dX)+(dY*dY);
						double val = fromTable.getDouble( row2, indexData_OSA );
						// Strict less-than keeps the first row found when two source points are
						// equally near.
						if (dist2 < minDist2)
						{
							minDist2 = dist2;
							minDistVal = val;
						}
						double wt = 1.0;
						// Example with threshold 100: threshold becomes 10000 and k is 1e8. A
						// point 100 away has dist2 10000 and gets weight 0.5 under both schemes.
						// At 200 away, dist2 is 40000, so the squared weight is 0.2 and the
						// quartic weight is 1e8/1.7e9, about 0.059.
						if (distance_squared)
							wt = threshold/(threshold+dist2);
						if (distance_quartic)
							wt = k/(k+(dist2*dist2));
						sumVal += (wt * val);
						sumWeight += wt;
					}
				}

				// Only the distance-weighted methods replace the nearest value with the weighted
				// mean; with the second radio the nearest non-bad point's value is kept.
				if (distance_squared)
					minDistVal = sumVal / sumWeight;
					
				if (distance_quartic)
					minDistVal = sumVal / sumWeight;
					
				intoTable.putDouble( row, indexData_SA, minDistVal );
			}
			getDatabase().updateColumnValues( intoTable, colName );
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Copies colName from fromTable into intoTable by matching shot, line and component numbers.
	 * The key columns have different names in the two tables. Target rows with no match are left
	 * at -999999 and counted. The count is printed and the column is written back to the database.
	 */
	protected void mapColumnByKey( Table_Abstract intoTable, Table_Abstract fromTable, String colName )
	{
		try
		{
			messageLabel.setForeground( Color.blue );
			messageLabel.setText( intoTable.name() + m_labels[32] + colName );
			messageLabel.paintImmediately( 0 , 0 , this.getSize().width, 33 );
	
			if ( !fromTable.column_exists( colName ) )
				return;
			
			try
			{
				if ( !intoTable.column_exists( colName ) )
				{
					getDatabase().addColumn( intoTable.name(), colName, DataType.Double );
					intoTable.column_append( colName, DataType.Double );
				}
			}
			catch (Exception ex) { throw ex; }
			
			int indexShot_SA = intoTable.column_indexOfColumn( m_labels[46] );
			int indexLine_SA = intoTable.column_indexOfColumn( m_labels[5] );
			int indexComp_SA = intoTable.column_indexOfColumn( m_labels[21] );
			int indexValue_SA = intoTable.column_indexOfColumn( colName );
			int indexShot_OSA = fromTable.column_indexOfColumn( m_labels[28] );
			int indexLine_OSA = fromTable.column_indexOfColumn( m_labels[45] );
			int indexComp_OSA = fromTable.column_indexOfColumn( m_labels[38] );
			int indexValue_OSA = fromTable.column_indexOfColumn( colName );
			
			// Built first from the whole source table so each target row needs a single lookup on
			// the three-integer key.
			HashMap_Integers<Double> lookupTable = new HashMap_Integers<>();
			int countMiss = 0;
			for ( int row = 0; row < fromTable.row_count(); ++row )
			{
				int shotPoint = fromTable.getInt( row, indexShot_OSA );
				int lineNumber = fromTable.getInt( row, indexLine_OSA );
				int compNumber = fromTable.getInt( row, indexComp_OSA );
				double value = fromTable.getDouble( row, indexValue_OSA );
				lookupTable.put( value, shotPoint, lineNumber, compNumber );
			}
							
			for ( int row = 0; row < intoTable.row_count(); ++row )
			{
				int shotPoint = intoTable.getInt( row, indexShot_SA );
				int lineNumber = intoTable.getInt( row, indexLine_SA );
				int compNumber = intoTable.getInt( row, indexComp_SA );
				
				// The -999999 marker is written first so that a row without a match keeps it.
				intoTable.putDouble( row, indexValue_SA, -999999 );

				if (lookupTable.containsKey( shotPoint, lineNumber, compNumber ))
				{
					double value = lookupTable.get( shotPoint, lineNumber, compNumber ).doubleValue();
					intoTable.putDouble( row, indexValue_SA, value );
				}
				else
				{
					countMiss += 1;
				}
			}

			if (countMiss > 0)
			{
				System.out.println( m_labels[9] + countMiss );
			}
			
			getDatabase().updateColumnValues( intoTable, colName );
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Applies the selected dataset's config to the delay project, then copies columns into the
	 * context's shot and receiver tables. Layer 0 gets velocity only. Each layer from 1 to the
	 * layer count gets seven columns, receivers first and then shots. Layers above the count up to
	 * 5 are then dropped. After that the context is refreshed, listeners are told to reload, and
	 * the dialog closes.
	 */
	protected void runProcessing()
	{
		try
		{
			JdbcDatabase2 database = openSelectedDatabase();
			String dataPath = getDataFilePath();
			DelayTimeConfig config = new DelayTimeConfig();
			config.load( dataPath + m_labels[26] );

			RefractionContext context = RefractionContext.getInstance();
			context.getDelayProject().applyConfig( config );

			Table_Abstract srcShotStations = context.shotTable();
			Table_Abstract srcReceiverStations = context.receiverTable();
			Table_Abstract outShotStations = database.queryTable( m_labels[24], m_labels[39], 999999 );
			Table_Abstract outReceiverStations = database.queryTable( m_labels[0], m_labels[6], 999999 );

			// Layer 0 is handled before the loops, so they start at 1 and run up to and including
			// the configured layer count.
			int modeIndex = 1;
			// The first radio selects key matching; every other radio goes through
			// interpolateColumn, which reads the radios itself.
			if (firstRadio.isSelected())
			{
				if (bothTablesCheck.isSelected())
				{
					mapColumnByKey( srcShotStations, outShotStations, m_labels[11] );
					mapColumnByKey( srcReceiverStations, outReceiverStations, m_labels[2] );
				}
				mapColumnByKey( srcShotStations, outShotStations, Pecos.getColNameVel(0) );
				mapColumnByKey( srcReceiverStations, outReceiverStations, Pecos.getColNameVel(0) );
				for (; modeIndex <= config.getLayerCount(); ++modeIndex)
				{
					mapColumnByKey( srcReceiverStations, outReceiverStations, Pecos.getColNameVel( modeIndex ) );
					mapColumnByKey( srcReceiverStations, outReceiverStations, Pecos.getColNameDT( modeIndex ) );
					mapColumnByKey( srcReceiverStations, outReceiverStations, Pecos.getColNameElev( modeIndex ) );
					mapColumnByKey( srcReceiverStations, outReceiverStations, Pecos.getColNameDtAnisAz( modeIndex ) );
					mapColumnByKey( srcReceiverStations, outReceiverStations, Pecos.getColNameDtAnisMag( modeIndex ) );
					mapColumnByKey( srcReceiverStations, outReceiverStations, Pecos.getColNameError( modeIndex ) );
					mapColumnByKey( srcReceiverStations, outReceiverStations, Pecos.getColNameCount( modeIndex ) );
					
					mapColumnByKey( srcShotStations, outShotStations, Pecos.getColNameVel( modeIndex ) );
					mapColumnByKey( srcShotStations, outShotStations, Pecos.getColNameDT( modeIndex ) );
					mapColumnByKey( srcShotStations, outShotStations, Pecos.getColNameElev( modeIndex ) );
					mapColumnByKey( srcShotStations, outShotStations, Pecos.getColNameDtAnisAz( modeIndex ) );
					mapColumnByKey( srcShotStations, outShotStations, Pecos.getColNameDtAnisMag( modeIndex ) );
					mapColumnByKey( srcShotStations, outShotStations, Pecos.getColNameError( modeIndex ) );
					mapColumnByKey( srcShotStations, outShotStations, Pecos.getColNameCount( modeIndex ) );
				}
				
			}
			else
			{
				interpolateColumn( srcShotStations, outShotStations, Pecos.getColNameVel( 0 ) );
				interpolateColumn( srcReceiverStations, outReceiverStations, Pecos.getColNameVel( 0 ) );
				for (; modeIndex <= config.getLayerCount(); ++modeIndex)
				{
					interpolateColumn( srcReceiverStations, outReceiverStations, Pecos.getColNameVel( modeIndex ) );
					interpolateColumn( srcReceiverStations, outReceiverStations, Pecos.getColNameDT( modeIndex ) );
					interpolateColumn( srcReceiverStations, outReceiverStations, Pecos.getColNameElev( modeIndex ) );
					interpolateColumn( srcReceiverStations, outReceiverStations, Pecos.getColNameDtAnisAz( modeIndex ) );
					interpolateColumn( srcReceiverStations, outReceiverStations, Pecos.getColNameDtAnisMag( modeIndex ) );
					interpolateColumn( srcReceiverStations, outReceiverStations, Pecos.getColNameError( modeIndex ) );
					interpolateColumn( srcReceiverStations, outReceiverStations, Pecos.getColNameCount( modeIndex ) );
					
					interpolateColumn( srcShotStations, outShotStations, Pecos.getColNameVel( modeIndex ) );
					interpolateColumn( srcShotStations, outShotStations, Pecos.getColNameDT( modeIndex ) );
					interpolateColumn( srcShotStations, outShotStations, Pecos.getColNameElev( modeIndex ) );
					interpolateColumn( srcShotStations, outShotStations, Pecos.getColNameDtAnisAz( modeIndex ) );
					interpolateColumn( srcShotStations, outShotStations, Pecos.getColNameDtAnisMag( modeIndex ) );
					interpolateColumn( srcShotStations, outShotStations, Pecos.getColNameError( modeIndex ) );
					interpolateColumn( srcShotStations, outShotStations, Pecos.getColNameCount( modeIndex ) );

				}
			}

			//============================
			// Get rid of unused columns.
			//----------------------------
			for (modeIndex = config.getLayerCount()+1; modeIndex < 6; ++modeIndex)
			{
				context.getJdbcDatabase().dropColumn( m_labels[30], Pecos.getColNameVel( modeIndex ) );
				context.getJdbcDatabase().dropColumn( m_labels[30], Pecos.getColNameDT( modeIndex ) );
				context.getJdbcDatabase().dropColumn( m_labels[30], Pecos.getColNameElev( modeIndex ) );
				context.getJdbcDatabase().dropColumn( m_labels[30], Pecos.getColNameDtAnisAz( modeIndex ) );
				context.getJdbcDatabase().dropColumn( m_labels[30], Pecos.getColNameDtAnisMag( modeIndex ) );
				context.getJdbcDatabase().dropColumn( m_labels[30], Pecos.getColNameError( modeIndex ) );
				context.getJdbcDatabase().dropColumn( m_labels[30], Pecos.getColNameCount( modeIndex ) );

				context.getJdbcDatabase().dropColumn( m_labels[22], Pecos.getColNameVel( modeIndex ) );
				context.getJdbcDatabase().dropColumn( m_labels[22], Pecos.getColNameDT( modeIndex ) );
				context.getJdbcDatabase().dropColumn( m_labels[22], Pecos.getColNameElev( modeIndex ) );
				context.getJdbcDatabase().dropColumn( m_labels[22], Pecos.getColNameDtAnisAz( modeIndex ) );
				context.getJdbcDatabase().dropColumn( m_labels[22], Pecos.getColNameDtAnisMag( modeIndex ) );
				context.getJdbcDatabase().dropColumn( m_labels[22], Pecos.getColNameError( modeIndex ) );
				context.getJdbcDatabase().dropColumn( m_labels[22], Pecos.getColNameCount( modeIndex ) );
			}

			
			// The context is refreshed before the broadcasts so listeners that reload see the
			// changed columns.
			context.refresh();
			Messenger.broadcastReloadAllGathers(this);
			Messenger.broadcast(Messenger.Message.ColumnsModified, database, config );

			if ((expertMode) && advancedCheck.isSelected())
			{
			}

			this.dispose();
		}
		catch (Exception ex) { ExceptionMonitor.add( ex ); }
	}
	
	
	/**
	 * Every action, including radio clicks, first re-syncs the threshold field and bothTablesCheck
	 * with the selected method, then dispatches the two buttons.
	 */
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			thresholdField.setEnabled( !secondRadio.isSelected() );
			bothTablesCheck.setEnabled( firstRadio.isSelected() );
			if (event.getSource() == processButton)
			{
				runProcessing();
			}
			else if ( event.getSource() == cancelButton )
			{
				this.dispose();
			}
		}
		catch (Exception ex) { ExceptionMonitor.add( ex ); }
	}

	/**
	 * Holds the dialog's texts and the file, table and column names it uses; indexed directly
	 * throughout the class.
	 */
	private static final String[] m_labels;

	static
	{
		// All 50 slots are pre-filled, so any index never reached by decoding still holds a
		// non-null string; when the encoded text is empty the array is taken as is.
		String[] decoded = new String[50]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\b';
		int position = -1;
		if (encoded.isEmpty()) { m_labels = decoded; } else
		decoding:
		while (true)
		{
			// Entries of the first encoded block use key 40, those of the second block key 68.
			int key = 40;
			// The char just before each chunk gives its length, so position steps past it before
			// the chunk is cut.
			++position;
			String chunk = encoded.substring( position, position + chunkLength );
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; ++index)
				{
					int mask;
					// The mask cycles every seven characters and each character is XORed with key
					// ^ mask.
					switch (index % 7)
					{
						case 0:
							mask = 103;
							break;
						case 1:
							mask = 24;
							break;
						case 2:
							mask = 23;
							break;
						case 3:
							mask = 54;
							break;
						case 4:
							mask = 43;
							break;
						case 5:
							mask = 57;
							break;
						default:
							mask = 7;
							break;
					}
					chars[index] = (char)( chars[index] ^ (key ^ mask) );
				}
				// Decoded strings are interned and stored in order, so their index in m_labels is
				// their position across both blocks.
				decoded[count++] = new String( chars ).intern();
				position += chunkLength;
				// Stage -1 marks the first block and stage 0 the second; when the first block runs
				// out, the second block is loaded and decoding resumes with key 68.
				if (stage == 0)
				{
					if (position >= encodedLength)
					{
						m_labels = decoded;
						break decoding;
					}
					chunkLength = encoded.charAt( position );
				}
				else
				{
					if (position < encodedLength)
					{
						chunkLength = encoded.charAt( position );
						continue decoding;
					}
					encoded = "";
					encodedLength = "".length();
					chunkLength = '\u0017';
					position = -1;
				}
				key = 68;
				++position;
				chunk = encoded.substring( position, position + chunkLength );
				stage = 0;
			}
		}
	}
}
