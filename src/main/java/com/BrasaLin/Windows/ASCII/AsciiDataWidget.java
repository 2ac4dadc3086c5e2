package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ToolButtonType;
import com.BrasaLin.Tools.ToolIcons;
import com.BrasaLin.Windows.Shared.FilePickerPanel;
import com.BrasaLin.Windows.Shared.PopupMenuButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;

public class AsciiDataWidget implements GenericObjectListener.Listener,
		ActionListener, TextViewer.Listener, AdjustmentListener,
		PopupMenuButton.PopupSelectionListener, ListSelectionListener
{
	private static final String[] STRINGS;

	// Decodes the UI strings (XOR with a rotating key) at class load.
	static
	{
		String[] decoded = new String[28];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '6';
		int pos = -1;
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
		outer: while (true)
		{
			int xorBase = 8;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int nextStage = -1;
			while (true)
			{
				int stage = nextStage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int idx = 0;
				while (true)
				{
					if (charCount <= idx)
					{
						String value = new String(chars).intern();
						switch (stage)
						{
						case 0:
							decoded[count++] = value;
							if ((pos += chunkLength) < dataLength)
							{
								chunkLength = data.charAt(pos);
								break;
							}
							STRINGS = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((pos += chunkLength) < dataLength)
							{
								chunkLength = data.charAt(pos);
								continue outer;
							}
							data = "";
							dataLength = "".length();
							chunkLength = '\u000e';
							pos = -1;
							break;
						}
						xorBase = 21;
						pos++;
						chunk = data.substring(pos, pos + chunkLength);
						nextStage = 0;
						break;
					}
					char current = chars[idx];
					int key;
					switch (idx % 7)
					{
					case 0:
						key = 99;
						break;
					case 1:
						key = 53;
						break;
					case 2:
						key = 22;
						break;
					case 3:
						key = 75;
						break;
					case 4:
						key = 114;
						break;
					case 5:
						key = 7;
						break;
					default:
						key = 71;
						break;
					}
					chars[idx] = (char) (current ^ (xorBase ^ key));
					idx++;
				}
			}
		}
	}

	protected JTable table = new JTable();
	protected AsciiFormat tableModel = new AsciiFormat();
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	protected LinearLayoutWidget topPanel, mainPanel;
	protected JTextField fileField = new JTextField();
	protected JButton openButton, saveButton, saveAsButton, newButton;
	protected JButton saveTableButton, addButton, deleteButton, deleteAllButton;
	protected PopupMenuButton filterBar;
	protected String firstCommand = STRINGS[14], secondCommand = STRINGS[18],
		thirdCommand = STRINGS[5], fourthCommand = STRINGS[1];
	protected JComboBox<String> typeCombo = new JComboBox<String>();
	protected FilePickerPanel queryField;
	protected JTextField numberField = new JTextField("");
	protected boolean showNumberField = true;
	protected JLabel statusLabel = new JLabel(STRINGS[16], JLabel.CENTER);
	protected JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
	protected boolean updatingScroll = true;
	protected TextViewer pager;
	protected LinearLayoutWidget fileArea;
	boolean suppressSelection = false;
	// True while this widget is moving the TextViewer's scroll offset
	// (from
	// a scroll-bar event), so the pager's paint-notification listener can
	// tell a scroll-bar-driven paint from some other kind of repaint.
	protected boolean skipPagerEvent = false;
	// Multiplier converting between scroll-bar values and TextViewer
	// line offsets.
	protected double scrollScale = 0.001;

	/**
	 * @return the tableModel
	 */
	public AsciiFormat getTableModel()
	{
		return tableModel;
	}

	/**
	 * @return the broadcaster
	 */
	public GenericObjectListener getBroadcaster()
	{
		return broadcaster;
	}

	/**
	 * @return the topPanel
	 */
	public LinearLayoutWidget getTopPanel()
	{
		return topPanel;
	}

	/**
	 * @return the mainPanel
	 */
	public LinearLayoutWidget getMainPanel()
	{
		return mainPanel;
	}

	public String getFileName()
	{
		return fileField.getText();
	}

	public void loadFile(String fileName)
	{
		try
		{
			fileField.setText(fileName);
			tableModel.load(fileName);
			tableModel.fireTableDataChanged();
			pager.refresh();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void setControlsEnabled(boolean flag)
	{
		try
		{
			openButton.setVisible(flag);
			saveAsButton.setVisible(flag);
			newButton.setVisible(flag);
			fileField.setEnabled(flag);
			saveTableButton.setVisible(!flag);
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void setFileAreaHidden(boolean flag)
	{
		try
		{
			fileArea.setVisible(!flag);
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public FilePickerPanel getQueryField()
	{
		return queryField;
	}

	public String getQuery()
	{
		return queryField.getPath();
	}

	public void setQuery(String fileName)
	{
		try
		{
			queryField.setPath(fileName);
			updateStatus();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public int getNumber()
	{
		return Tools_Widget.extractInteger(numberField, 1, 1, 10000000);
	}

	public void setNumber(int n)
	{
		numberField.setText(Integer.toString(n));
	}

	/**
	 * @return the pager
	 */
	public TextViewer getPager()
	{
		return pager;
	}

	public AsciiDataWidget(boolean zshowNumberField, boolean typed, AsciiFormat model)
	{
		try
		{
			if (model != null)
			{
				tableModel = model;
			}
			tableModel.typed = typed;
			showNumberField = zshowNumberField;
			buildMainPanel();
			buildTopPanel();
			tableModel.getBroadcaster().addListener(this);
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent buildFileArea(LinearLayoutWidget p0)
	{
		try
		{
			fileArea = p0.createLinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 0,
					STRINGS[11], 0);
			fileField = fileArea.createTextField("", null, 0);
			fileField.setEditable(false);
			Tools_FontChanger.changeSizeOfFont(fileField, -2);

			LinearLayoutWidget p1 = fileArea.createLinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			openButton = ToolIcons.addButtonToLayout(p1,
					ToolButtonType.FileOpen, STRINGS[8], this);
			saveButton = ToolIcons.addButtonToLayout(p1,
					ToolButtonType.FileSave, STRINGS[12],
					this);
			saveAsButton = ToolIcons.addButtonToLayout(p1,
					ToolButtonType.FileSaveAs, STRINGS[23],
					this);
			newButton = ToolIcons.addButtonToLayout(p1, ToolButtonType.FileNew,
					STRINGS[15], this);
			p1.addStretch(10);

			return fileArea;
		} catch (Exception ee)
		{
			ExceptionMonitor.add(ee);
			return null;
		}
	}

	protected void buildMainPanel()
	{
		try
		{
			mainPanel = LinearLayoutWidget.vert(3, null);

			buildFileArea(mainPanel);

			LinearLayoutWidget p0 = mainPanel.createHorizontal(0, null, 0);
			addButton = ToolIcons.addButtonToLayout(p0, ToolButtonType.Add,
					STRINGS[2], this);
			deleteButton = ToolIcons.addButtonToLayout(p0,
					ToolButtonType.Delete, STRINGS[17], this);
			deleteAllButton = ToolIcons.addButtonToLayout(p0,
					ToolButtonType.DeleteAll, STRINGS[20],
					this);
			p0.addStretch(10);

			saveTableButton = ToolIcons.addButtonToLayout(p0,
					ToolButtonType.FileSave, STRINGS[27],
					this);
			saveTableButton.setVisible(false);

			filterBar = new PopupMenuButton(null, STRINGS[10],
					this);
			p0.addComponent(filterBar, 0);
			filterBar.addItem(firstCommand);
			filterBar.addItem(secondCommand);
			filterBar.addItem(thirdCommand);
			filterBar.addItem(fourthCommand);

			table.setModel(tableModel);
			table.setGridColor(Color.LIGHT_GRAY);
			table.setShowGrid(true);
			int height = table.getRowHeight();
			height = Math.max(height, 12);
			table.setRowHeight(height + 6);

			if (tableModel.typed)
			{
				typeCombo.addItem(DataType.Int.Description);
				typeCombo.addItem(DataType.Double.Description);
				typeCombo.addItem(DataType.Text.Description);
				TableColumn col = table.getColumnModel().getColumn(1);
				col.setCellEditor(new DefaultCellEditor(typeCombo));
			}

			mainPanel.addComponent(new JScrollPane(table), 10);

			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().addListSelectionListener(this);
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void select(PopupMenuButton p0, String option)
	{
		try
		{
			if (p0 == filterBar)
			{
				if (option.equalsIgnoreCase(firstCommand))
				{
					tableModel.runFirstCommand();
					tableModel.fireTableDataChanged();
					this.commitChanges(false);
					return;
				}
				if (option.equalsIgnoreCase(secondCommand))
				{
					tableModel.runSecondCommand();
					tableModel.fireTableDataChanged();
					this.commitChanges(false);
					return;
				}
				if (option.equalsIgnoreCase(thirdCommand))
				{
					tableModel.runThirdCommand();
					tableModel.fireTableDataChanged();
					this.commitChanges(false);
					return;
				}
				if (option.equalsIgnoreCase(fourthCommand))
				{
					tableModel.runFourthCommand();
					tableModel.fireTableDataChanged();
					this.commitChanges(false);
					return;
				}
			}
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void buildTopPanel()
	{
		try
		{
			topPanel = LinearLayoutWidget.vert(0, null);
			queryField = new FilePickerPanel(false, false, 0,
					STRINGS[19], this);
			topPanel.addComponent(queryField, 0);

			LinearLayoutWidget p0 = topPanel.createHorizontal(0, null, 0);
			if (showNumberField)
			{
				p0.addComponent(
						new JLabel(STRINGS[25]), 0);
				p0.addComponent(numberField, 1);
			}
			p0.addComponent(statusLabel, 10);

			p0 = topPanel.createHorizontal(3, null, 10);
			pager = new TextViewer(this, tableModel);
			p0.addComponent(pager, 10);
			p0.addComponent(scrollBar, 0);
			scrollBar.addAdjustmentListener(this);
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void applyFileName()
	{
		try
		{
			String fn = fileField.getText();
			if (fn.isEmpty())
			{
				return;
			}
			tableModel.setFileName(fn);

			pager.refresh();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			if (e.getValueIsAdjusting())
			{
				return;
			}

			if (e.getSource() != table.getSelectionModel())
			{
				return;
			}

			if (suppressSelection)
			{
				return;
			}

			if (tableModel.getRowCount() < 1)
			{
				tableModel.selectedRow = -1;
				pager.refresh();
			}

			int r0 = table.getSelectedRow();

			if (r0 >= 0 && r0 < tableModel.getRowCount())
			{
				tableModel.selectedRow = r0;
				pager.refresh();
				return;
			} else
			{
				tableModel.selectedRow = -1;
				pager.refresh();
				return;
			}
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == addButton)
			{
				tableModel.addRow();
				tableModel.fireTableDataChanged();
				this.commitChanges(false);
				return;
			}
			if (e.getSource() == deleteButton)
			{
				tableModel.deleteRow(table.getSelectedRow());
				tableModel.fireTableDataChanged();
				this.commitChanges(false);
				return;
			}
			if (e.getSource() == deleteAllButton)
			{
				int n = JOptionPane.showConfirmDialog(
						null, STRINGS[9],
						STRINGS[26], JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE, null);
				if (n != 0)
				{
					return;
				}
				tableModel.deleteAllRows();
				tableModel.fireTableDataChanged();
				this.commitChanges(false);
				return;
			}
			if (e.getSource() == saveTableButton
					|| e.getSource() == saveButton)
			{
				String fn = fileField.getText();
				if (fn.isEmpty())
				{
					fn = Tools_Chooser.getSaveFileName(
							STRINGS[4]);
					if (fn == null)
					{
						return;
					}
					fn = Tools_Strings.confirmSuffix(fn,
							STRINGS[24]);
					fileField.setText(fn);
					tableModel.fireTableDataChanged();
					this.commitChanges(true);
				}
				this.applyFileName();
				return;
			}
			if (e.getSource() == saveAsButton)
			{
				String fn = Tools_Chooser.getSaveFileName(
						STRINGS[24]);
				if (fn == null)
				{
					return;
				}
				fn = Tools_Strings.confirmSuffix(fn,
						STRINGS[24]);
				fileField.setText(fn);
				tableModel.fireTableDataChanged();
				this.commitChanges(true);
				return;
			}
			if (e.getSource() == newButton)
			{
				String fn = Tools_Chooser.getSaveFileName(
						STRINGS[24]);
				if (fn == null)
				{
					return;
				}
				fn = Tools_Strings.confirmSuffix(fn,
						STRINGS[24]);
				tableModel.deleteAllRows();
				tableModel.fireTableDataChanged();
				fileField.setText(fn);
				this.commitChanges(true);
				return;
			}
			if (e.getSource() == openButton)
			{
				FileNameExtensionFilter filter = new FileNameExtensionFilter(
						STRINGS[7],
						STRINGS[24]);
				String fn = Tools_Chooser.getFileName(
						STRINGS[13], filter);
				if (fn == null)
				{
					return;
				}
				fileField.setText(fn);
				tableModel.load(fn);
				tableModel.fireTableDataChanged();
				this.commitChanges(false);

				return;
			}
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void onRangeSelected(TextViewer p0, int startLine, int endLine)
	{
		try
		{
			if (table.getSelectedRow() < 0
					|| table.getSelectedRow() >= tableModel.getRowCount())
			{
				JOptionPane.showMessageDialog(
						null, STRINGS[22],
						STRINGS[3], JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (tableModel.selectedRow != table.getSelectedRow())
			{
				System.out.println(STRINGS[0]);
			}

			tableModel.setRange(table.getSelectedRow(), startLine, endLine);
			suppressSelection = true;
			tableModel.fireTableDataChanged();
			table.getSelectionModel().setSelectionInterval(
					tableModel.selectedRow, tableModel.selectedRow);
			suppressSelection = false;

			this.commitChanges(false);
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		try
		{
			if (updatingScroll)
			{
				return;
			}
			if (!scrollBar.isEnabled())
			{
				return;
			}
			int newOffset = (int) (scrollBar.getValue() / scrollScale);
			skipPagerEvent = true;
			newOffset = Math.max(newOffset, 0);
			pager.setScrollOffset(newOffset);
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Updates JScrollBar params, so it knows how much of the total
	 * it is displaying.
	 */
	public void updateScrollBar()
	{
		try
		{
			updatingScroll = true;
			int total = pager.getLines().size();
			int visible = this.pager.visibleLines;
			if (total <= pager.visibleLines)
			{
				scrollBar.setEnabled(false);
				scrollBar.setValues(0, 10000, 0, 10000);
				return;
			}

			double sh = 100000.0 * visible / total;
			this.scrollScale = (100000.0 - sh) / (total - visible);
			double pp = this.scrollScale * pager.getScrollOffset();
			scrollBar.setValues((int) pp, (int) sh, 0, 100000);
			scrollBar.setEnabled(true);
			updatingScroll = false;
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void onLineClicked(TextViewer p0, int lineNumber)
	{
		try
		{
			lineNumber = Math.max(lineNumber, 1);
			numberField.setText(Integer.toString(lineNumber));
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void onPainted(TextViewer p0)
	{
		try
		{
			if (skipPagerEvent)
			{
				skipPagerEvent = false;
				return;
			}
			this.updateScrollBar();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Show records matching queryField.getPath() in pager,
	 * and update status line.
	 */
	protected void updateStatus()
	{
		boolean commands = AsciiFormat.isCountEnabled();
		try
		{
			pager.loadFile(queryField.getPath());
			if (pager.getLines().size() < 1)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[6]);
				if (!commands)
				{
					pager.refresh();
					return;
				}
			}
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(
					Integer.toString(pager.getLines().size())
							+ STRINGS[21]);
			pager.refresh();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void commitChanges(boolean zbroadcast)
	{
		try
		{
			tableModel.setFileName(fileField.getText());
			pager.refresh();
			if (zbroadcast)
			{
				broadcaster.broadcast(this, tableModel);
			}
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object thrower, Object listened)
	{
		try
		{
			if (thrower == queryField)
			{
				updateStatus();
				return;
			}
			if (thrower != tableModel)
			{
				return;
			}
			this.commitChanges(false);
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

}
