/*
 * Places a label, a text field and a browse button in one row of a GridLayoutWidget and keeps them
 * in step. The button opens a file chooser and writes the chosen name into the field. Every
 * document change then recolours the field and broadcasts to the registered listeners. When
 * checkExists is set, text that does not name an existing file turns the field pale red. Errors
 * from any step go to ExceptionMonitor instead of reaching the caller.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FileChooserField implements DocumentListener, ActionListener {

	protected GenericObjectListener listener = new GenericObjectListener();
	public JTextField textField = new JTextField();
	public JLabel label = new JLabel();
	/**
	 * buttonText is assigned in a static block further down, but static initialisers run before
	 * any instance exists, so the button always gets the decoded caption.
	 */
	public JButton button = new JButton(buttonText);
	/**
	 * Only updateBackground reads this flag, so a change takes effect on the next edit or the next
	 * direct call to updateBackground.
	 */
	public boolean checkExists = true;
	protected Color invalidColor = new Color(255, 200, 200);
	private static final String buttonText;

	// Decodes the button caption.
	static {
		// Single-string form of the decoder: each character is XORed with decoderKey XOR a mask
		// chosen by the index modulo 7.
		char[] characterArray = "".toCharArray();
		int decoderKey = 97;
		for (int i = 0; i < characterArray.length; i++) {
			int mask;
			switch (i % 7) {
				case 0: mask = 42; break;
				case 1: mask = 14; break;
				case 2: mask = 33; break;
				case 3: mask = 2; break;
				case 4: mask = 99; break;
				case 5: mask = 20; break;
				default: mask = 63; break;
			}
			characterArray[i] = (char) (characterArray[i] ^ (decoderKey ^ mask));
		}
		buttonText = new String(characterArray).intern();
	}
	
	public FileChooserField(GridLayoutWidget pane, int row, String name, GenericObjectListener.Listener listener){
		
		try {
			
			this.label.setText(name);
			
			pane.addSimple(row, this.label, this.textField, this.button, +0, +10, 0);
			
			this.textField.getDocument().addDocumentListener(this);
			this.button.addActionListener(this);
			
			// Only the one listener passed in is registered here; callers can add more through
			// getListener.
			this.listener.addListener(listener);
			
			// The field is coloured straight away, so an empty starting value is flagged before
			// any typing when checkExists is on.
			this.updateBackground();
			
		} catch (Exception e) {

			ExceptionMonitor.add(e);
		}
		
		return;
		
	}
	
	public GenericObjectListener getListener() {
		return this.listener;
	}
	
	public boolean fileExists(){
		
		try {
			// Reads the field's current text on each call, so the result follows every edit.
			return Tools_FileSystem.exists_file(this.textField.getText());
			
		} catch (Exception e) {

			ExceptionMonitor.add(e);
		}
		
		return false;
		
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		
		try {

			if(event.getSource() == this.button){
				
				String token = null;
				
				try {
					
					// A null result leaves the field unchanged. Setting the text fires this
					// object's document listener, which recolours the field and broadcasts the
					// change.
					token = Tools_Chooser.getFileName();
					
					if(token != null){
						
						this.textField.setText(token);
					}
					
		 		} catch (Exception e) {

					// The exception is rethrown to the outer handler, so a chooser failure is
					// reported to ExceptionMonitor only once.
					throw e;
				}	
				
			}
			
		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
		
		return;
		
	}

	protected void updateBackground() {
		
		try {

			// With checking turned off, the field is white whatever text it holds.
			if(!this.checkExists){
				this.textField.setBackground(Color.white);
				
			}else if(!this.fileExists()){
				this.textField.setBackground(this.invalidColor);
				
			}else {
				this.textField.setBackground(Color.white);
			}
			
		} catch (Exception e) {

			ExceptionMonitor.add(e);
		}

		return;
		
	}
	
	@Override
	public void insertUpdate(DocumentEvent arg0) {

		try {

			this.updateBackground();
			// The broadcast passes this object as the source and null as the payload, so listeners
			// receive no value and have to read the text from textField.
			this.listener.broadcast(this, null);
			
			
		} catch (Exception e) {

			ExceptionMonitor.add(e);
		}

		return;
		
	}

	@Override
	public void removeUpdate(DocumentEvent arg0) {
		
		// This does the same as insertUpdate: every kind of document change triggers a recolour
		// and a broadcast.
		try {
			
			this.updateBackground();
			this.listener.broadcast(this, null);
			
			
		} catch (Exception e) {

			ExceptionMonitor.add(e);
		}

		return;
		
	}

	@Override
	public void changedUpdate(DocumentEvent arg0) {
		
		try {

			this.updateBackground();
			this.listener.broadcast(this, null);
			
			
		} catch (Exception e) {

			ExceptionMonitor.add(e);
		}

		return;
		
	}

}
