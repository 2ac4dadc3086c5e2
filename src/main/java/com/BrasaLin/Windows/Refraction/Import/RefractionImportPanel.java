/*
 * A wizard page that lets the user choose a line-number length and, when the run button is
 * pressed, checks each file in the import settings with the current plugin. It reads the accepted
 * files ensemble by ensemble into in-memory shot and receiver tables through two parsers. It then
 * shows those tables, their summaries, a point map and an editable header table in tabs. The
 * line-number choice goes to the shared application data on every radio change and on commit. A
 * radio change after a run also re-truncates the line numbers, and commit registers edited header
 * rows with the plugin.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Windows.Java2D.LayerRegistry;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Plugins.SequenceEnsemblePane;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Shared.TableScrollPane;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * The panel is its own listener: it receives the run button's action events and the radio buttons'
 * item events, so both handlers must check which control fired.
 */
public class RefractionImportPanel extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener, FocusListener
{
	//line number selection
	protected JRadioButton   threeDigitLineRadio = new JRadioButton("");
	protected JRadioButton    fourDigitLineRadio = new JRadioButton("");
	/**
	 * Adding both radios to one group makes them mutually exclusive, so exactly one length choice
	 * is selected after construction.
	 */
	protected ButtonGroup         lineNumberGroup = new ButtonGroup();
	
	protected SegyImportSettings settings;
	
	protected LinearLayoutWidget contentPanel;
	protected SequenceEnsemblePane pluginSelector;
	protected JButton runButton;
	protected JProgressBar progressBar = new JProgressBar();
	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
	protected JTextField titleField   = new JTextField(STRINGS[24]);
	protected JTable shotTable        = new JTable();
	protected JTable receiverTable    = new JTable();
	protected JTable shotSummaryTable = new JTable();        //summary of unique shot lines
	protected JTable receiverSummaryTable = new JTable();    //summary of unique receiver lines
	/**
	 * After a run this holds the plugin's header table wrapped in an EditableTableModel;
	 * applyHeaders reads the user's edits back from that model.
	 */
	protected TableScrollPane headerTable = new TableScrollPane();
	protected PlotPanel mapPanel;
	/**
	 * Recreated on every run, with its parser writing into it; it stays null until the first run,
	 * and itemStateChanged relies on that to skip truncation.
	 */
	protected Table_Abstract shotData;
	protected TableParser shotParser;
	protected Table_Abstract receiverData;
	protected TableParser receiverParser;
	
	/**
	 * Counts ensembles across all files of one run and caps reading at 10000; loadFiles resets
	 * both counters before scanning.
	 */
	protected long ensemblesRead = 0;
	protected long ensemblesTotal = 0;
	
	private static final String[] STRINGS;
	
	/**
	 * Fills all 31 slots with placeholders first, so unfilled slots are never null; the second
	 * decode continues at the index the first one returned.
	 */
	static
	{
		String[] strings = new String[31]; java.util.Arrays.fill(strings, "");
		int count = unpackStrings("", 5, 78, strings, 0);
		unpackStrings("", 14, 57, strings, count);
		STRINGS = strings;
	}
	
	//decodes a run of length-prefixed strings into out, starting at count
	private static int unpackStrings(String packed, int firstLength, int seed, String[] out, int count)
	{
		int length = firstLength;
		int pos = 0;
		if (packed.isEmpty()) return count; while(true)
		{
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for(int i=0; i<chars.length; i++) chars[i] = (char)(chars[i] ^ (seed ^ keyFor(i)));
			out[count++] = new String(chars).intern();
			pos += length;
			if(pos >= packed.length()) return count;
			length = packed.charAt(pos);
			pos++;
		}
	}
	
	/**
	 * Cycles through seven keys by position modulo 7; for example index 8 gives 8 % 7 = 1, which
	 * returns 94.
	 */
	private static int keyFor(int index)
	{
		switch(index % 7)
		{
			case 0:  return 32;
			case 1:  return 94;
			case 2:  return 109;
			case 3:  return 126;
			case 4:  return 95;
			case 5:  return 90;
			default: return 40;
		}
	}
	
	//Constructor
	public RefractionImportPanel(SegyImportSettings importSettings)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			settings = importSettings;
			
