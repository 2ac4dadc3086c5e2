/*
 * Shows the licence settings of a LicenseConfig as labelled text fields, with a message line and
 * Check out and Cancel buttons. Check out copies every field back into the config, saves the
 * settings, checks the licence out and shows the config's error message. The window holding the
 * panel closes only when that checkout succeeded. Cancel closes the window without touching the
 * config, leaving getValidated false. keyData is a static array shared by all panels, set and read
 * from outside.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Panel of the licence settings, shown when a licence could not be checked out: the settings
 * are edited, saved and the licence checked out again.
 */
public class SettingsPanel extends JPanel implements ActionListener {
    /**
     * Static, so one array serves every panel; setKeyData stores the caller's array and getKeyData
     * returns that same array, not a copy.
     */
    private static int[] keyData;

    protected final LicenseConfig config;
    /**
     * Set only by a checkout, so it stays false after Cancel or a failed checkout.
     */
    protected boolean validated = false;
    protected final JTextField serverAddressField, customerField, companyField, projectField, productCodeField,
            regionField, versionField, channelField, siteField, secondaryKeyField, hostIdField, serialNumberField,
            licenseFilePathField;
    protected final JButton checkoutButton = new JButton("Check out");
    protected final JButton cancelButton = new JButton("Cancel");
    protected final JLabel messageLabel = new JLabel(" ");

    public static int[] getKeyData() {
        return keyData;
    }

    public static void setKeyData(int[] data) {
        keyData = data;
    }

    public SettingsPanel(LicenseConfig config) {
        super(new BorderLayout());
        this.config = config;
        // Any number of rows in two columns with 4-pixel gaps, so each addField call fills one row
        // with a label and its field.
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        serverAddressField = addField(fields, "Server address", config.getServerAddress());
        customerField = addField(fields, "Customer", config.getCustomer());
        companyField = addField(fields, "Company", config.getCompany());
        projectField = addField(fields, "Project", config.getProject());
        productCodeField = addField(fields, "Product code", config.getProductCode());
        regionField = addField(fields, "Region", config.getRegion());
        versionField = addField(fields, "Version", config.getVersion());
        channelField = addField(fields, "Channel", config.getChannel());
        siteField = addField(fields, "Site", config.getSite());
        secondaryKeyField = addField(fields, "Secondary key", config.getSecondaryKey());
        hostIdField = addField(fields, "Host id", config.getHostId());
        serialNumberField = addField(fields, "Serial number", config.getSerialNumber());
        licenseFilePathField = addField(fields, "Licence file", config.getLicenseFilePath());
        add(fields, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        buttons.add(checkoutButton);
        buttons.add(cancelButton);
        // Both buttons share actionPerformed, which tells them apart by the event source.
        checkoutButton.addActionListener(this);
        cancelButton.addActionListener(this);
        JPanel south = new JPanel(new BorderLayout());
        // Shows any error left by an earlier checkout attempt as soon as the panel opens.
        messageLabel.setText(config.getErrorMessage());
        south.add(messageLabel, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);
        add(south, BorderLayout.SOUTH);
    }

    protected JTextField addField(JPanel panel, String label, String value) {
        // The field starts with the config's current value; 24 columns sets its preferred width.
        JTextField field = new JTextField(value, 24);
        panel.add(new JLabel(label));
        panel.add(field);
        return field;
    }

    /** Whether the licence was checked out with the settings of this panel. */
    public Boolean getValidated() {
        return validated;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == checkoutButton) {
                config.setServerAddress(serverAddressField.getText());
                config.setCustomer(customerField.getText());
                config.setCompany(companyField.getText());
                config.setProject(projectField.getText());
                config.setProductCode(productCodeField.getText());
                config.setRegion(regionField.getText());
                config.setVersion(versionField.getText());
                config.setChannel(channelField.getText());
                config.setSite(siteField.getText());
                config.setSecondaryKey(secondaryKeyField.getText());
                config.setHostId(hostIdField.getText());
                config.setSerialNumber(serialNumberField.getText());
                config.setLicenseFilePath(licenseFilePathField.getText());
                // Settings are saved before the checkout, so they persist even when the checkout
                // then fails.
                config.saveSettings();
                validated = config.checkoutLicense();
                messageLabel.setText(config.getErrorMessage());
                // A failed checkout keeps the window open with the config's error shown, so the
                // settings can be corrected and tried again.
                if (!validated) return;
            }
            // Reached by Cancel or by a successful checkout; when the panel is not inside a
            // window, nothing is closed.
            Window window = SwingUtilities.getWindowAncestor(this);
            if (window != null) window.dispose();
        } catch (Exception e) {
            // An exception from saving or checkout is reported and leaves the window open.
            ExceptionMonitor.add(e);
        }
    }
}
