package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Import.ImportMode;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ImportSequenceDialog extends JDialog implements ActionListener {
	
	protected JButton okButton, cancelButton;
	protected JTextField titleField, fileField, pathField;
	public boolean accepted;
	
	public ImportSequenceDialog() {
		super();
		
		okButton = new JButton(strings[6]);
		cancelButton = new JButton(strings[4]);
		titleField = new JTextField("");
		fileField = new JTextField(strings[0]);
		pathField = new JTextField(strings[3]);
		accepted = false;
		
		try {
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			GridLayoutWidget grid = mainLayout.createGridLayoutWidget(3, 0);
			grid.addSimple(0, new JLabel(strings[1]), titleField);
			grid.addSimple(1, new JLabel(strings[2]), fileField);
			grid.addSimple(1, new JLabel(strings[8]), pathField);
			mainLayout.addStretch(10);
			
			LinearLayoutWidget buttonsLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonsLayout.addComponent(okButton, 0);
			buttonsLayout.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			buttonsLayout.addStretch(10);
			
			getContentPane().add(mainLayout, strings[7]);
			getContentPane().add(buttonsLayout, strings[9]);
			
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			
			pack();
			setSize(this.getSize().width + 100, this.getSize().height);
			
			setTitle(strings[5]);
			setLocationRelativeTo(null);
			
		} catch ( Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void refreshState() {
		try {
			okButton.setEnabled(canAccept());
	        //TODO:  Edits to make to state.

			pathField.getText();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
    public void showDialog() {
    	try {
        	accepted = false;
    		refreshState();
        	
    		setVisible(true);
    		requestFocus();    		
    	} catch (Exception ex) {
    		ExceptionMonitor.add(ex);
    	}
    }
    
    protected boolean canAccept() {
    	return true;
    }
    

    public void runImport() {
    	try {
    		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
    		ImportMode importMode = new ImportMode();
    		importMode.setImportKind(ImportMode.ImportKind.Sequential);
    		sequence.add(importMode);
    	} catch (Exception ex) {
    		ExceptionMonitor.add(ex);
    	}
    }

    
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == okButton) {
				accepted = true;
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
		String[] decoded = new String[10]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = '\u0002';
		int position = -1;
		if (source.isEmpty()) { strings = decoded; } else decoding: while (true) {
			int key = 125;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 98;
							break;
						case 1:
							mask = 18;
							break;
						case 2:
							mask = 47;
							break;
						case 3:
							mask = 123;
							break;
						case 4:
							mask = 70;
							break;
						case 5:
							mask = 100;
							break;
						default:
							mask = 82;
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
						chunkLength = '\u0011';
						position = -1;
						break;
				}
				key = 71;
				position++;
				chunk = source.substring(position, position + chunkLength);
				pass = 0;
			}
		}
	}
	
}