			//line number label, radio selection
			JLabel statusBar     = new JLabel(STRINGS[16]);
			JLabel lineNumSelect = new JLabel(STRINGS[27]);
			JLabel forceWarning  = new JLabel(STRINGS[26]);
			statusBar.setForeground(        java.awt.Color.BLUE);
			lineNumSelect.setForeground(    java.awt.Color.BLUE);
			forceWarning.setForeground(     java.awt.Color.BLUE);
			this.addComponent(statusBar,     0);
			this.addComponent(lineNumSelect, 0);
			this.addComponent(forceWarning,  0);
			this.addComponent(threeDigitLineRadio, 0);
			this.addComponent(fourDigitLineRadio,  0);
			lineNumberGroup.add(threeDigitLineRadio);
			lineNumberGroup.add(fourDigitLineRadio);
			// The default is selected before the listeners are attached, so construction fires no
			// itemStateChanged call.
			threeDigitLineRadio.setSelected(true);
			threeDigitLineRadio.addItemListener(this);
			fourDigitLineRadio.addItemListener(this);
	
			//controls, tables and map
			this.addComponent(buildControls(), 0);
		} 
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}		
	}
	
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			if(ae.getSource() == runButton)
			{
				loadFiles();
			}
			else
			{
				// Only the run button is registered here; any other source goes to
				// handleGenericObjectListener, which has an empty body.
				handleGenericObjectListener(null, null);
				return;
			}
		} 
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}		
	}	
	
	public void handleGenericObjectListener(Object o, Object o1)
	{
	}
	
	@Override
	public void commit()
	{
		// Choosing three digits stores 3 only when the dialog state is 0; any other state
		// overrides it to 4. The four-digit choice always stores 4.
		int mode = ImportDialog2.getState();
		try
		{
			if(threeDigitLineRadio.isSelected())
			{
				SharedApplicationData.singleton().setLineNumberLength(3);
				if(mode != 0) SharedApplicationData.singleton().setLineNumberLength(4);
			}
			else                                 SharedApplicationData.singleton().setLineNumberLength(4);
			// Stops an edit in progress so the typed cell value reaches the model before
			// applyHeaders reads it; without this the last edit would be lost.
			if(headerTable.getTable().isEditing()) headerTable.getTable().getCellEditor().stopCellEditing();
			applyHeaders();
		} 
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}
	@Override
	public void activate()
	{
		try
		{
			validatePage();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean validatePage() 
	{
		return true;
	}
	@Override
	public void prepare()       
	{
		
	}
	@Override
	public GenericObjectListener getBroadcaster()
	{
		return null;
	}
	
	//update the displays appropriately
	@Override
	public void itemStateChanged(ItemEvent ie)
	{
		// Applies the same length rule as commit, then re-truncates only once both tables exist,
		// which means only after a run has completed.
		int mode = ImportDialog2.getState();
		try
		{
			if(threeDigitLineRadio.isSelected())
			{
				SharedApplicationData.singleton().setLineNumberLength(3);
				if(mode != 0) SharedApplicationData.singleton().setLineNumberLength(4);
			}
			else                                 SharedApplicationData.singleton().setLineNumberLength(4);
			if(shotData == null) return;
			if(receiverData != null) truncateLineNumbers();   //make sure data tables have been populated.
		} 
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}	
	}	
	
	
	protected JComponent buildControls()
	{
		try
		{
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget row = panel.createHorizontal(3, null, 0);
			runButton = row.createButton(STRINGS[11], this, 0);
			row.addComponent(progressBar, 4);
			row.addComponent(statusLabel, 12);

			// The 0 to 1000 range matches the per-mille progress value that readDataset computes.
			progressBar.setMaximum(1000);
			progressBar.setMinimum(0);
			
			JTabbedPane tabbedPane = new JTabbedPane();
			tabbedPane.addTab(STRINGS[22], new JScrollPane(shotTable) ); 
				shotTable.setGridColor(Color.black); shotTable.setShowGrid(true);
			
			tabbedPane.addTab(STRINGS[21], new JScrollPane(receiverTable)); 
				receiverTable.setGridColor(Color.black); receiverTable.setShowGrid(true);
			
			tabbedPane.addTab(STRINGS[8], new JScrollPane(shotSummaryTable) ); 
				shotSummaryTable.setGridColor(Color.black); shotSummaryTable.setShowGrid(true);
			
			tabbedPane.addTab(STRINGS[9], new JScrollPane(receiverSummaryTable)); 
				receiverSummaryTable.setGridColor(Color.black); receiverSummaryTable.setShowGrid(true);

			//Setup the map panel
			mapPanel = new PlotPanel(false);
			mapPanel.setAxesVisible(true,true);
			tabbedPane.addTab(STRINGS[15], mapPanel);
			
			tabbedPane.addTab(STRINGS[29], new JScrollPane(headerTable));
				headerTable.getTable().setGridColor(Color.black); headerTable.getTable().setShowGrid(true);
			
			panel.addComponent(tabbedPane, 10);
			return panel;
		} 
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}	
	
	protected void loadFiles()
	{
		//status is read once; zero stops the scan
		int status = ImportDialog2.getStatusCode();
		try
		{
			// Clears all five views before scanning so stale results are not shown. A zero status
			// returns early and leaves them empty.
			shotTable.setModel(new DefaultTableModel());
			receiverTable.setModel(new DefaultTableModel());
			shotSummaryTable.setModel(new DefaultTableModel());
			receiverSummaryTable.setModel(new DefaultTableModel());
			headerTable.getTable().setModel(new DefaultTableModel()); 
			progressBar.setValue(0);
			
			shotData = new Table_Memory();
			shotData.setName(STRINGS[1]);
			shotParser = new TableParser(shotData);
			
			receiverData = new Table_Memory();
			receiverData.setName(STRINGS[30]);
			receiverParser = new TableParser(receiverData);
			
			// Only files that pass the plugin's quick check are read.
			ArrayList<String> goodFiles = new ArrayList<String>();
			ensemblesTotal = 0;
			ensemblesRead  = 0;
			statusLabel.setForeground(Color.red); 
			for(String file : settings.extraStrings)
			{
				if(status == 0) return;
				if(PluginManager.singleton().currentPlugin().quickCheckFile(file)) goodFiles.add(file);
			}
			
			//Read each file into the table data
			for(String file : goodFiles)
			{
				// Files are read only while the combined conflict count is below 100000; once that
				// is reached, the remaining files are skipped.
				if((receiverParser.totalConflicts() + shotParser.totalConflicts()) < 100000) readDataset(file);
			}
			
			//report the result of the scan
			progressBar.setValue(0);
			// The blue message formats the shot row count, the receiver row count and the
			// ensembles read. The red message replaces it whenever conflicts exist or the status
			// is zero.
			boolean noConflicts = shotParser.totalConflicts() + receiverParser.totalConflicts() < 1;
			if(noConflicts)  
			{
				statusLabel.setForeground(Color.blue); 
				statusLabel.setText(String.format(STRINGS[5], 
				shotData.row_count(), receiverData.row_count(), (int)ensemblesRead));
			}
			if(!noConflicts || status == 0)
			{
				statusLabel.setForeground(Color.red); 
				statusLabel.setText(STRINGS[13]);
			}
			
			Table_Memory headerTable2 = PluginManager.singleton().currentPlugin().getHeaderTable();

			shotTable.setModel(new com.BrasaLin.Data.TableModelAdapter(shotData));
			receiverTable.setModel(new com.BrasaLin.Data.TableModelAdapter(receiverData));
			shotSummaryTable.setModel(new com.BrasaLin.Data.TableModelAdapter(shotParser.createSimpleTable()));
			receiverSummaryTable.setModel(new com.BrasaLin.Data.TableModelAdapter(receiverParser.createSimpleTable()));
			
			//editable table
			JComboBox scopeComboBox = new JComboBox<>();
			scopeComboBox.addItem(STRINGS[1]);
			scopeComboBox.addItem(STRINGS[30]);
			scopeComboBox.addItem(STRINGS[28]);
			// Column 1 gets a combo editor offering three scope choices. Columns 1 and 2 are
			// editable, and column 0 is locked below.
			EditableTableModel tmodel = new EditableTableModel(headerTable2);
		    headerTable.getTable().setModel(tmodel);
			List<String> choices = new ArrayList<String>();
			choices.add(STRINGS[1]);
			choices.add(STRINGS[30]);
			choices.add(STRINGS[28]);
			EditableTableModel.ComboBoxCellEditor dropScope = tmodel.createComboBoxEditor(choices);
			EditableTableModel.TextCellRenderer stringRenderer = tmodel.createTextRenderer();
		    headerTable.getTable().getColumnModel().getColumn(1).setCellEditor(dropScope);
			headerTable.getTable().getColumnModel().getColumn(1).setCellRenderer(stringRenderer);
			tmodel.setColumnEditable(1, true);
			tmodel.setColumnEditable(2, true);
			for(int i=0; i<tmodel.getRowCount(); i++)
			{
				if(status == 0) return;
				// Rows whose column 2 text is longer than one character are locked; for example
				// "ab" is locked, while "x" or "" stays editable. A non-String value throws here
				// and is reported by the outer catch.
				if(((String)tmodel.getValueAt(i, 2)).length() > 1) tmodel.setRowEditable(i, false);
			}
			
			// column 0 header name not editable.
			tmodel.setColumnEditable(0, false);
			headerTable.setColumnWidth(0, 300);
			headerTable.setColumnWidth(1, 300);
			headerTable.setColumnWidth(2, 300);
			
			// The plugin's trackers are reset once reading is finished, then the map is redrawn
			// from the new tables.
			PluginManager.singleton().currentPlugin().resetTrackers();
			refreshPlots();	
	
		} 
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	
	}  
	
	protected void readDataset(String path)
	{
		int status = ImportDialog2.getStatusCode();
		try
		{
			PluginManager.singleton().currentPlugin().openDataset(path);
			// If the dictionary cannot be populated with the zero-pad setting, the dataset is
			// closed and no ensembles are read from it.
			if(!PluginManager.singleton().currentPlugin().populateDictionary(settings.zeroPad))
			{
				PluginManager.singleton().currentPlugin().closeDataset(path);
				return;
			}
			
			// One ensemble is reused for every read, built on an exact copy of the plugin
			// dictionary.
			Ensemble ensemble = new Ensemble(PluginManager.singleton().currentPlugin().getDictionary().createExactCopy());
			long totalShots = receiverParser.totalConflicts() + shotParser.totalConflicts();
			// Reading stops when the run-wide count reaches 10000 or the conflicts reach 100000.
			// With a zero status it stops after one ensemble, since that check follows the
			// processing.
			while(ensemblesRead < 10000 && totalShots < 100000)
			{
				long frameItems = PluginManager.singleton().currentPlugin().readEnsemble(ensemble);
				// Both header values are stamped onto every ensemble before either parser sees it.
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[28], STRINGS[23], 0, 1, 0);
				Tools_Ensemble.setHeaderLong( ensemble, STRINGS[28], STRINGS[25], 0, 1L, 1L);
				
				shotParser.handleEnsemble(ensemble);
				receiverParser.handleEnsemble(ensemble);
				totalShots = receiverParser.totalConflicts() + shotParser.totalConflicts();
				ensemblesRead += frameItems;
				// Progress is in per mille of ensemblesTotal; for example 250 read out of 1000
				// gives 250. paintImmediately repaints the bar now, because this loop holds the
				// thread that would otherwise paint it.
				double p = 1000.0 * (double)ensemblesRead / (double)ensemblesTotal;
				progressBar.setValue( (int)(p) );
				progressBar.paintImmediately( 0, 0, 1000, 40 );
				if(status == 0) break;	
			}
			PluginManager.singleton().currentPlugin().closeDataset(path);
		} 
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//Update the location map after loading data.
	protected void refreshPlots()
	{
		try
		{
			// Removing the old paintables keeps repeated runs from stacking point layers.
			// Receivers are drawn as plus signs and shots as crosses, both taken from the same
			// value column.
			mapPanel.getPlotCanvas().removeAllPaintables();
			mapPanel.setPlotTitle(STRINGS[3]);
			
			PointPaintable receiverPoints = new PointPaintable();
			receiverPoints.setTable(receiverData); 
			receiverPoints.setValueColumn(STRINGS[19]);
			receiverPoints.drawSymbols = true;
			receiverPoints.symbolSize = 3;
			receiverPoints.symbol  =Java2D_PointSymbol.Plus;
			receiverPoints.setDescription(STRINGS[2]);
			receiverPoints.setDescription(STRINGS[4]);
			mapPanel.getPlotCanvas().addPaintable(receiverPoints, -9999);
				
			PointPaintable shotPoints = new PointPaintable();
			shotPoints.setTable(shotData); 
			shotPoints.setValueColumn(STRINGS[19]);
			shotPoints.drawSymbols = true;
			shotPoints.symbolSize = 3;
			shotPoints.symbol  =Java2D_PointSymbol.X;
			shotPoints.setDescription(STRINGS[10]);
			shotPoints.setDescription(STRINGS[6]);
			mapPanel.getPlotCanvas().addPaintable(shotPoints, -9999);
		} 
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		// This sits in its own try block, so the render mode and the refresh are still attempted
		// if building the layers failed.
		try
		{
			mapPanel.getPlotCanvas().getLayerRegistry().setRenderMode(LayerRegistry.RenderMode.Basemap);
			mapPanel.getPlotCanvas().refresh();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}	
	
	public void truncateLineNumbers()
	{
		int status = ImportDialog2.getStatusCode();
		try
		{
			// Keeps the leading digits of each line number from the source column and writes the
			// result to the raw column.
			int digits = SharedApplicationData.singleton().lineNumberLength();
			
			//check if we have shot line numbers to truncate
			if(PluginManager.singleton().currentPlugin().getIndexShotLine() >= 0)
			{
				int shotLine    = shotData.column_indexOfColumn(STRINGS[12]);   //column contains line no
				int shotLineRaw = shotData.column_indexOfColumn(STRINGS[20]);
				for(int i=0; i<shotData.row_count(); i++)
				{
					int    iLine = shotData.getInt(i, shotLine	);
					String sLine = Integer.toString(iLine);
					// For example 12345 with 3 digits becomes "123", so 123 is stored. A value
					// with fewer digits than requested makes substring throw. The outer catch then
					// reports it, and the remaining rows and the table models are left unchanged.
					sLine = sLine.substring(0, digits);
					iLine = Integer.parseInt(sLine);
					try
					{
						shotData.putInt(i, shotLineRaw, iLine);
						if(status == 0) return;
					} 
					catch(Exception ex)
					{
						throw ex;
					}
				}
			}
			
			if(PluginManager.singleton().currentPlugin().getIndexReceiverLine() >= 0)
			{
				int receiverLine =    receiverData.column_indexOfColumn(STRINGS[14]);   //column contains line no
				int receiverLineRaw = receiverData.column_indexOfColumn(STRINGS[18]);
				for(int i=0; i<receiverData.row_count(); i++)
				{
					int    iLine = receiverData.getInt(i, receiverLine	);
					String sLine = Integer.toString(iLine);
					sLine = sLine.substring(0, digits);
					iLine = Integer.parseInt(sLine);
					try
					{
						receiverData.putInt(i, receiverLineRaw, iLine);
						if(status == 0) return;
					} 
					catch(Exception ex)
					{
						throw ex;
					}
				}
			}
			
			// The tables are wrapped again so the views show the rewritten values.
			shotTable.setModel(new com.BrasaLin.Data.TableModelAdapter(shotData));
			receiverTable.setModel(new com.BrasaLin.Data.TableModelAdapter(receiverData));
			
		} 
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void applyHeaders()
	{
		int status = ImportDialog2.getStatusCode();
		try
		{
			TableModel oldmodel = headerTable.getTable().getModel();
			
			// This acts only once a run has installed the editable model; before that the header
			// view holds a plain model and nothing is applied.
			if(oldmodel instanceof EditableTableModel)
			{
				EditableTableModel editor = (EditableTableModel)oldmodel;
				Table_Abstract table = editor.getTable();
				for(int i=0; i<table.row_count(); i++)
				{
					String scope = table.getString(i,  1);
					if(status == 0) return;
					try
					{
						// The scope must equal one of three names, ignoring case.
						if(scope.equalsIgnoreCase(STRINGS[17]) || 
						   scope.equalsIgnoreCase(STRINGS[7]) || 
						   scope.equalsIgnoreCase(STRINGS[0]))
						{
							String value = table.getString(i, 2);
							String name  = table.getString(i, 0);
							if(value.length() > 1) //only assign values longer than one character
							{
								try
								{
									// A header is added only when the plugin dictionary does not
									// already contain that scope and value pair.
									if(PluginManager.singleton().currentPlugin().getDictionary().containsEntry(scope, value) == true);
									else PluginManager.singleton().currentPlugin().addAdditionalHeader(scope, name, value);
								} 
								catch(Exception ex)
								{
									throw ex;
								}
							}
						}
					} 
					catch(Exception ex)
					{
						throw ex;
					}
				}
			}
		} 
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void focusLost(FocusEvent e)
	{
		try
		{
			if(e.getSource() == headerTable)
			{
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void focusGained(FocusEvent e)
	{}	
}
