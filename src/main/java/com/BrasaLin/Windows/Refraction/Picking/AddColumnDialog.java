package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AddColumnDialog extends JDialog implements ActionListener, DocumentListener {

	protected JButton addButton, cancelButton;
	protected JTextField nameField;
	protected JLabel messageLabel;
	public boolean added;
	
	public AddColumnDialog() {
		super();
		addButton = new JButton(strings[7]);
		cancelButton = new JButton(strings[12]);
		nameField = new JTextField("");
		messageLabel = new JLabel("");
		added = false;
		
		try {
			
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			GridLayoutWidget grid = mainLayout.createGridLayoutWidget(3, 0);
			grid.addSimple(0, new JLabel(strings[6]), nameField);
			grid.addSimple(1, new JLabel(" "), messageLabel);
			nameField.getDocument().addDocumentListener(this);
				
			
			
			mainLayout.addStretch(10);

			//Buttons.--------------------------------------------------
			LinearLayoutWidget buttonsLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonsLayout.addComponent(addButton, 0);
			buttonsLayout.addComponent(cancelButton, 0);
			addButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			buttonsLayout.addStretch(10);

			getContentPane().add(mainLayout, strings[4]);
			getContentPane().add(buttonsLayout, strings[10]);

	        setModalityType(ModalityType.APPLICATION_MODAL);		//Blocks input to the other windows of the application.
	        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);		//Closing only hides the dialog.
	        
			pack();
			setSize(this.getSize().width + 100, this.getSize().height);
			
			setTitle(strings[8]);
	        setLocationRelativeTo(null);

	        
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	
	protected void validateName() {
		try {
			addButton.setEnabled(false);
			String errorMessage;
			String columnName = nameField.getText();
			String fullColumnName = "";
			
			messageLabel.setText("");
			if (columnName.length() < 3) {
				errorMessage = strings[11];
				messageLabel.setForeground(Color.red);
				messageLabel.setText(errorMessage);
				return;
			}
			
			
			if (!Tools_Strings.isAlphaNumeric(columnName, true, false)) {
				errorMessage = strings[13];
				messageLabel.setForeground(Color.red);
				messageLabel.setText(errorMessage);
				return;
			}
			
			if (Tools_Strings.startsWithNumber(columnName)) {
				errorMessage = strings[2];
				messageLabel.setForeground(Color.red);
				messageLabel.setText(errorMessage);
				return;
			}
			
			fullColumnName = strings[1] + columnName;
			ITraceTable traceTable = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
			
			if (traceTable.column_exists(fullColumnName)) {
				errorMessage = strings[3];
				messageLabel.setForeground(Color.red);
				messageLabel.setText(errorMessage);
				return;
			}
			
			addButton.setEnabled(true);
			messageLabel.setForeground(Color.blue);
			messageLabel.setText(strings[9] + fullColumnName);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// DocumentListener ************************************************************************************************
	@Override
	public void insertUpdate(DocumentEvent e) {
		try {
			validateName();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		try {
			validateName();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		try {
			validateName();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	
	

    public void showDialog() {
    	try {
        	added = false;
    		validateName();
        	
    		setVisible(true);
    		requestFocus();    		
    	} catch (Exception ex) {
    		ExceptionMonitor.add(ex);
    	}
    }
    
    protected boolean canAccept() {
    	return true;
    }
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == addButton) {
				String columnName = nameField.getText();
				String fullColumnName = strings[5] + columnName;
				
				RefractionContext context = RefractionContext.getInstance();
				if (context.getTraceTableWrapper().traceTable().needToExpandTableMemory(DataType.Float)) {
					int confirmResult = JOptionPane.showConfirmDialog(null, strings[0], "", JOptionPane.YES_NO_OPTION);
					if (confirmResult == JOptionPane.YES_OPTION) {
						this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						try {
							context.expandTableMemory();
						} catch(Exception ex) {
							//TODO:  Error message?
						}
						this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					} else {
						return;
					}
				}
		        
				ITraceTable traceTable = context.getTraceTableWrapper().traceTable();
				int columnIndex = traceTable.column_append(fullColumnName, DataType.Float);
		        traceTable.setColumnValue(columnIndex, -9999.0F);
				added = true;
				
				dispose();
			}
			
			if (e.getSource() == cancelButton) {
				dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
    

	private static final String[] strings;

	// Decodes the dialog's text table.
	static {
		String[] decoded = new String[14]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = 'h';
		int position = -1;
		if (source.isEmpty()) { strings = decoded; } else decoding: while (true) {
			int key = 14;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 54;
							break;
						case 1:
							mask = 107;
							break;
						case 2:
							mask = 14;
							break;
						case 3:
							mask = 23;
							break;
						case 4:
							mask = 117;
							break;
						case 5:
							mask = 85;
							break;
						default:
							mask = 12;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (pass) {
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < sourceLength) {
							chunkLength = source.charAt(position);
							break;
						}
						strings = decoded;
						break decoding;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < sourceLength) {
							chunkLength = source.charAt(position);
							continue decoding;
						}
						source = "";
						sourceLength = source.length();
						chunkLength = '\u0006';
						position = -1;
						break;
				}
				key = 16;
				position++;
				chunk = source.substring(position, position + chunkLength);
				pass = 0;
			}
		}
	}
}
