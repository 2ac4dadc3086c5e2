package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.GeometryKind;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class SourceReceiverPane extends JSplitPane implements 
ActionListener, ListSelectionListener, ItemListener, 
Messenger.Listener, GenericObjectListener.Listener {
	protected boolean loadPending = false;
	protected boolean groupsPending = false;
	protected ArrayList<String> columnNames = null;
	protected GeometryKind refraction;
	protected JdbcDatabase2 database;
	protected Table_Abstract currentTable;
	protected String tableKind;
	protected String ensembleColumn;
	protected TableScrollPane upperTableView = new TableScrollPane();
	protected TableScrollPane lowerTableView = new TableScrollPane();
	protected TableScrollPane ensembleView = new TableScrollPane();
	protected ComboStringListWrapper primaryCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper secondaryCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper tertiaryCombo = new ComboStringListWrapper();
	protected JButton loadButton;
	protected JButton reloadButton;
	
	protected HashMap_Integers<RowGroup> groupsByKey = new HashMap_Integers<RowGroup>();
	protected GroupTableModel groupModel = new GroupTableModel();
	protected RowTableModel rowModel = null;
	
	private static final String[] STRINGS;
	
	// decodes the string table
	static {
		String[] decoded = new String[17];
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u0007';
		int position = -1;
		if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
		outer: while (true) {
			int key = 90;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int phase = -1;
			while (true) {
				int currentPhase = phase;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int chunkKey = key;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (currentPhase) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\t';
								position = -1;
								break;
						}
						key = 66;
						position++;
						chunk = source.substring(position, position + chunkLength);
						phase = 0;
						break;
					}
					char current = chars[index];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 64;
							break;
						case 1:
							mask = 28;
							break;
						case 2:
							mask = 68;
							break;
						case 3:
							mask = 80;
							break;
						case 4:
							mask = 57;
							break;
						case 5:
							mask = 36;
							break;
						default:
							mask = 42;
							break;
					}
					chars[index] = (char) (current ^ (chunkKey ^ mask));
					index++;
				}
			}
		}
	}
	
	public SourceReceiverPane(JdbcDatabase2 database, String primaryKind, GeometryKind geometry) {
		super(JSplitPane.VERTICAL_SPLIT);
		try  {
			this.database = database;
			this.refraction = geometry;
			this.tableKind =  primaryKind;
			ensembleColumn = tableKind + STRINGS[6];
			
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			
			LinearLayoutWidget vert = LinearLayoutWidget.vert(0, null);
			
			// upper left
			GridLayoutWidget grid = vert.createGridLayoutWidget(0, 0);
			grid.addSimple(0, new JLabel(STRINGS[16]), primaryCombo);
			grid.addSimple(1, new JLabel(STRINGS[11]), secondaryCombo);
			grid.addSimple(2, new JLabel(STRINGS[12]), tertiaryCombo);
			reloadButton = vert.createButton(STRINGS[5], this, 0);
			loadButton = vert.createButton(STRINGS[2], this, 0);
			vert.addStretch(10);
			split.setLeftComponent(vert);
			
			// upper right
			LinearLayoutWidget horz = LinearLayoutWidget.horz(0, null);
			horz.addComponent(upperTableView, 4);
			horz.addComponent(lowerTableView, 6);
			split.setRightComponent(horz);
			
			// top
			this.setTopComponent(split);
			
			// bottom
			this.setBottomComponent(ensembleView);
			
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			
			upperTableView.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			upperTableView.getTable().getSelectionModel().addListSelectionListener(this);
			lowerTableView.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			lowerTableView.getTable().getSelectionModel().addListSelectionListener(this);
			
			reloadColumnLists();
		} catch (Exception ex) { 
			ExceptionMonitor.add(ex); 
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data) {
	}


	@Override
	public void handleMessenger(com.SoldeBex.Shared.Messenger.Message message, Object sender, Object data) {
		try {
			if (message == Messenger.Message.ProjectVersionChanged || message == Messenger.Message.ColumnsModified) {
				reloadColumnLists();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void showGroupRows(int index) {
		try {
			lowerTableView.getTable().setModel(new DefaultTableModel());
			if (index < 0 || index >= this.groupModel.groups.size()) { return; }
			rowModel = new RowTableModel();
			rowModel.rowIndices = this.groupModel.groups.get(index).rows;
			rowModel.table = currentTable;
			lowerTableView.getTable().setModel(rowModel);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void reloadTables() {
		try {
			// clear views 
			groupsByKey.clear();
			groupModel = new GroupTableModel();
			upperTableView.getTable().setModel(new DefaultTableModel());
			lowerTableView.getTable().setModel(new DefaultTableModel());

			// get context information for grouping
			Table_Abstract ctxTable = null;
			String ctxColumnName = "";
			if (tableKind.equalsIgnoreCase(STRINGS[1])) {
				ctxColumnName = STRINGS[7];
				ctxTable = RefractionContext.getInstance().shotTable();
			}
			if (tableKind.equalsIgnoreCase(STRINGS[13])) {
				ctxColumnName = STRINGS[3];
				ctxTable = RefractionContext.getInstance().receiverTable();
			}
			
			// check context information validity
			boolean ctxInfo;
			try { ctxInfo = database == RefractionContext.getInstance().getJdbcDatabase() && ctxTable != null; } catch (Exception ex)  { throw ex; }
			if (ctxInfo) try {
				database.addColumn(tableKind, STRINGS[15], com.SoldeBex.Data.DataType.Int);
				database.executeUpdate(STRINGS[0] + tableKind + STRINGS[9]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// open the custom table
			currentTable = database.queryTable(tableKind, STRINGS[10] + tableKind, Pecos.UNLIMITED_ROWS);
			

			// column indices
			int c1 = -9999;
			int c2 = -9999;
			int c3 = -9999;
			int ce = -9999;
			
			// ensemble column
			try { if (ctxInfo && currentTable.column_exists(STRINGS[4])) {
				ce = currentTable.column_indexOfColumn(STRINGS[4]);
			}} catch (Exception ex) { throw ex; }

			// first column
			String name = primaryCombo.getSelectedString();
			c1 = currentTable.column_indexOfColumn(name);
			groupModel.firstColumnName = name;
			
			// second column
			if (secondaryCombo.getSelectedIndex() >= 1) {
				name = secondaryCombo.getSelectedString();
				c2 = currentTable.column_indexOfColumn(name);
				groupModel.secondColumnName = name;
				
				// third column
				if (tertiaryCombo.getSelectedIndex() >= 1) {
					name = tertiaryCombo.getSelectedString();
					c3 = currentTable.column_indexOfColumn(name);
					groupModel.thirdColumnName = name;
				}
			}

			// group rows based on column values
			for (int r=0; r<currentTable.row_count(); r++) {
				int v1 = 0;
				int v2 = 0;
				int v3 = 0;
				
				// values
				v1 = currentTable.getInt(r, c1);
				if (c2 >= 0) {
					v2 = currentTable.getInt(r, c2);
				}
				
				if (c3 >= 0) {
					v3 = currentTable.getInt(r, c3);
				}
				
				// clear the ens column
				try { if (ce >= 0) {
					currentTable.putInt(r, ce, 0);
				}} catch (Exception ex) { throw ex; }
				
				// is this a unique group?
				boolean grouped;
				try { grouped = groupsByKey.containsKey(v1, v2, v3); } catch (Exception ex) { throw ex; }
				if (grouped) {
					
					// set the ensemble column...
					try { if (ce >= 0) {
						currentTable.putInt(r, ce, 1);
					}} catch (Exception ex) { throw ex; }
					
					// add this row index to the group
					RowGroup group = (RowGroup) groupsByKey.get(v1, v2, v3);
					
					// create model entry?
					try { if (group.rows.size() == 1) {
						groupModel.groups.add(group);
					}} catch (Exception ex) { throw ex; }
						
					group.addRow(r);
				} else {
					// this is a unique group...
					RowGroup group = new RowGroup(v1, v2, v3, r);
					
					groupsByKey.put(group, v1, v2, v3);
				}
			}
			
			// save ensembles
			if (ce >= 0) try {
				database.updateColumnValues(currentTable, STRINGS[4]);
				RefractionContext.getInstance().refresh();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// populate table
			try { if (groupModel.groups.size() >= 1) {
				// sort by key
				Collections.sort(groupModel.groups, new RowGroup_Comparator());

				// associate group model with group table
				upperTableView.getTable().setModel(groupModel);
			}} catch (Exception ex) { throw ex; }
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void reloadColumnLists() {
		try {
			loadPending = false;
			groupsPending = false;
			columnNames = database.getColumnNames(tableKind);
			primaryCombo.setStringArray(columnNames);
			columnNames.set(0, STRINGS[14]);
			secondaryCombo.setStringArray(columnNames);
			tertiaryCombo.setStringArray(columnNames);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// INTERFACE ListSelectionListener ////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void valueChanged(ListSelectionEvent event) {
		int row;
		try {
			if (event.getSource() == upperTableView.getTable().getSelectionModel()) {
				if (currentTable == null) {
					return;
				}
				row = upperTableView.getTable().getSelectedRow();
				showGroupRows(row);
			}
			if (event.getSource() == lowerTableView.getTable().getSelectionModel()) {
				if (currentTable == null) {
					return;
				}
				row = lowerTableView.getTable().getSelectedRow();
				// selection cleared, e.g. when the row model is replaced
				if (row < 0) {
					return;
				}
				row = rowModel.rowIndices.get(row);
				int col  = currentTable.column_indexOfColumn(ensembleColumn);
				int ensno = currentTable.getInt(row, col);
				
				Ensemble ensemble = new Ensemble();
				RefractionContext.getInstance().getTraceTableWrapper().populateEnsemble(ensemble, ensembleColumn, ensno, ensno);
				Table_Abstract table = Tools_Ensemble.createPopulatedTable(ensemble, STRINGS[8]);
				ensembleView.getTable().setModel(new TableModelAdapter(table));
			}
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// INTERFACE ItemListener /////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public void itemStateChanged(ItemEvent event) { }
	
	////////////////////////////////////////////////////////////////////////////////
	// INTERFACE ActionListener ///////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			RefractionContext context = RefractionContext.getInstance();
			if (event.getSource() == loadButton) {
				this.reloadTables();
			} else if (event.getSource() == reloadButton) {
				reloadColumnLists();
			}
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected class RowGroup {
		public int key1, key2, key3;
		public ArrayList<Integer> rows = new ArrayList<Integer>();
		
		public RowGroup(int t1, int t2, int t3, int rowIndex) {
			this.key1 = t1;
			this.key2 = t2;
			this.key3 = t3;
			rows.add(rowIndex);
		}
		
		public void addRow(int rowIndex) {
			rows.add(rowIndex);
		}
	}  
	
	static public class RowGroup_Comparator implements Comparator<RowGroup> {
		@Override
		public int compare(RowGroup g1, RowGroup g2) {
			try {
				if (g1.key1 < g2.key1) {
					return -1;
				} else if (g1.key1 > g2.key1) {
					return 1;
				} else { // key 1 is the same
					if (g1.key2 < g2.key2) {
						return -1;
					} else if (g1.key2 > g2.key2) { 
						return 1;
					} else { // key 2 is the same
						if (g1.key3 < g2.key3) {
							return -1;
						} else if (g1.key3 > g2.key3) {
							return 1;
						} else {
							return 0;
						}
					}
				}
			} catch (Exception ex) { ExceptionMonitor.add(ex); }
			return 0;
		}
	}
	
	protected class GroupTableModel extends AbstractTableModel {
		private static final String[] GROUP_STRINGS;
		
		// decodes the string table
		static {
			String[] decoded = new String[7];
			int count = 0;
			String source = "";
			int sourceLength = ""
					.length();
			char chunkLength = '\u0005';
			int position = -1;
			if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); GROUP_STRINGS = decoded; } else
			outer: while (true) {
				int key = 117;
				position++;
				String chunk = source.substring(position, position + chunkLength);
				int phase = -1;
				while (true) {
					int currentPhase = phase;
					char[] chars = chunk.toCharArray();
					int charCount = chars.length;
					int chunkKey = key;
					int index = 0;
					while (true) {
						if (charCount <= index) {
							String value = new String(chars).intern();
							switch (currentPhase) {
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < sourceLength) {
										chunkLength = source.charAt(position);
										break;
									}
									GROUP_STRINGS = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < sourceLength) {
										chunkLength = source.charAt(position);
										continue outer;
									}
									source = "";
									sourceLength = "".length();
									chunkLength = '\b';
									position = -1;
									break;
							}
							key = 3;
							position++;
							chunk = source.substring(position, position + chunkLength);
							phase = 0;
							break;
						}
						char current = chars[index];
						int mask;
						switch (index % 7) {
							case 0:
								mask = 12;
								break;
							case 1:
								mask = 117;
								break;
							case 2:
								mask = 57;
								break;
							case 3:
								mask = 120;
								break;
							case 4:
								mask = 124;
								break;
							case 5:
								mask = 31;
								break;
							default:
								mask = 32;
								break;
						}
						chars[index] = (char) (current ^ (chunkKey ^ mask));
						index++;
					}
				}
			}
		}
		
		public String firstColumnName = "";
		public String secondColumnName = GROUP_STRINGS[2];
		public String thirdColumnName = GROUP_STRINGS[5];
		public ArrayList<RowGroup> groups = new ArrayList<RowGroup>();
		
		public boolean accepts(String columnName) {
			return true;
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		@Override
		public String getColumnName(int column) {
			try {
				if (column == 0) {
					return this.firstColumnName;
				} else if (column == 1) {
					return secondColumnName;
				} else if (column == 2) {
					return thirdColumnName;
				} else if (column == 3) {
					return GROUP_STRINGS[1];
				} else {
					return GROUP_STRINGS[4];
				}
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
			return GROUP_STRINGS[3];
		}

		@Override
		public int getRowCount() {
			if (groups == null) {
				return 0;
			} else {
				return groups.size();
			}
		}

		@Override
		public int getColumnCount() {
			return 4;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			try {
				if (columnIndex == 0) {
					return Integer.toString(groups.get(rowIndex).key1);
				} else if (columnIndex == 1) {
					return Integer.toString(groups.get(rowIndex).key2);
				} else if (columnIndex == 2) {
					return Integer.toString(groups.get(rowIndex).key3);
				} else if (columnIndex == 3) {
					return Integer.toString(groups.get(rowIndex).rows.size());
				} else {
					return GROUP_STRINGS[0];
				}
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
			return GROUP_STRINGS[6];
		}
	}
	
	protected class RowTableModel extends AbstractTableModel {
		private static final String[] ROW_STRINGS;
		
		// decodes the string table
		static {
			String[] decoded = new String[2];
			int count = 0;
			String source = "";
			int sourceLength = "".length();
			char chunkLength = '\u0005';
			int position = -1;
			if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); ROW_STRINGS = decoded; } else
			outer: while (true) {
				position++;
				char[] chars = source.substring(position, position + chunkLength).toCharArray();
				int charCount = chars.length;
				int key = 42;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						decoded[count++] = value;
						if ((position += chunkLength) < sourceLength) {
							chunkLength = source.charAt(position);
							break;
						}
						ROW_STRINGS = decoded;
						break outer;
					}
					char current = chars[index];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 49;
							break;
						case 1:
							mask = 34;
							break;
						case 2:
							mask = 88;
							break;
						case 3:
							mask = 56;
							break;
						case 4:
							mask = 6;
							break;
						case 5:
							mask = 24;
							break;
						default:
							mask = 122;
							break;
					}
					chars[index] = (char) (current ^ (key ^ mask));
					index++;
				}
			}
		}
		
		public Table_Abstract table;
		public ArrayList<Integer> rowIndices;

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
	    	return false;
	    }

		@Override
		public String getColumnName(int column) {
			try {
				return table.column_name(column);
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
			return ROW_STRINGS[0];
		}

		@Override
		public int getRowCount() {
			try {
				return rowIndices.size();
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
			return 0;
		}

		@Override
		public int getColumnCount() {
			try {
				return table.column_count();
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
			return 0;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			try {
				int i = rowIndices.get(rowIndex);
				return table.getString(i, columnIndex);
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
			return ROW_STRINGS[1];
		}
	}
}
