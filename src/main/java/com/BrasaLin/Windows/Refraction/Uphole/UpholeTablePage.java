/*
 * Builds a wizard page where the user names an uphole dataset and picks a source table from the
 * database in the shared RefractionContext. The constructor stacks a title, name field, table
 * combo, red status label and a grid of column names, then calls loadColumns for the table
 * selected at start. Edits to the name field and changes to the table combo call validateInput,
 * and a table change also reloads the column grid. Both validateInput and loadColumns write
 * selectionValid, which validatePage reports, and commit copies the chosen table, name and mode
 * into the shared UpholeConfig.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.UpholeConfig;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class UpholeTablePage extends LinearLayoutWidget implements WizardPage,ActionListener,GenericObjectListener.Listener,DocumentListener,ItemListener {

	//Class Variables
	protected UpholeConfig settings;
	/**
	 * Written by both validateInput and loadColumns; whichever ran last decides what validatePage
	 * returns.
	 */
	protected boolean selectionValid;
	
	//Widget Variables
	protected LinearLayoutWidget contentPanel;
	protected LinearLayoutWidget nameRow;
	protected LinearLayoutWidget nameBox;
	protected JTextField nameField;
	protected LinearLayoutWidget tableBox;
	protected ComboStringListWrapper tableCombo;
	/**
	 * Read only by commit, where selected index 0 maps to defaultMode being true.
	 */
	protected JComboBox<String> modeCombo;
	protected JLabel statusLabel;
	protected JLabel titleLabel;
	protected GridLayoutWidget columnGrid;
	protected int pageIndex;
	
	//Initialization Functions
	public UpholeTablePage(UpholeConfig config) {
		super(Direction.Vertical,3,null);
		//Initialize Class Variables
		this.selectionValid=false;
		this.contentPanel=new LinearLayoutWidget(Direction.Vertical,3,null);
		this.nameRow=new LinearLayoutWidget(Direction.Horizontal,3,null);
		this.nameBox=new LinearLayoutWidget(Direction.Vertical,3,UpholeTablePage.messages[7]);
		this.nameField=new JTextField("");
		this.tableBox=new LinearLayoutWidget(Direction.Vertical,3,UpholeTablePage.messages[0]);
		this.tableCombo=new ComboStringListWrapper();
		this.modeCombo=new JComboBox<String>();
		this.statusLabel=new JLabel(" ",JLabel.CENTER);
		this.titleLabel=new JLabel(UpholeTablePage.messages[6]);
		this.columnGrid=new GridLayoutWidget(3,UpholeTablePage.messages[4]);
		try {
			//Assign Settings
			this.settings=config;
			
			//Create Content Panel
			this.addComponent(contentPanel,0);
			this.contentPanel.addComponent(titleLabel,0);
			titleLabel.setForeground(Color.blue);
			contentPanel.addComponent(new JLabel(" ",JLabel.CENTER),10);
			contentPanel.addComponent(nameBox,0);
			nameBox.addComponent(nameField,0);
			// Listening on the document, not the field, runs validateInput on every inserted or
			// removed character rather than only on Enter.
			nameField.getDocument().addDocumentListener(this);
			contentPanel.addComponent(tableBox,0);
			tableBox.addComponent(tableCombo,0);
			// The combo's list is filled once, here, from the table names the context reports at
			// construction time.
			tableCombo.setStringArray(RefractionContext.getInstance().getTableNames());
			tableCombo.addActionListener(this);
			contentPanel.addComponent(statusLabel,0);
			statusLabel.setForeground(Color.red);
			// Columns components are to be added later
			contentPanel.addComponent(columnGrid,0);
			// Ten blank labels fill the grid before any table is loaded; loadColumns clears them
			// with removeAll once it lists real columns.
			for(int i=0;i<10;++i) {
				JLabel tmpLabel=new JLabel(" ");
				this.columnGrid.addComponent(tmpLabel,i,1);
			}
			this.loadColumns();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//Instance Functions
	protected void loadColumns() {
		// Lists the selected table's column names in the grid and marks the selection valid only
		// when there are at least two columns. When no table is selected or the table does not
		// exist, it changes nothing, so the grid and flag keep their earlier state. For example, a
		// table with one column gets one red label, the status text from messages[3] and
		// selectionValid false, while a table with three columns gets three blue labels.
		try {
			String selectedTable=this.tableCombo.getSelectedString();
			if(selectedTable.length()>0) {
				if(RefractionContext.getInstance().getJdbcDatabase().tableExists(selectedTable)) {
					String smartTable=UpholeTablePage.messages[1]+selectedTable;
					Table_Abstract dataTable=RefractionContext.getInstance().getJdbcDatabase().queryTable(this.tableCombo.getSelectedString(),smartTable,1);
					ArrayList<String> columnNames=dataTable.column_listOfNames();
					this.columnGrid.removeAll();
					if(columnNames.size()<2) {
						statusLabel.setText(UpholeTablePage.messages[3]);
						statusLabel.setForeground(Color.red);
						this.selectionValid=false;
					} else {
						this.selectionValid=true;
					}
					// Indexes climb from 0 in the order column_listOfNames returns the names.
					int columnIndex=0;
					for(String name:columnNames) {
						JLabel newLabel=new JLabel(name);
						this.columnGrid.addComponent(newLabel,columnIndex,1);
						if(this.selectionValid) {
							newLabel.setForeground(Color.blue);
						} else {
							newLabel.setForeground(Color.red);
						}
						++columnIndex;
					}
				}
			}
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Checks the dataset name and then the table choice in a fixed order, stopping at the first
	 * failure with selectionValid false and that failure's message in red. The name must be
	 * non-empty, pass Tools_Strings.isAlphaNumeric with the flags shown and fail
	 * Tools_Strings.startsWithNumber; then a table must be selected. Only when all four checks
	 * pass does the label turn blue and selectionValid become true.
	 */
	protected void validateInput() {
		try {
			this.selectionValid=false;
			String requestedName=nameField.getText();
			if(requestedName.length()<1) {
				statusLabel.setText(UpholeTablePage.messages[9]);
				statusLabel.setForeground(Color.red);
				return;
			}
			if(!Tools_Strings.isAlphaNumeric(requestedName,true,false)) {
				statusLabel.setText(UpholeTablePage.messages[2]);
				statusLabel.setForeground(Color.red);
				return;
			}
			if(Tools_Strings.startsWithNumber(requestedName)) {
				statusLabel.setText(UpholeTablePage.messages[8]);
				statusLabel.setForeground(Color.red);
				return;
			}
			String selectedTable=this.tableCombo.getSelectedString();
			if(selectedTable.length()<1) {
				statusLabel.setText(UpholeTablePage.messages[10]);
				statusLabel.setForeground(Color.red);
				return;
			}
			statusLabel.setText(UpholeTablePage.messages[5]);
			statusLabel.setForeground(Color.blue);
			this.selectionValid=true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void commit() {
		// Does not run validation itself; the stored values are whatever the widgets hold at the
		// time of the call.
		try {
			this.settings.sourceTable=this.tableCombo.getSelectedString();
			this.settings.datasetName=nameField.getText();
			this.settings.defaultMode=(this.modeCombo.getSelectedIndex()==0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void prepare() {
	}

	@Override
	public void activate() {
		
	}

	public void onHide() {
		
	}

	@Override
	public GenericObjectListener getBroadcaster() {
		return null;
	}

	@Override
	public void handleGenericObjectListener(Object source, Object info) {
		// Any broadcast received re-runs validation; the source and info arguments are ignored.
		try {
			validateInput();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		try {
			validateInput();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		try {
			validateInput();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		try {
			validateInput();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			validateInput();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public boolean validatePage() {
		// Returns the flag left by the last validateInput or loadColumns run, without checking
		// anything anew.
		return this.selectionValid;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Validation runs before the column reload, so after a table switch the column-count
			// check in loadColumns has the final say on selectionValid.
			validateInput();
			if(e.getSource()==this.tableCombo) {
				this.loadColumns();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}

	//Constants
	private static final String[] messages;

	// Decodes the length-prefixed, XOR-masked message table
	static {
		// Slots start as empty strings, so any index the loop below does not fill reads as ""
		// rather than null.
		String[] decoded=new String[11];
		java.util.Arrays.fill(decoded, "");
		int count=0;
		String encoded="";
		int encodedLength="".length();
		int segmentLength='\u0015';
		int key=14;
		int position=0;
		boolean secondPart=false;
		// Walks the first source in segments: each is unmasked char by char, then the char right
		// after it gives the next segment's length. When the first source is used up, the second
		// is loaded with its own key and first length, and the loop ends once the second is used
		// up too.
		while(!encoded.isEmpty()) {
			char[] chars=encoded.substring(position,position+segmentLength).toCharArray();
			for(int index=0;index<chars.length;++index) {
				int mask;
				switch(index%7) {
					case 0:
						mask=14;
						break;
					case 1:
						mask=110;
						break;
					case 2:
						mask=68;
						break;
					case 3:
						mask=16;
						break;
					case 4:
						mask=9;
						break;
					case 5:
						mask=59;
						break;
					default:
						mask=105;
						break;
				}
				// Each char is XORed with key^mask, where the mask cycles through seven values by
				// the char's position within the segment.
				chars[index]=(char)(chars[index]^(key^mask));
			}
			decoded[count++]=new String(chars).intern();
			position+=segmentLength;
			if(position<encodedLength) {
				segmentLength=encoded.charAt(position);
				++position;
				continue;
			}
			if(secondPart) {
				break;
			}
			secondPart=true;
			encoded="";
			encodedLength="".length();
			segmentLength='\u001a';
			key=104;
			position=0;
		}
		messages=decoded;
	}
}
