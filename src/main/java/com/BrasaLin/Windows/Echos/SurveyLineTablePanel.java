package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Echos.EchosNativeBridge;
import com.BrasaLin.Echos.XtLineInfo;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SurveyLineTablePanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
	protected Table_Abstract dataTable = new Table_Memory();
	protected TableModelAdapter tableModel;
	protected TableScrollPane tableView;
	protected int nameColumn;
	protected int descriptionColumn;
	protected int idColumn;
	XtParadigmSurvey survey = null;

	// --------------------------------------------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------------------------------------------
	public SurveyLineTablePanel() {
		super(Direction.Vertical, 3, null);

		try {
			tableView = new TableScrollPane();
			addComponent(tableView, 10);
			dataTable.setName(strings[3]);
			nameColumn = dataTable.column_append(strings[1], DataType.Text);
			descriptionColumn = dataTable.column_append(strings[2], DataType.Text);
			idColumn = dataTable.column_append(strings[4], DataType.Int);
			tableModel = new TableModelAdapter(dataTable);
			tableView.getTable().setModel(tableModel);
			tableView.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(200);
			tableView.getTable().setSelectionModel(new RowSelectionModel());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// --------------------------------------------------------------------------------------------------------
	// setSurvey
	// --------------------------------------------------------------------------------------------------------
	public void setSurvey(XtParadigmSurvey value) {
		try {
			int selectedId = getSelectedId();
			survey = value;
			fillTable();
			selectRowById(selectedId);
			int selectedRow = getSelectedRow();
			if (selectedRow < 0) tableView.getTable().setRowSelectionInterval(0, 0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// --------------------------------------------------------------------------------------------------------
	// getSurvey
	// --------------------------------------------------------------------------------------------------------
	public XtParadigmSurvey getSurvey() {
		return survey;
	}

	// --------------------------------------------------------------------------------------------------------
	// getSelectedRow
	// --------------------------------------------------------------------------------------------------------
	public int getSelectedRow() {
		int result = -1;

		try {
			result = tableView.getTable().getSelectedRow();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			result = -1;
		}

		return result;
	}

	// --------------------------------------------------------------------------------------------------------
	// getSelectedLineName
	// --------------------------------------------------------------------------------------------------------
	public String getSelectedLineName() {
		String result = "";
		try {
			int selectedRow = getSelectedRow();
			if (selectedRow >= 0) result = dataTable.getString(selectedRow, nameColumn);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return result;
	}

	// --------------------------------------------------------------------------------------------------------
	// getSelectedDescription
	// --------------------------------------------------------------------------------------------------------
	public String getSelectedDescription() {
		String result = "";
		try {
			int selectedRow = getSelectedRow();
			if (selectedRow >= 0) result = dataTable.getString(selectedRow, descriptionColumn);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return result;
	}

	// --------------------------------------------------------------------------------------------------------
	// getSelectedId
	// --------------------------------------------------------------------------------------------------------
	public int getSelectedId() {
		int result = -1;
		String id = "";

		try {
			int selectedRow = getSelectedRow();
			if (selectedRow >= 0) {
				id = dataTable.getString(selectedRow, idColumn);
				result = Integer.parseInt(id);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return result;
	}

	// --------------------------------------------------------------------------------------------------------
	// fillTable
	// --------------------------------------------------------------------------------------------------------
	protected void fillTable() {
		try {
			if (survey == null) return;
			if (EchosNativeBridge.environment == null) throw new Exception(strings[0]);
			while (dataTable.row_count() > 0) dataTable.row_delete(0);

			int count = survey.getLineCount();
			int nullCount = 0;
			int i = 0;

			while (true) {
				if (i < count) {
					XtLineInfo line = survey.getLine(i);
					if (line == null) nullCount++;
					String name = line.getName();
					String description = line.getDescription();
					int id = (int) line.getId();

					int index = dataTable.row_increment();
					dataTable.putString(index, nameColumn, name);
					dataTable.putString(index, descriptionColumn, description);
					dataTable.putString(index, idColumn, Integer.toString(id));
					tableModel.fireTableDataChanged();

					i++;
					continue;
				} else break;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {}

	public void handleGenericObjectListener(Object objObject, Object objData) {}

	// --------------------------------------------------------------------------------------------------------
	// selectRowById
	// --------------------------------------------------------------------------------------------------------
	public void selectRowById(int id) {
		int rowCount;
		int foundRowIndex = -1;

		try {
			rowCount = dataTable.row_count();
			//  Loop through the rows, looking for the target id.  If found, save the row index.

			for (int i = 0; i < rowCount; i++) {
				String str = dataTable.getString(i, idColumn);
				Integer tableId = Integer.parseInt(str);
				if (tableId == id) foundRowIndex = i;
			}

			//  If the target id was found, get the row index of the currently selected row.  If it is different than
			//  new selected row, then select it.

			if (foundRowIndex >= 0) {
				int oldSelectedRow = getSelectedRow();
				if (oldSelectedRow != foundRowIndex) tableView.getTable().setRowSelectionInterval(foundRowIndex, foundRowIndex);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] strings;

	// Decodes the encoded string table used by this panel.
	static {
		String[] stringArray = new String[5];
		java.util.Arrays.fill(stringArray, "");
		int stringIndex = 0;

		String key = "";
		int keyLength = "".length();
		char segmentLength = '"';
		int position = -1;
		decode:
		while (!key.isEmpty()) {
			int caseVal = 62;
			position++;
			String str = key.substring(position, position + segmentLength);
			int pass = -1;
			while (true) {
				char[] currentChars = str.toCharArray();
				for (int i = 0; i < currentChars.length; i++) {
					int mask;
					switch (i % 7) {
						case 0:
							mask = 72;
							break;
						case 1:
							mask = 119;
							break;
						case 2:
							mask = 14;
							break;
						case 3:
							mask = 91;
							break;
						case 4:
							mask = 28;
							break;
						case 5:
							mask = 5;
							break;
						default:
							mask = 69;
							break;
					}
					currentChars[i] = (char) (currentChars[i] ^ (caseVal ^ mask));
				}

				String intern = new String(currentChars).intern();
				if (pass == 0) {
					stringArray[stringIndex++] = intern;
					if ((position += segmentLength) < keyLength) {
						segmentLength = key.charAt(position);
					} else {
						break decode;
					}
				} else {
					stringArray[stringIndex++] = intern;
					if ((position += segmentLength) < keyLength) {
						segmentLength = key.charAt(position);
						continue decode;
					}
					key = "";
					keyLength = "".length();
					segmentLength = '\u0005';
					position = -1;
				}
				caseVal = 42;
				position++;
				str = key.substring(position, position + segmentLength);
				pass = 0;
			}
		}

		strings = stringArray;
	}
}
