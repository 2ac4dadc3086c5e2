package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class GridSettingsDialog	extends JDialog
	implements ActionListener, GenericObjectListener.Listener
{

	/// Elements
	protected JButton okButton = new JButton(strings[5]);
	protected JButton cancelButton = new JButton(strings[2]);

	protected JTextField angleField = new JTextField("");
	protected JTextField originXField = new JTextField("");
	protected JTextField originYField = new JTextField("");

	protected JTextField inlineBinSizeField = new JTextField("");
	protected JTextField crosslineBinSizeField = new JTextField("");

	protected Grid3D_Conversion grid;

	public GridSettingsDialog(Grid3D_Conversion grid, double angle, double originX, double originY) {
		try {
			this.grid = grid;

			// Set up the Set layout
			getContentPane().setLayout(new BorderLayout());

			// Create the center panel
			GridLayoutWidget gridComponent = new GridLayoutWidget(3, null);
			angleField.setText(Tools_Strings.getString(angle, 2));
			originXField.setText(Tools_Strings.getString(originX, 1));
			originYField.setText(Tools_Strings.getString(originY, 1));
			inlineBinSizeField.setText(Tools_Strings.getString(this.grid.inlineBinSize(), 2));
			crosslineBinSizeField.setText(Tools_Strings.getString(this.grid.crosslineBinSize(), 2));
			int yPos = 0;
			gridComponent.createLabel(strings[1], yPos, 0);
			gridComponent.addComponent(angleField, yPos, 1, 1, 10);
			yPos++;
			gridComponent.createLabel(strings[3], yPos, 0);
			gridComponent.addComponent(originXField, yPos, 1, 1, 10);
			yPos++;
			gridComponent.createLabel(strings[4], yPos, 0);
			gridComponent.addComponent(originYField, yPos, 1, 1, 10);
			yPos++;
			gridComponent.createLabel(strings[0], yPos, 0);
			gridComponent.addComponent(inlineBinSizeField, yPos, 1, 1, 10);
			yPos++;
			gridComponent.createLabel(strings[6], yPos, 0);
			gridComponent.addComponent(crosslineBinSizeField, yPos, 1, 1, 10);
			yPos++;

			// Bottom line
			LinearLayoutWidget bottomComponent = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			bottomComponent.addComponent(okButton, 0);
			bottomComponent.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			bottomComponent.addStretch(10);

			getContentPane().add(gridComponent, strings[7]);				// Add the center component
			getContentPane().add(bottomComponent, strings[8]);	// The bottom component
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			setTitle(strings[9]);
			setLocationRelativeTo(null); // Diese Methode muss nach der Groessenaenderung folgen
			setVisible(true);
			requestFocus();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// GenericObjectListener
	@Override
	public void handleGenericObjectListener(Object sender, Object event) {
	}

	// ActionListener
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == okButton) {
				double angle = grid.inlineAngle()*180/Math.PI;
				angle = Tools_Widget.extractDouble(angleField, angle, -360, 360);
				grid.setInlineAngle(angle*Math.PI/180);

				double inlineBinSize = Tools_Widget.extractDouble(inlineBinSizeField, grid.inlineBinSize(), 10, 2000);
				double crosslineBinSize = Tools_Widget.extractDouble(crosslineBinSizeField, grid.crosslineBinSize(), 10, 2000);
				grid.setBinSize(inlineBinSize, crosslineBinSize);

				double originX = Tools_Widget.extractDouble(originXField, grid.originX(), -Double.MAX_VALUE, Double.MAX_VALUE);
				double originY = Tools_Widget.extractDouble(originYField, grid.originY(), -Double.MAX_VALUE, Double.MAX_VALUE);
				grid.setOrigin(originX, originY);

				dispose();
			}
			if (event.getSource() == cancelButton)
				dispose();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}



	/**
	 * Obfuscated strings
	 */
	private static final String[] strings;
	static {
		// Length-prefixed segments, each character XOR-masked with a key and a 7-entry table
		String[] decoded = new String[10]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u000f';
		int pos = -1;
		if (data.isEmpty()) { strings = decoded; } else outer:
		while (true) {
			int key = 69;
			pos++;
			String segment = data.substring(pos, pos + segmentLength);
			int mode = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0: mask = 112; break;
						case 1: mask = 33; break;
						case 2: mask = 38; break;
						case 3: mask = 107; break;
						case 4: mask = 12; break;
						case 5: mask = 112; break;
						default: mask = 123;
					}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += segmentLength;
				if (mode == 0) {
					if (pos < dataLength) {
						segmentLength = data.charAt(pos);
					}
					else {
						strings = decoded;
						break outer;
					}
				}
				else {
					if (pos < dataLength) {
						segmentLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					segmentLength = '\u0005';
					pos = -1;
				}
				key = 70;
				pos++;
				segment = data.substring(pos, pos + segmentLength);
				mode = 0;
			}
		}
	}
}
