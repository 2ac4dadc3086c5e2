/*
 * Builds a panel with a query field and a button above a status label and a result table. Pressing
 * Enter in the field or clicking the button passes the field's text to runQuery. runQuery asks the
 * database for the result of that SQL against the trimmed source name, with no row limit, and puts
 * the result into the table view. The status label then shows the row count, or the exception's
 * message when the query fails.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.GeometryKind;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A query on a database: the SQL typed in is run and its result rows shown, or its error message.
 */
public class JdbcQueryPanel extends LinearLayoutWidget implements ActionListener
{
	protected JdbcDatabase2 database;
	protected String sourceName;
	protected GeometryKind mode;
	protected JTextField queryField = new JTextField("");
	protected JButton runButton;
	protected JLabel statusLabel = new JLabel(" ");
	protected TableScrollPane resultView = new TableScrollPane();

	public JdbcQueryPanel(JdbcDatabase2 database, String sourceName, GeometryKind mode)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.database = database;
			this.sourceName = sourceName;
			this.mode = mode;
			LinearLayoutWidget row = createHorizontal(3, null, 0);
			row.addComponent(queryField, 10);
			runButton = row.createButton("SQL", this, 0);
			// A text field fires its action on Enter, so typing a query and pressing Enter runs it
			// just as the button does.
			queryField.addActionListener(this);
			addComponent(statusLabel, 0);
			addComponent(resultView, 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Runs the query and shows its rows; false, with the error shown, when it fails. */
	public boolean runQuery(String sql)
	{
		try
		{
			// sourceName is trimmed on every call, and Pecos.UNLIMITED_ROWS asks for all rows.
			Table_Abstract result = database.queryTable(sourceName.trim(), sql, Pecos.UNLIMITED_ROWS);
			resultView.getTable().setModel(new TableModelAdapter(result));
			statusLabel.setText(String.valueOf(result.row_count()));
			return true;
		}
		catch (Exception e)
		{
			// String.valueOf shows "null" for an exception without a message; the previous result
			// stays in the table.
			statusLabel.setText(String.valueOf(e.getMessage()));
			return false;
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == runButton || event.getSource() == queryField) runQuery(queryField.getText());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
