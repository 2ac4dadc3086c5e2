package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.RotatedGrid;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class RefractionSettingsDialog	extends JDialog
										implements ActionListener, GenericObjectListener.Listener {

	/// Elements
	protected JButton okButton = new JButton(strings[3]);
	protected JButton cancelButton = new JButton(strings[4]);

	protected JTextField angleField = new JTextField("");
	protected JTextField originXField = new JTextField("");
	protected JTextField originYField = new JTextField("");

	protected JTextField binSizeField = new JTextField("");

	protected Grid3D_Conversion grid;
	protected RotatedGrid model;


	public RefractionSettingsDialog(Grid3D_Conversion grid, RotatedGrid model, double angle, double originX, double originY) {
		try {
			this.grid = grid;
			this.model = model;

			// Set up the Set layout
			getContentPane().setLayout(new BorderLayout());

			// Create the center panel
			GridLayoutWidget gridComponent = new GridLayoutWidget(3, null);
			angleField.setText(Tools_Strings.getString(angle, 2));
			originXField.setText(Tools_Strings.getString(originX, 1));
			originYField.setText(Tools_Strings.getString(originY, 1));
			binSizeField.setText(Tools_Strings.getString(this.model.getSpacing(), 2));
			int yPos = 0;
			gridComponent.createLabel(strings[5], yPos, 0);
			gridComponent.addComponent(angleField, yPos, 1, 1, 10);
			yPos++;
			gridComponent.createLabel(strings[6], yPos, 0);
			gridComponent.addComponent(originXField, yPos, 1, 1, 10);
			yPos++;
			gridComponent.createLabel(strings[1], yPos, 0);
			gridComponent.addComponent(originYField, yPos, 1, 1, 10);
			yPos++;
			gridComponent.createLabel(strings[7], yPos, 0);
			gridComponent.addComponent(binSizeField, yPos, 1, 1, 10);
			yPos++;

			// Bottom line
			LinearLayoutWidget bottomComponent = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			bottomComponent.addComponent(okButton, 0);
			bottomComponent.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			bottomComponent.addStretch(10);

			getContentPane().add(gridComponent, strings[2]);				// Add the center component
			getContentPane().add(bottomComponent, strings[0]);	// The bottom component
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			setTitle(strings[8]);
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

	protected void applyChanges() {
		try {
			double angle = grid.inlineAngle()*180/Math.PI;
			angle = Tools_Widget.extractDouble(angleField, angle, -360, 360);
			grid.setInlineAngle(angle*Math.PI/180);

			double binSize = Tools_Widget.extractDouble(binSizeField, 100, 10, 1000);
			grid.setBinSize(binSize, binSize);

			double originX = Tools_Widget.extractDouble(originXField, grid.originX(), -Double.MAX_VALUE, Double.MAX_VALUE);
			double originY = Tools_Widget.extractDouble(originYField, grid.originY(), -Double.MAX_VALUE, Double.MAX_VALUE);
			grid.setOrigin(originX, originY);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ActionListener
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == okButton) {
				double angle = model.getRotation()*180/Math.PI;
				angle = Tools_Widget.extractDouble(angleField, angle, -360, 360);
				model.setRotation(angle*Math.PI/180);

				double binSize = Tools_Widget.extractDouble(binSizeField, model.getSpacing(), 10, 2000);
				model.setSpacing(binSize);

				double originX = Tools_Widget.extractDouble(originXField, model.getOriginX(), -Double.MAX_VALUE, Double.MAX_VALUE);
				double originY = Tools_Widget.extractDouble(originYField, model.getOriginY(), -Double.MAX_VALUE, Double.MAX_VALUE);
				model.setOrigin(originX, originY);

				applyChanges();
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
		String[] decoded = new String[9]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u0005';
		int pos = -1;
		if (data.isEmpty()) { strings = decoded; } else outer:
		while (true) {
			int key = 31;
			pos++;
			String segment = data.substring(pos, pos + segmentLength);
			int mode = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0: mask = 60; break;
						case 1: mask = 48; break;
						case 2: mask = 89; break;
						case 3: mask = 65; break;
						case 4: mask = 29; break;
						case 5: mask = 3; break;
						default: mask = 64;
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
					segmentLength = '\b';
					pos = -1;
				}
				key = 50;
				pos++;
				segment = data.substring(pos, pos + segmentLength);
				mode = 0;
			}
		}
	}
}
