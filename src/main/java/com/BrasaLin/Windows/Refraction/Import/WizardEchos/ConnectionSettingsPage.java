/*
 * A wizard page holds a form with a file path, a file name and a selected index, with a red status
 * label beneath it. The page shares its EchosWizardState with the other pages. validatePage
 * requires both text fields to be filled and the combined path to exist relative to the session
 * directory, and it writes a message to the label when either check fails. commit copies the form
 * into the wizard state and reopens the survey through the native bridge, but only when a value
 * changed or no survey is open yet. Exceptions are passed to ExceptionMonitor instead of being
 * thrown to the wizard.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosNativeBridge;
import com.BrasaLin.Echos.EchosSession;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Echos.EntryFields;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

// ConnectionSettingsPage is a wizard page which allows selection of the Paradigm study name and format.

public class ConnectionSettingsPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener
{
    /**
     * Source of the path, file name and index that validatePage and commit read.
     */
    protected EntryFields settingsForm;
    /**
     * Shared wizard state; commit writes filePath, surveyFileName, selectedIndex, survey and
     * offsets into it.
     */
    protected EchosWizardState wizardState;
    protected JLabel statusLabel;

    // Status display messages.
    private static final String[] messages;

    /**
     * Because encoded has no characters, the first branch assigns the three-slot values array to
     * messages and the decoding loop never runs.
     */
    static
    {
        String[] values = new String[3]; java.util.Arrays.fill(values, "");
        int valueIndex = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first chunk; after each chunk, the character at the new position gives the
        // length of the next one.
        char chunkLength = '\b';
        int position = -1;
        if (encoded.isEmpty()) { messages = values; } else emptyCheck:
        while (true)
        {
            // Steps past the length character so the substring starts at the chunk itself.
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int charCount = chars.length;
            char[] chars1 = chars;
            int key = 86;
            int charIndex = 0;
            while (true)
            {
                int count = charCount;
                char[] chars2 = chars1;
                int keyCopy = key;
                charCount = count;
                // Once every character of the chunk is transformed, the chunk is stored in the
                // next slot. The loop continues only if position is still inside encoded.
                if (count <= charIndex)
                {
                    String decoded = new String(chars1).intern();
                    int charCountCopy = charCount;
                    values[valueIndex++] = decoded;
                    if ((position += chunkLength) < encodedLength)
                    {
                        chunkLength = encoded.charAt(position);
                        break;
                    }
                    messages = values;
                    break emptyCheck;
                }
                char[] chars3 = chars1;
                int keyValue = key;
                int index = charIndex;
                char current = chars3[index];
                int mask;
                // The mask cycles every seven characters. For example, charIndex 9 gives 9 % 7 =
                // 2, so mask 126 is used, and with key 86 the character is XORed with 86 ^ 126 =
                // 40.
                switch (charIndex % 7)
                {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 66;
                        break;
                    case 5:
                        mask = 4;
                        break;
                    default:
                        mask = 58;
                        break;
                }
                // The XOR is done in place in the chunk's own char array, which new String then
                // reads.
                chars3[index] = (char) (current ^ (keyValue ^ mask));
                charIndex++;
            }
        }
    }

    // constructor
    public ConnectionSettingsPage(EchosWizardState _wizardState)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try
        {
            wizardState = _wizardState;

            settingsForm = new EntryFields();

            statusLabel = new JLabel();

            // Add status widgets to the panel
            this.addComponent(settingsForm, 0);
            this.addComponent(statusLabel, 0);

            // Red marks every text this label shows as an error.
            statusLabel.setForeground(Color.red);
        }
        catch (Exception theException)
        {
            ExceptionMonitor.add(theException);
        }
    }

    // Store the settings in the current form, in the wizard.
    @Override
    public void commit()
    {
        try
        {
            // Set if any form value differs from the stored state, so an unchanged form does not
            // reopen the survey.
            boolean changed = false;

            if (!wizardState.filePath.equals(settingsForm.getFilePath()))
            {
                changed = true;
            }

            if (!wizardState.surveyFileName.equals(settingsForm.getFileName()))
            {
                changed = true;
            }

            if (wizardState.selectedIndex != settingsForm.getSelectedIndex())
            {
                changed = true;
            }
            // A missing survey forces an open even when the form matches the state, as on the
            // first commit.
            if (wizardState.survey == null)
            {
                changed = true;
            }

            if (changed)
            {
                wizardState.filePath = settingsForm.getFilePath();
                wizardState.surveyFileName = settingsForm.getFileName();
                wizardState.selectedIndex = settingsForm.getSelectedIndex();
                wizardState.survey = EchosNativeBridge.openSurvey(wizardState.filePath, wizardState.surveyFileName, wizardState.selectedIndex);
                // Offsets were row indices into the old survey, so they are cleared;
                // ImportSelectionPage.commit sets them again from its own selection.
                wizardState.offsets = null;
            }
        }
        catch (Exception theException)
        {
            ExceptionMonitor.add(theException);
        }
    }

    // Set the form's view to the settings given in the wizard state.
    @Override
    public void activate()
    {
        // Only clears the status text; the form fields keep whatever they already hold.
        statusLabel.setText("");
    }

    // Are the settings on the wizard page valid?
    @Override
    public boolean validatePage()
    {
        try
        {
            this.statusLabel.setText("");

            String filePath = settingsForm.getFilePath();
            String fileName = settingsForm.getFileName();

            // An empty path or name fails here, before any lookup on disk.
            if (filePath.length() == 0 || fileName.length() == 0)
            {
                statusLabel.setText( messages[2] );

                return false;
            }

            String echosFolder = EchosSession.getSessionDirectory();
            // No separator is inserted, so "data/" + "s.svy" gives "data/s.svy" but "data" +
            // "s.svy" gives "datas.svy".
            String fullPath = filePath + "" + fileName;
            

            // The combined path is checked against the session directory rather than the working
            // directory.
            boolean exists = XtParadigmSurvey.existsIn( fullPath , echosFolder );

            if (!exists)
            {
                //show which file is needed and the folder it was looked for in
                statusLabel.setText(messages[0] + fullPath + messages[1] + echosFolder + "");

                return false;
            }

        } catch (Exception theException)
        {
            ExceptionMonitor.add(theException);
        }

        // Reached when both fields are filled and the file was found.
        return true;
    }

    // Reset the state of the current page; there is nothing to reset here.
    @Override
    public void prepare()
    {
    }

    // Get the listener for this panel.
    @Override
    public GenericObjectListener getBroadcaster()
    {
        // No broadcaster is provided for this page.
        return null;
    }

    // There are no listener events from this page.
    @Override
    public void actionPerformed(ActionEvent theEvent)
    {
        try
        {
            // Forwards to the handler below, whose body is empty.
            handleGenericObjectListener(null, null);
        }
        catch (Exception theException)
        {
            ExceptionMonitor.add(theException);
        }
    }

    public void handleGenericObjectListener(Object source, Object data)
    {
    }
}
