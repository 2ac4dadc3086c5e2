/*
 * Adapts a Model to a JTable with seven fixed columns: a label, the SurveyType mode, four Boolean
 * flags and the ModelRow itself. Which flags are shown and which cells can be edited depend on
 * each row's mode: only Refracting rows expose their own fixed and floating values, and the other
 * modes report constants. The constructor registers this object as a listener on the Model.
 * onModelChanged forwards each change from that Model to the table listeners as three events, one
 * after another.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ModelTableModel implements TableModel, ModelListener {

	/**
	 * JTable registers here, and onModelChanged notifies the listeners in the order they were
	 * added.
	 */
	ArrayList<TableModelListener> listeners = new ArrayList<TableModelListener>();
	
	Model  source;

	private static final String[] columnNames;
	static {
		String[] decoded = new String[7]; java.util.Arrays.fill(decoded, "");
		int count = decodeBlock("", (char) 8, 19, decoded, 0);
		decodeBlock("", (char) 9, 45, decoded, count);
		columnNames = decoded;
		// lastColumnName is public and static, so other code may replace this heading;
		// getColumnName reads it on every call.
		lastColumnName = columnNames[1];
	}

	// A block holds length-prefixed segments; every character is masked by the key and its position
	private static int decodeBlock(String data, char firstLength, int key, String[] target, int count) {
		if (data.isEmpty()) return count;
		int[] masks = {31, 111, 83, 60, 28, 23, 8};
		int length = data.length();
		int segmentLength = firstLength;
		int offset = 0;
		while (true) {
			char[] chars = data.substring(offset, offset+segmentLength).toCharArray();
			for (int ix=0; ix<chars.length; ix++)
				chars[ix] = (char) (chars[ix] ^ (key ^ masks[ix % 7]));
			target[count++] = new String(chars).intern();
			offset += segmentLength;
			// As in the other decoders, each segment's length comes from the character after the
			// previous segment.
			if (offset >= length)
				return count;
			segmentLength = data.charAt(offset);
			offset++;
		}
	}

	public ModelTableModel(Model source) {
		this.source = source;
		this.source.addListener(this);
	}

	@Override
	public int getRowCount() {
		return source.getSize();
	}

	@Override
	public int getColumnCount() {
		// Must agree with getColumnName, getColumnClass and getValueAt, which each handle indices
		// 0 to 6.
		return 7;
	}

	@Override
	public String getColumnName(int columnIndex) {
		// Headings map out of order into columnNames (for example, column 3 shows columnNames[0]);
		// any index outside 0 to 6 gets an empty heading.
		if (columnIndex==0)
			return columnNames[2];

		if (columnIndex==1)
			return columnNames[3];

		if (columnIndex==2)
			return columnNames[5];

		if (columnIndex==3)
			return columnNames[0];

		if (columnIndex==4)
			return columnNames[4];

		if (columnIndex==5)
			return columnNames[6];

		if (columnIndex==6)
			return lastColumnName;

		return "";
	}

	public static String lastColumnName;

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// The Boolean class makes JTable draw check boxes for columns 2 to 5, and ModelRow lets an
		// editor or renderer be registered for column 6 by class.
		if (columnIndex==0)
			return String.class;

		if (columnIndex==1)
			return SurveyType.class;

		if (columnIndex==2)
			return Boolean.class;

		if (columnIndex==3)
			return Boolean.class;

		if (columnIndex==4)
			return Boolean.class;

		if (columnIndex==5)
			return Boolean.class;

		if (columnIndex==6)
			return ModelRow.class;

		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Mode (1) and the row column (6) are always editable, fixed (2) and floating (3) only on
		// Refracting rows, and columns 0, 4 and 5 never.
		if (columnIndex==1 || columnIndex==6)
			return true;

		if (columnIndex==2 || columnIndex==3) {
			ModelRow row = source.getRow(rowIndex);
			SurveyType mode = row.getMode();
			if (mode==SurveyType.Refracting)
				return true;
		}

		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ModelRow row = source.getElementAt(rowIndex);

		if (columnIndex==0)
			return row.getLabel();

		if (columnIndex==1)
			return row.getMode();

		// For modes other than Refracting, fixed is a constant: false for Base, true for Free and
		// UpholeSurvey. A mode that matches no branch falls through to the null at the end.
		if (columnIndex==2) {
			SurveyType mode = row.getMode();
			if (mode==SurveyType.Refracting)
				return row.getFixed();

			if (mode==SurveyType.Base)
				return false;

			if (mode==SurveyType.Free)
				return true;

			if (mode==SurveyType.UpholeSurvey)
				return true;
		}

		// Floating is true for every non-refracting mode listed; only a Refracting row reads its
		// own value.
		if (columnIndex==3) {
			SurveyType mode = row.getMode();
			if (mode==SurveyType.Refracting)
				return row.getFloating();

			if (mode==SurveyType.Base)
				return true;

			if (mode==SurveyType.Free)
				return true;

			if (mode==SurveyType.UpholeSurvey)
				return true;
		}

		// Column 4 is true exactly when the row is Refracting.
		if (columnIndex==4) {
			SurveyType mode = row.getMode();
			if (mode==SurveyType.Refracting)
				return true;

			return false;
		}

		if (columnIndex==5) {
			return row.isComplete();
		}

		if (columnIndex==6)
			return row;

		return null;
	}

	@Override
	public void setValueAt(Object newValue, int rowIndex, int columnIndex) {
		ModelRow row = source.getElementAt(rowIndex);

		if (columnIndex==1) {
			SurveyType mode = (SurveyType) newValue;
			// UpholeSurvey may be set only on the first row; on any later row the edit is ignored
			// and the mode stays as it was.
			if (rowIndex>0) {
				if (mode==SurveyType.UpholeSurvey)
					return;
			}
			row.setMode(mode);
		}

		// When the row before is also Refracting, fixed can only be cleared. For example, with
		// rows 0 and 1 both Refracting, ticking fixed on row 1 is ignored and unticking stores
		// false. The first row, or a row after one that is not Refracting, accepts either value.
		if (columnIndex==2) {
			SurveyType mode = row.getMode();
			if (mode==SurveyType.Refracting) {
				boolean isPrior = false;
				// The preceding row is found from the row's own getIndex, not from the table's
				// rowIndex.
				int ix = row.getIndex();
				int prior = ix-1;
				if (prior>=0) {
					Model  model  = row.getModel();
					ModelRow prow   = model.getRow(prior);

					SurveyType pmode = prow.getMode();
					if (pmode==SurveyType.Refracting)
						isPrior = true;
				}

				Boolean fixed = (Boolean) newValue;

				if (isPrior) {
					if (fixed==false) {
						row.setFixed(fixed);
					}
				}
				else {
					row.setFixed(fixed);
				}
			}
		}

		// Floating follows the same rule in the other direction: after a Refracting row it can
		// only be set to true, never cleared.
		if (columnIndex==3) {
			SurveyType mode = row.getMode();
			if (mode==SurveyType.Refracting) {

				boolean isPrior = false;
				int ix = row.getIndex();
				int prior = ix-1;
				if (prior>=0) {
					Model  model  = row.getModel();
					ModelRow prow   = model.getRow(prior);

					SurveyType pmode = prow.getMode();
					if (pmode==SurveyType.Refracting)
						isPrior = true;
				}

				Boolean floating = (Boolean) newValue;

				if (isPrior) {
					if (floating==true) {
						row.setFloating(floating);
					}
				}
				else {
					row.setFloating(floating);
				}
			}
		}

		if (columnIndex==4) {
			SurveyType mode = row.getMode();
			if (mode==SurveyType.Refracting) {
			}
		}

		if (columnIndex==5) {
			Boolean complete = (Boolean) newValue;
		}
	}

	@Override
	public void addTableModelListener(TableModelListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeTableModelListener(TableModelListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onModelChanged(Object source, String contentsChanged) {
		try {
			// Notifications from any other source are ignored.
			if (source==this.source) {

				// First event: the whole table changed.
				TableModelEvent event = new TableModelEvent(this);
				for (int ix=0; ix<listeners.size(); ix++) {
					try {
						TableModelListener listener = listeners.get(ix);
						listener.tableChanged(event);
					}
					catch (Exception ex) {
						throw ex;
					}
				}
				// Second event: one row update at index getSize().
				event = new TableModelEvent(this, this.source.getSize());
				for (int ix=0; ix<listeners.size(); ix++) {
					try {
						TableModelListener listener = listeners.get(ix);
						listener.tableChanged(event);
					}
					catch (Exception ex) {
						throw ex;
					}
				}				
				
				
				// Third event: an insert covering all columns; with 4 rows it covers rows 3 to 4.
				event = new TableModelEvent(this, this.source.getSize()-1, this.source.getSize(), -1, TableModelEvent.INSERT);
				for (int ix=0; ix<listeners.size(); ix++) {
					try {
						TableModelListener listener = listeners.get(ix);
						listener.tableChanged(event);
					}
					catch (Exception ex) {
						throw ex;
					}
				}
			}
		}
		catch (Exception ex) {
			// A listener that throws stops the rest of the notifications; the exception is logged
			// here and does not reach the Model.
			ExceptionMonitor.add(ex);
		}
	}
}
