/*
 * A modal dialog that lets the user pick one column of the trace table held by RefractionContext
 * and export it through the trace table wrapper. The constructor builds the layout once, and
 * open() reloads the column list each time the dialog is shown. Because the dialog is
 * application-modal, open() blocks until the export or cancel handler disposes it or the window is
 * closed. After that, callers can read exported to learn whether the export call returned without
 * throwing.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class ColumnExportDialog extends JDialog implements ActionListener
{
    /**
     * actionPerformed tells the two buttons apart by object identity, so these instances must be
     * the same ones registered with this listener in the constructor.
     */
    protected JButton exportButton=new JButton(strings[5]);
    protected JButton cancelButton=new JButton(strings[6]);
    
    protected ComboStringListWrapper columnCombo=new ComboStringListWrapper();
    
    /**
     * open() resets this to false, and it becomes true only after exportColumn returns normally.
     * Cancel, closing the window or an exception all leave it false.
     */
    public boolean exported=false;
    
    public ColumnExportDialog() 
    {
    	try {
	    	getContentPane().setLayout(new BorderLayout());
	
	        LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
	        {				
				GridLayoutWidget g=panel.createGridLayoutWidget(3,0);
				{
					int i=0;
					
					g.addSimple(i++,new JLabel(strings[3]),columnCombo);
					// The preferred selection is set while the combo is still empty, because its
					// items are only loaded later by open().
					columnCombo.setPreferredSelected(strings[1]);
				}
				
				panel.addStretch(10);
	            
	            LinearLayoutWidget hLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
				{
					hLayout.addComponent(exportButton,0);
					hLayout.addComponent(cancelButton,0);
					exportButton.addActionListener(this);
					cancelButton.addActionListener(this);
					hLayout.addStretch(10);
				}
				             				             
				getContentPane().add(panel,strings[2]);
				getContentPane().add(hLayout,strings[4]);
	        }
		
	        // Application modality makes setVisible(true) in open() block, so exported has its
	        // final value by the time open() returns.
	        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			// Closing the window only hides the dialog and skips actionPerformed, so exported
			// stays false.
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			
		    pack();
		    // pack() gives the minimum fitting size, and the width is then increased by 100 pixels
		    // while the packed height is kept.
		    setSize(getSize().width+100, getSize().height);
		    setTitle(strings[0]);
		    setLocationRelativeTo(null);
    	}
    	catch(Exception e) {
    		// Construction errors are reported and swallowed, so the dialog may come up only
    		// partly built.
    		ExceptionMonitor.add(e);
    	}
    }
    
    public void open()
    {
    	try {    	
    		// Resetting here keeps a success from an earlier showing from being reported for this
    		// one.
    		exported=false;
    		
    		ITraceTable traceTable =RefractionContext.getInstance().getTraceTableWrapper().traceTable();
	
	    	ArrayList<String> columns=traceTable.columns();
	    	// The columns are re-read on every open, so columns added to the table since the last
	    	// showing are listed.
	    	columnCombo.setStringArray(columns);

    		setVisible(true);
    		requestFocus();
    	}
    	catch(Exception e) {
    		ExceptionMonitor.add(e);
    	}
    }
    
    protected boolean isInputValid()
    {
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    	try {
	        if (e.getSource()==exportButton) {
	    		ITraceTable traceTable=RefractionContext.getInstance().getTraceTableWrapper().traceTable();
	
		    	String targetName=columnCombo.getSelectedString();
		    				            	
	            // exportColumn runs synchronously on the event thread, so the wait cursor is the
	            // only feedback while it runs.
	            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	            
	            boolean all=false;
	            
	            // If this call throws, the remaining steps are skipped: exported stays false and
	            // the dialog stays open, while the catch block resets the cursor.
	            RefractionContext.getInstance().getTraceTableWrapper().exportColumn(targetName,all);
	
	            setCursor(Cursor.getDefaultCursor());

	            exported=true;
	
	            // dispose() closes the modal dialog, which lets the blocked open() call return to
	            // its caller.
	            dispose();
	        }
	        
	        if (e.getSource()==cancelButton) 
	            dispose();
    	}
    	catch(Exception exception) {
    		// The success path resets the cursor after the export, and that reset is skipped when
    		// an exception is thrown, so it is repeated here.
    		setCursor(Cursor.getDefaultCursor());
    		ExceptionMonitor.add(exception);
    	}
    }

	/**
	 * The field initializers and the constructor index this table from 0 to 6. The static
	 * initializer fills it before any instance is created.
	 */
	private static final String[] strings;

    // decodes the encoded string table
    static {
        // Every one of the seven slots is pre-filled, so an entry the loop never writes is a
        // non-null string.
        String[] decoded = new String[7]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0019';
        int position = -1;
        if (data.isEmpty()) { strings = decoded; } else outer: while (true) {
            // Each chunk is read at the current position, with its length given by the character
            // in front of it. The first pass uses this key, and the second pass, marked by stage
            // 0, uses 86.
            int key = 40;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (currentStage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\r';
                                position = -1;
                                break;
                        }
                        key = 86;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 56;
                            break;
                        case 1:
                            mask = 109;
                            break;
                        case 2:
                            mask = 100;
                            break;
                        case 3:
                            mask = 47;
                            break;
                        case 4:
                            mask = 59;
                            break;
                        case 5:
                            mask = 29;
                            break;
                        default:
                            mask = 2;
                            break;
                    }
                    // Each character is XORed with key^mask, where mask cycles through seven
                    // values by index%7, so the same transform applied again restores the input.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
}
