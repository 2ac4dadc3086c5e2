package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ColumnFillDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	private static final String[] strings;

	// Decodes the class's string table
	static {
		String[] decoded = new String[27];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char partLength = '\u0006';
		int position = -1;
		int key = 64;
		boolean secondBlob = false;
		while ( !blob.isEmpty() ) {
			position++;
			char[] chars = blob.substring ( position, position + partLength ).toCharArray ();
			for ( int index = 0; index < chars.length; index++ ) {
				int mask;
				switch ( index % 7 ) {
					case 0:
						mask = 15;
						break;
					case 1:
						mask = 49;
						break;
					case 2:
						mask = 79;
						break;
					case 3:
						mask = 79;
						break;
					case 4:
						mask = 49;
						break;
					case 5:
						mask = 43;
						break;
					default:
						mask = 108;
						break;
				}
				chars[index] = (char) ( chars[index] ^ ( key ^ mask ) );
			}
			decoded[count++] = new String ( chars ).intern ();
			if ( ( position += partLength ) < blobLength ) {
				partLength = blob.charAt ( position );
				continue;
			}
			if ( secondBlob ) {
				break;
			}
			blob = "";
			blobLength = "".length();
			partLength = '\u0006';
			position = -1;
			key = 66;
			secondBlob = true;
		}
		strings = decoded;
	}

	protected JButton cancelButton = new JButton ( strings[14] );
	protected JButton applyButton = new JButton ( strings[25] );
	protected ComboStringListWrapper tableCombo = new ComboStringListWrapper ();
	protected ComboStringListWrapper valueColumnCombo = new ComboStringListWrapper ();
	protected ComboStringListWrapper keyColumnCombo = new ComboStringListWrapper ();
	protected ComboStringListWrapper secondKeyCombo = new ComboStringListWrapper ();
	protected ComboStringListWrapper thirdKeyCombo = new ComboStringListWrapper ();
	protected JCheckBox toggleCheckBox = new JCheckBox ( strings[26] );
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper ();

	protected RefractionContext session;
	protected Table_Abstract table;
	protected String mode;
	protected boolean firstColumnSingleValue;
	protected int firstColumnIndex;
	protected boolean secondColumnSingleValue;
	protected int secondColumnIndex;

	protected JdbcDatabase2 getWriter() {
		try {
			return RefractionContext.getInstance ().getJdbcDatabase ();
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add ( ex );
			return null;
		}
	}

	public ColumnFillDialog(String mode ) {
		try {
			this.mode = mode;
			this.session = RefractionContext.getInstance ();
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget mainLayout = new LinearLayoutWidget ( LinearLayoutWidget.Direction.Vertical, 3, null);
			if ( mode.equalsIgnoreCase ( strings[4] ) ) {
				this.table = session.shotTable ();
			}
			if ( mode.equalsIgnoreCase ( strings[8] ) ) {
				this.table = session.receiverTable ();
			}
			LinearLayoutWidget topLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[22], 0);
			topLayout.addComponent ( columnCombo, 0 );
			columnCombo.setStringArray ( this.table.column_listOfNames () );

			firstColumnSingleValue = this.table.columnHasSingleValue ( strings[6] );
			secondColumnSingleValue = this.table.columnHasSingleValue ( strings[15] );

			GridLayoutWidget gridLayout = mainLayout.createGridLayoutWidget ( 3, strings[1], 0 );
			int gridIndex = 0;

			gridLayout.addSimple( gridIndex++, new JLabel ( strings[10] ), tableCombo );
			gridLayout.addSimple( gridIndex++, new JLabel ( strings[23] ), keyColumnCombo );

			if ( ! secondColumnSingleValue )
				gridLayout.addSimple( gridIndex++, new JLabel ( strings[24] ), secondKeyCombo );
			if ( ! firstColumnSingleValue ) {
				gridLayout.addSimple(gridIndex++, new JLabel(strings[13]), thirdKeyCombo);
				gridLayout.addSimple(gridIndex++, new JLabel(" "), toggleCheckBox);
				toggleCheckBox.addActionListener(this);
			}
			gridLayout.addSimple( gridIndex++, new JLabel ( strings[11] ), valueColumnCombo );

			tableCombo.listener ().addListener ( this );

			tableCombo.setStringArray( session.getJdbcDatabase ().getTableNames() );
			String currentTableName = tableCombo.getSelectedString ();
			session.getJdbcDatabase ().getColumnNames( currentTableName );

			LinearLayoutWidget secondLayout = new LinearLayoutWidget ( LinearLayoutWidget.Direction.Horizontal, 3, null );
			secondLayout.addStretch ( 10 );
			secondLayout.addComponent ( applyButton, 0 );
			secondLayout.addComponent ( cancelButton, 0 );
			secondLayout.addStretch ( 10 );

			applyButton.addActionListener ( this );
			cancelButton.addActionListener ( this );

			getContentPane().add(mainLayout, strings[2]);
			getContentPane().add(secondLayout, strings[20]);

			setModalityType(DEFAULT_MODALITY_TYPE);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			setSize(getSize().width + 200, getSize().height);
			setTitle(strings[19]);
			setLocationRelativeTo(null);
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add ( ex );
		}
	}

	public void showDialog() {
		try {
			try {
				tableCombo.setStringArray ( session.getJdbcDatabase ().getTableNames() );
				refreshColumnCombos ();
			}
			catch ( Exception ex ) {
				ExceptionMonitor.add ( ex );
			}
			setVisible(true);
			requestFocus ();
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add ( ex );
		}
	}

	protected void refreshColumnCombos() {
		try {
			String currentTableName = tableCombo.getSelectedString ();
			ArrayList<String> columnNameArray = session.getJdbcDatabase ().getColumnNames( currentTableName );

			valueColumnCombo.setStringArray ( columnNameArray );

			secondKeyCombo.setStringArray ( columnNameArray );

			keyColumnCombo.setStringArray ( columnNameArray );

			thirdKeyCombo.setStringArray ( columnNameArray );
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add ( ex );
		}
	}

	@Override
	public void handleGenericObjectListener(Object listenerSender, Object message) {
		try {
			if ( listenerSender == tableCombo ) {
				refreshColumnCombos ();
			}
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add ( ex );
		}
	}

	protected boolean fillNearestSingleKey() {
		try {
			String dataColumnName = columnCombo.getSelectedString ();
			String currentTableName = tableCombo.getSelectedString ();
			String keyColumnName = keyColumnCombo.getSelectedString ();
			String valueColumnName = valueColumnCombo.getSelectedString ();

			String sql = String.format ( strings[16], keyColumnName, valueColumnName, currentTableName );

			Table_Abstract donorTable = session.getJdbcDatabase ().queryTable( currentTableName, sql, Pecos.UNLIMITED_ROWS );

			int donorKeyColumnIndex = donorTable.column_indexOfColumn ( keyColumnName );
			int donorValueColumnIndex = donorTable.column_indexOfColumn ( valueColumnName );

			int targetKeyColumnIndex = table.column_indexOfColumn ( strings[17] );

			int columnIndex = table.column_indexOfColumn ( dataColumnName );

			for ( int i = 0; i < table.row_count (); i++ ) {
				double threshold = 0.5;
				boolean performFill = false;
				double value = 0;

				double targetKey = table.getDouble ( i, targetKeyColumnIndex );

				for ( int j = 0; j < donorTable.row_count (); j++ ) {
					double donorKey = donorTable.getDouble ( j, donorKeyColumnIndex );
					double diff = targetKey - donorKey;
					double absValue = Math.abs ( diff );
					if ( absValue < threshold ) {
						threshold = absValue;
						value = donorTable.getDouble ( j, donorValueColumnIndex );
						performFill = true;
					}
				}
				if ( performFill ) {
					table.putDouble ( i, columnIndex, value );
				}
			}
			session.getJdbcDatabase ().updateColumnValues( table, dataColumnName );
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add ( ex );
			return false;
		}
		return true;
	}

	protected boolean fillNearestWithThirdKey() {
		try {
			String dataColumnName = columnCombo.getSelectedString ();
			String currentTableName = tableCombo.getSelectedString ();
			String keyColumnName = keyColumnCombo.getSelectedString ();
			String thirdColumnName = thirdKeyCombo.getSelectedString ();
			String valueColumnName = valueColumnCombo.getSelectedString ();

			String sql = String.format ( strings[3], keyColumnName, thirdColumnName, valueColumnName, currentTableName );

			Table_Abstract donorTable = session.getJdbcDatabase ().queryTable( currentTableName, sql, Pecos.UNLIMITED_ROWS );

			int donorKeyColumnIndex = donorTable.column_indexOfColumn ( keyColumnName );
			int donorThirdColumnIndex = donorTable.column_indexOfColumn ( thirdColumnName );
			int donorValueColumnIndex = donorTable.column_indexOfColumn ( valueColumnName );

			int targetKeyColumnIndex = table.column_indexOfColumn ( strings[17] );

			int secondKeyColumnIndex = table.column_indexOfColumn ( strings[6] );

			int columnIndex = table.column_indexOfColumn ( dataColumnName );

			for ( int i = 0; i < table.row_count (); i++ ) {
				double threshold = 0.5;
				boolean performFill = false;
				double value = 0;

				double targetKey = table.getDouble ( i, targetKeyColumnIndex );
				double temp2 = table.getDouble ( i, secondKeyColumnIndex );

				for ( int j = 0; j < donorTable.row_count (); j++ ) {
					double donorKey = donorTable.getDouble ( j, donorKeyColumnIndex );
					double diff = targetKey - donorKey;
					double donorTemp = donorTable.getDouble ( j, donorThirdColumnIndex );
					double diff2 = temp2 - donorTemp;
					double sum = Math.abs ( diff2 ) + Math.abs ( diff );
					if ( sum < threshold ) {
						threshold = sum;
						value = donorTable.getDouble ( j, donorValueColumnIndex );
						performFill = true;
					}
				}
				if ( performFill ) {
					table.putDouble ( i, columnIndex, value );
				}
			}
			session.getJdbcDatabase ().updateColumnValues( table, dataColumnName );
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add ( ex );
			return false;
		}
		return true;
	}

	protected boolean fillNearestWithSecondKey() {
		try {
			String dataColumnName = columnCombo.getSelectedString ();
			String currentTableName = tableCombo.getSelectedString ();
			String keyColumnName = keyColumnCombo.getSelectedString ();
			String secondColumnName = secondKeyCombo.getSelectedString ();
			String valueColumnName = valueColumnCombo.getSelectedString ();

			String sql = String.format ( strings[7], keyColumnName, secondColumnName, valueColumnName, currentTableName );

			Table_Abstract donorTable = session.getJdbcDatabase ().queryTable( currentTableName, sql, Pecos.UNLIMITED_ROWS );

			int donorKeyColumnIndex = donorTable.column_indexOfColumn ( keyColumnName );
			int donorSecondColumnIndex = donorTable.column_indexOfColumn ( secondColumnName );
			int donorValueColumnIndex = donorTable.column_indexOfColumn ( valueColumnName );

			int targetKeyColumnIndex = table.column_indexOfColumn ( strings[17] );

			int secondKeyColumnIndex = table.column_indexOfColumn ( strings[15] );

			int columnIndex = table.column_indexOfColumn ( dataColumnName );

			for ( int i = 0; i < table.row_count (); i++ ) {
				double threshold = 0.5;
				boolean performFill = false;
				double value = 0;

				double targetKey = table.getDouble ( i, targetKeyColumnIndex );
				double temp2 = table.getDouble ( i, secondKeyColumnIndex );

				for ( int j = 0; j < donorTable.row_count (); j++ ) {
					double donorKey = donorTable.getDouble ( j, donorKeyColumnIndex );
					double diff = targetKey - donorKey;
					double donorTemp = donorTable.getDouble ( j, donorSecondColumnIndex );
					double diff2 = temp2 - donorTemp;
					double sum = Math.abs ( diff ) + Math.abs ( diff2 );
					if ( sum < threshold ) {
						threshold = sum;
						value = donorTable.getDouble ( j, donorValueColumnIndex );
						performFill = true;
					}
				}
				if ( performFill ) {
					table.putDouble ( i, columnIndex, value );
				}
			}
			session.getJdbcDatabase ().updateColumnValues( table, dataColumnName );
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add ( ex );
			return false;
		}
		return true;
	}

	protected boolean applySelection() {
		try {
			String selectedColumn = columnCombo.getSelectedString ();
			// Some target columns are rejected with a message
			boolean reservedColumn = selectedColumn.equalsIgnoreCase ( strings[21] )
					|| selectedColumn.equalsIgnoreCase ( strings[18] )
					|| selectedColumn.equalsIgnoreCase ( strings[9] )
					|| selectedColumn.equalsIgnoreCase ( strings[0] )
					|| selectedColumn.equalsIgnoreCase ( strings[12] );

			if ( reservedColumn == true ) {
				JOptionPane.showMessageDialog ( null, strings[5], " ", JOptionPane.ERROR_MESSAGE );
				return false;
			}

			boolean ignoreThirdKey = toggleCheckBox.isSelected () || firstColumnSingleValue;

			if ( ignoreThirdKey && secondColumnSingleValue ) {
				return fillNearestSingleKey();
			}
			if ( ! ignoreThirdKey && secondColumnSingleValue ) {
				return fillNearestWithThirdKey();
			}
			if ( ignoreThirdKey && ! secondColumnSingleValue ) {
				return fillNearestWithSecondKey();
			}
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add ( ex );
			return false;
		}
		return false;
	}


	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		try {
			if ( actionEvent.getSource () == applyButton ) {
				if ( ! applySelection () ) {
					return;
				}
				dispose ();
				return;
			}
			if ( actionEvent.getSource () == toggleCheckBox ) {
				thirdKeyCombo.setEnabled ( ! toggleCheckBox.isSelected () );
				return;
			}
			if ( actionEvent.getSource () == cancelButton ) {
				dispose ();
				return;
			}
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add ( ex );
		}
	}
}
