package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Window;
import java.io.File;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class RegistrationDlg extends javax.swing.JPanel {

	public RegistrationDlg(
			InfoCookie infoCookie
			) {
		initComponents();
		this.infoCookie = infoCookie;
	}
	// End of constructor

	private void initComponents() {
		m_btnCancel = new javax.swing.JButton();
		m_btnOK = new javax.swing.JButton();
		m_lblName = new javax.swing.JLabel();
		m_txtName = new javax.swing.JTextField();
		m_lblEmail = new javax.swing.JLabel();
		m_txtEmail = new javax.swing.JTextField();
		m_lblPhone = new javax.swing.JLabel();
		m_txtPhone = new javax.swing.JTextField();
		m_lblCompany = new javax.swing.JLabel();
		m_txtCompany = new javax.swing.JTextField();
		m_txtSerial1 = new javax.swing.JTextField();
		m_lblSerial = new javax.swing.JLabel();
		m_txtSerial2 = new javax.swing.JTextField();
		m_txtSerial3 = new javax.swing.JTextField();
		m_lblAgree = new javax.swing.JLabel();
		m_chkAgree = new javax.swing.JCheckBox();
		m_spEULA = new javax.swing.JScrollPane();
		m_txtEULA = new javax.swing.JTextPane();
		m_lblMessage = new javax.swing.JLabel();
		m_btnEULA = new javax.swing.JButton();

		m_btnCancel.setText(strings[0]);
		m_btnCancel.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				m_btnCancelMouseClicked(evt);
			}
		});

		m_btnOK.setText(strings[13]);
		m_btnOK.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				m_btnOKMouseClicked(evt);
			}
		});

		m_lblName.setText(strings[8]);

		m_lblEmail.setText(strings[16]);

		m_lblPhone.setText(strings[10]);

		m_lblCompany.setText(strings[2]);

		m_lblSerial.setText(strings[3]);

		m_lblAgree.setText(strings[15]);

		m_chkAgree.setText(strings[11]);

		m_txtEULA.setText(strings[1]);
		m_spEULA.setViewportView(m_txtEULA);

		m_lblMessage.setForeground(new java.awt.Color(250, 25, 14));
		m_lblMessage.setText(strings[14]);

		m_btnEULA.setText(strings[5]);
		m_btnEULA.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				m_btnEULAMouseClicked(evt);
			}
		});

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(m_spEULA, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addComponent(m_lblSerial)
							.addComponent(m_lblAgree)
							.addComponent(m_chkAgree))
						.addGap(0, 0, Short.MAX_VALUE))
					.addComponent(m_lblMessage, javax.swing.GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
					.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(m_btnEULA)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(m_btnOK)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(m_btnCancel))
					.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
								.addComponent(m_txtName, javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(m_lblEmail, javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(m_txtEmail, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 243, javax.swing.GroupLayout.PREFERRED_SIZE))
							.addComponent(m_lblName))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addGroup(layout.createSequentialGroup()
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
									.addComponent(m_lblPhone)
									.addComponent(m_lblCompany))
								.addGap(134, 134, 134))
							.addComponent(m_txtCompany)
							.addComponent(m_txtPhone, javax.swing.GroupLayout.Alignment.TRAILING)))
					.addComponent(m_txtSerial1)
					.addComponent(m_txtSerial2)
					.addComponent(m_txtSerial3, javax.swing.GroupLayout.Alignment.TRAILING))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(m_spEULA, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
					.addGroup(layout.createSequentialGroup()
						.addComponent(m_lblName)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(m_txtName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addGroup(layout.createSequentialGroup()
						.addComponent(m_lblCompany)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(m_txtCompany, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addComponent(m_lblEmail)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(m_txtEmail, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addGroup(layout.createSequentialGroup()
						.addComponent(m_lblPhone)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(m_txtPhone, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(m_lblSerial)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(m_txtSerial1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(m_txtSerial2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(m_txtSerial3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(m_lblAgree)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(m_chkAgree)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(m_lblMessage, javax.swing.GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(m_btnCancel)
					.addComponent(m_btnOK)
					.addComponent(m_btnEULA))
				.addContainerGap())
		);
	}

	private void m_btnCancelMouseClicked(java.awt.event.MouseEvent evt) {
		System.exit(2);
	}

	private void m_btnOKMouseClicked(java.awt.event.MouseEvent evt) {
		try {
			Boolean isVerified;

			isVerified = this.checkFieldStatus();
			
			if (isVerified == true) {
				
				this.saveToCookie();

				Window window =
						SwingUtilities.getWindowAncestor(this);

				window.setVisible(false);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	private void m_btnEULAMouseClicked(java.awt.event.MouseEvent evt) {

		if (Desktop.isDesktopSupported()) {
			try {
				File myFile;
				myFile = Tools_FileSystem.createTempFileFromResource(strings[6]);
				
				if(myFile != null) {
					Desktop.getDesktop().open(myFile);
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}

	/**
	 *  Tests all fields for valid formatting.
	 *  Colors each valid field as white and incorrect fields as pink.
	 *  @return
	 *      True if all fields are in correct formatting.
	 *      False if one or more fields are not in a correct format.
	 */
	private Boolean checkFieldStatus() {
		int badLevel;
		String text;

		badLevel = Environment.getValidationLevel();

		//
		// Check A: Company
		//
		if (this.m_txtCompany.getText().isEmpty()
			||  this.m_txtCompany.getText().length() < 2) {
			this.setFieldStatus(this.m_txtCompany, false);

			if (badLevel == 0) {
				this.setFieldStatus(this.m_txtCompany, true);
			}
		}
		else {
			this.setFieldStatus(this.m_txtCompany, true);
		}

		//
		// Check B: Name
		//
		if (this.m_txtName.getText().isEmpty()
			||  this.m_txtName.getText().length() < 2) {
			this.setFieldStatus(this.m_txtName, false);

			if (badLevel == 0) {
				this.setFieldStatus(this.m_txtName, true);
			}
		}
		else {
			this.setFieldStatus(this.m_txtName, true);
		}

		//
		// Check C: Email Address
		//
		if (this.m_txtEmail.getText().isEmpty()
				||  this.m_txtEmail.getText().length() < 5
				||  this.m_txtEmail.getText().contains("") == false
			||  this.m_txtEmail.getText().contains("") == false) {
			this.setFieldStatus(this.m_txtEmail, false);

			if (badLevel == 0) {
				this.setFieldStatus(this.m_txtEmail, true);
			}
		}
		else {
			this.setFieldStatus(this.m_txtEmail, true);
		}

		//
		// Check D: Phone Number
		//
		text =
			this.m_txtPhone.getText().replaceAll(
				strings[4],
				""
				);
		if (text.isEmpty()
				||  text.length() < 6
				||  text.matches(strings[17]) == false) {
			this.setFieldStatus(this.m_txtPhone, false);

			if (badLevel == 0) {
				this.setFieldStatus(this.m_txtPhone, true);
			}
		}
		else {
			this.setFieldStatus(this.m_txtPhone, true);
		}

		//
		// Check EF: Serial Number
		//
		text =
			this.m_txtSerial1.getText()
			+ this.m_txtSerial2.getText()
			+ this.m_txtSerial3.getText()
			;

		if (text.isEmpty()
			||  text.length() < 16
			||  text.matches(strings[9]) == false) {
			this.setFieldStatus(this.m_txtSerial1, false);
			this.setFieldStatus(this.m_txtSerial2, false);
			this.setFieldStatus(this.m_txtSerial3, false);

			if (badLevel == 0) {
				this.setFieldStatus(this.m_txtSerial1, true);
				this.setFieldStatus(this.m_txtSerial2, true);
				this.setFieldStatus(this.m_txtSerial3, true);
			}
		}
		else {
			this.setFieldStatus(this.m_txtSerial1, true);
			this.setFieldStatus(this.m_txtSerial2, true);
			this.setFieldStatus(this.m_txtSerial3, true);
		}

		if (this.m_txtCompany.getBackground() == errorColor
				|| this.m_txtName.getBackground() == errorColor
				|| this.m_txtEmail.getBackground() == errorColor
				|| this.m_txtPhone.getBackground() == errorColor
				|| this.m_txtSerial1.getBackground() == errorColor) {
			return false;
		}
		else {
			return true;
		}
	}
	// End of checkFieldStatus()
	
	private void setFieldStatus(
			JTextField txtField,
			Boolean isValid
			) {
		Color myColor;
		
		if (txtField == null) {
			return;
		}
		
		myColor = Color.WHITE;
		
		if (isValid == false) {
			myColor = this.errorColor;
		}
		txtField.setBackground(myColor);
	}
	// End of setFieldStatus()

	private void saveToCookie() throws Exception {
		this.infoCookie.textE =
			this.m_txtSerial1.getText()
			+ strings[7]
			+ this.m_txtSerial2.getText()
			+ strings[12]
			+ this.m_txtSerial3.getText()
			;

		this.infoCookie.textA =
			this.m_txtCompany.getText();

		this.infoCookie.textB =
			this.m_txtName.getText();

		this.infoCookie.textC =
			this.m_txtEmail.getText();

		this.infoCookie.textD =
			this.m_txtPhone.getText();

		this.infoCookie.flagged =
			this.m_chkAgree.isSelected();
	}
	// End of function saveToCookie()

	// --------------------------------------------------------------------------
	// - Declaration of Variables
	// --------------------------------------------------------------------------

	private InfoCookie infoCookie = null;
	
	private final Color errorColor =
		Color.pink;

	// Local GUI Variables (Begins)
	private javax.swing.JButton m_btnCancel;
	private javax.swing.JButton m_btnOK;
	private javax.swing.JLabel m_lblAgree;
	private javax.swing.JLabel m_lblCompany;
	private javax.swing.JLabel m_lblEmail;
	private javax.swing.JLabel m_lblPhone;
	private javax.swing.JLabel m_lblMessage;
	private javax.swing.JLabel m_lblName;
	private javax.swing.JLabel m_lblSerial;
	private javax.swing.JScrollPane m_spEULA;
	private javax.swing.JTextPane m_txtEULA;
	private javax.swing.JButton m_btnEULA;
	private javax.swing.JCheckBox m_chkAgree;
	private javax.swing.JTextField m_txtSerial1;
	private javax.swing.JTextField m_txtSerial2;
	private javax.swing.JTextField m_txtSerial3;
	private javax.swing.JTextField m_txtCompany;
	private javax.swing.JTextField m_txtName;
	private javax.swing.JTextField m_txtEmail;
	private javax.swing.JTextField m_txtPhone;
	// Local GUI Variables (Ends)

	private static final String[] strings;

	// --------------------------------------------------------------------------
	// - Declaration of Methods
	// --------------------------------------------------------------------------

	// Decodes the XOR-obscured string table used by this dialog
	static {
	String[] strarr = new String[18]; java.util.Arrays.fill(strarr, "");
	int strindex = 0;
	String encoded = "";
	int declen = "".length();
	char dec = '\u0006';
	int enclen = -1;
	if (encoded.isEmpty()) strings = strarr; else
	outer:
	while(true){
		int base = 46;
		enclen++;
		String source = encoded.substring(enclen, enclen+dec);
		int start = -1;
		while(true){
			char[] chars = source.toCharArray();
			int charslen = chars.length;
			int i = 0;
			while(true){
				if(charslen <= i){
					String str = (new String(chars)).intern();
					switch(start){
					case 0:
						strarr[strindex++] = str;
						enclen += dec;
						if(enclen < declen){
							dec = encoded.charAt(enclen);
							break;
						}
						strings = strarr;
						break outer;
					default:
						strarr[strindex++] = str;
						enclen += dec;
						if(enclen < declen){
							dec = encoded.charAt(enclen);
							continue outer;
						}
						encoded = "";
						declen = "".length();
						dec = '\u000e';
						enclen = -1;
						break;
					}
					base = 79;
					enclen++;
					source = encoded.substring(enclen, enclen+dec);
					start = 0;
					break;
				}
				int xor;
				switch(i % 7){
					case 0: xor = base ^ 88; break;
					case 1: xor = base ^ 102; break;
					case 2: xor = base ^ 84; break;
					case 3: xor = base ^ 43; break;
					case 4: xor = base ^ 49; break;
					case 5: xor = base ^ 71; break;
					default: xor = base ^ 100; break;
				}
				chars[i] = (char)(chars[i] ^ xor);
				i++;
			}
		}
	}
	}

	private static Exception passException(java.lang.Exception e) {
        return e;
    }
}
// End of class RegistrationDlg
