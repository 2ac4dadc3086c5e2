package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.GLI.CurveSupport;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Asks for the name of the GLI model that GliPanel's refresh builds; OK makes a model of that
 * name the refraction context's CurveSupport (which GliWorker then loads) and sets accepted.
 */
public class GliWorkerSelector extends JDialog implements ActionListener
{
	public boolean accepted = false;

	protected JTextField nameField = new JTextField();
	protected JButton okButton = new JButton("OK");
	protected JButton cancelButton = new JButton("Cancel");

	public GliWorkerSelector()
	{
		try
		{
			CurveSupport current = RefractionContext.getInstance().getCurveSupport();
			if (current != null)
				nameField.setText(current.getModelName());
			LinearLayoutWidget main = LinearLayoutWidget.vert(3, null);
			main.addHorzPair(new JLabel("Model"), 0, nameField, 10);
			LinearLayoutWidget buttons = LinearLayoutWidget.horz(3, null);
			buttons.addStretch(10);
			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(main, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setSize(350, 130);
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void showDialog()
	{
		accepted = false;
		setVisible(true);
	}

	/** Accepts a model name of at least one character once its spaces are removed. */
	public boolean accept(String name)
	{
		name = (name == null) ? "" : Tools_Strings.removeSpace(name);
		if (name.length() < 1)
			return false;
		CurveSupport model = new CurveSupport();
		model.setName(name);
		RefractionContext.getInstance().setCurveSupport(model);
		accepted = true;
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == okButton && !accept(nameField.getText()))
				return;
			setVisible(false);
			dispose();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
