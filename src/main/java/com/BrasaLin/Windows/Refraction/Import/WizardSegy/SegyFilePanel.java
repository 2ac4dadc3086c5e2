/*
 * Provides a wizard page where the user picks a Segy dictionary file to open, or names a new one
 * to create, and then starts the import. The open and save buttons update the shared
 * settings.dictionary, show its file name in a read-only field and call validatePage again.
 * validatePage enables the run button and sets the status and message labels from the dictionary's
 * checks; activate calls it each time the page is shown. Clicking run broadcasts an event through
 * the listener that getBroadcaster returns. All label and event text comes from lookupKeys, which
 * the static block fills once when the class loads.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SegyFilePanel extends LinearLayoutWidget implements WizardPage, ActionListener
{
    // Data
    protected SegyImportSettings settings;

    // Listeners
    protected GenericObjectListener listener = new GenericObjectListener();

    // GUI components
    protected JTextField fileField = new JTextField("");
    /**
     * Created in the constructor by createButton; actionPerformed tells the buttons apart by
     * comparing the event source against these references.
     */
    protected JButton saveButton;
    protected JButton openButton;
    protected JButton runButton;
    /**
     * statusLabel reports pre-stack validity beside the run button, while messageLabel reports
     * file name problems below the open and save row.
     */
    protected JLabel statusLabel = new JLabel(" ");
    protected JLabel messageLabel = new JLabel(" ");

    /**
     * Builds the page top to bottom: a title, a gap, the file row, the open/save row, the message
     * label, a gap and the run row, then a stretch that pushes the rows to the top. The settings
     * reference is kept, not copied, so dictionary changes made here are seen by any other holder
     * of the same object.
     */
    public SegyFilePanel(SegyImportSettings settings)
    {
        super(Direction.Vertical, 3, null);

        try
        {
            LinearLayoutWidget h;
            this.settings = settings;

            JLabel label = new JLabel(lookupKeys[0]);
            label.setBorder(BorderFactory.createRaisedBevelBorder());
            addComponent(label, 0);

            createGapLabel(30);

            h = createHorizontal(0, lookupKeys[6], 0);
            h.addComponent(fileField, 10);
            // Only the open and save handlers fill this field, so the shown path always comes from
            // the chooser.
            fileField.setEditable(false);

            h = createHorizontal(0, null, 0);
            openButton = h.createButton(lookupKeys[9], this, 0);
            saveButton = h.createButton(lookupKeys[8], this, 0);
            h.addStretch(10);

            addComponent(messageLabel, 0);

            createGapLabel(30);

            h = createHorizontal(0, lookupKeys[1], 0);
            runButton = h.createButton(lookupKeys[10], this, 0);
            h.addComponent(statusLabel, 10);
            addStretch(10);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // WizardPage implementation
    @Override
    public void prepare() { } // Nothing to do here

    @Override
    public void commit() { } // Nothing to do here either

    @Override
    public GenericObjectListener getBroadcaster() { return(listener); } // Return the listener

    @Override
    public boolean validatePage()
    {
        // Read before the try block and consulted only after the dictionary passes the pre-stack
        // check.
        RefractionContext[] context = SegyImportSettings.getSharedData();

        try
        {
            // Starts from a disabled button and a blank status, so each exit path below sets only
            // the state it needs.
            runButton.setEnabled(false);
            statusLabel.setText("");

            // A bad file name ends validation early with a red message, leaves the run button
            // disabled and reports the page invalid.
            if (!settings.dictionary.isFileNameValid())
            {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(lookupKeys[11]);
                return(false);
            }

            messageLabel.setText(" ");

            if (settings.dictionary.isValidPreStack())
            {
                runButton.setEnabled(true);
                statusLabel.setForeground(Color.blue);
                statusLabel.setText(lookupKeys[2]);
                if (context == null)
                    return(true);
            }

            statusLabel.setForeground(Color.red);
            statusLabel.setText(lookupKeys[7]);

            return(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

        // Reached only when an exception was caught, so any error makes the page invalid.
        return(false);
    }

    @Override
    public void activate()
    {
        // Validates again on every display, so the button and labels match the dictionary's
        // current state.
        try { validatePage(); } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    // Action listener implementation
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            String s;

            // Check for import button
            if (e.getSource() == runButton)
                listener.broadcast(this, lookupKeys[3]);

                // Check for save button
            else if (e.getSource() == saveButton)
            {
                // A null result means the chooser was cancelled, and nothing changes.
                s = Tools_Chooser.getSaveFileName(Segy_Dictionary.fileExtensions);

                if (s == null)
                    return;

                // A new file starts from a cleared dictionary that holds only the default entries
                // and then takes the chosen name.
                settings.dictionary.removeAll();
                settings.dictionary.addDefaultEntries();
                settings.dictionary.setFileName(s);
                fileField.setText(s);

                validatePage();
            }

            else if (e.getSource() == openButton) {
                String startMessage = lookupKeys[4];
                // Unlike save, open limits the choice to Segy_Dictionary extensions. The field
                // then shows the name as the dictionary reports it after setOpenFileName, not the
                // raw chooser result.
                FileNameExtensionFilter filter = new FileNameExtensionFilter(lookupKeys[5], Segy_Dictionary.fileExtensions);
                s = Tools_Chooser.getFileName(startMessage, filter);
                if (s == null)
                    return;
                settings.dictionary.setOpenFileName(s);
                fileField.setText(settings.dictionary.getFileName());
                validatePage();
            }
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }
    /**
     * Set once by the static block below; its entries supply the page text and the event name that
     * the run button broadcasts.
     */
    private static final String[] lookupKeys;

    // Decodes the packed key table: segments are XOR-ed with a position-dependent mask
    static {
        // Slots start as empty strings, so an index that is never decoded is still non-null.
        String[] keys = new String[12]; java.util.Arrays.fill(keys, "");
        int keyCount = 0;
        String lookupTable = "";
        int tableLength = "".length();
        // Length of the first segment; later lengths are read from the table itself, one char
        // placed just before each segment.
        char segmentLength = '\u00e0';
        int currentSegmentStart = -1;
        if (lookupTable.isEmpty()) { lookupKeys = keys; } else decode:
        while (true) {
            // The first pass uses 62 in the XOR key; the second pass switches to 18.
            int shiftValue = 62;
            // Moves past the length char, or off the -1 start, so the segment begins right after
            // it.
            currentSegmentStart++;
            String encodedSegment = lookupTable.substring(currentSegmentStart, currentSegmentStart + segmentLength);
            int stage = -1;
            while (true) {
                char[] charArray = encodedSegment.toCharArray();
                for (int index = 0; index < charArray.length; index++) {
                    int mask;
                    // The mask repeats every 7 chars. For example, index 9 gives 9 % 7 = 2 and
                    // mask 46, so in the first pass that char is XOR-ed with 62 ^ 46 = 16.
                    switch (index % 7) {
                        case 0:
                            mask = 21;
                            break;
                        case 1:
                            mask = 37;
                            break;
                        case 2:
                            mask = 46;
                            break;
                        case 3:
                            mask = 121;
                            break;
                        case 4:
                            mask = 63;
                            break;
                        case 5:
                            mask = 91;
                            break;
                        default:
                            mask = 64;
                            break;
                    }
                    charArray[index] = (char) (charArray[index] ^ (shiftValue ^ mask));
                }
                // Decoded keys are interned and stored in the order they appear.
                keys[keyCount++] = new String(charArray).intern();
                currentSegmentStart += segmentLength;
                // Stage -1 is the first pass and stage 0 the second; in the second pass, reaching
                // the table end publishes keys and leaves both loops.
                if (stage == 0) {
                    if (currentSegmentStart >= tableLength) {
                        lookupKeys = keys;
                        break decode;
                    }
                    segmentLength = lookupTable.charAt(currentSegmentStart);
                } else {
                    // In the first pass, remaining data restarts the outer loop, which resets
                    // shiftValue to 62 and stage to -1.
                    if (currentSegmentStart < tableLength) {
                        segmentLength = lookupTable.charAt(currentSegmentStart);
                        continue decode;
                    }
                    // Once the first table is used up, the code switches to the second table with
                    // a fixed first length of 16 and a start of -1, then falls through to the
                    // second-pass setup.
                    lookupTable = "";
                    tableLength = "".length();
                    segmentLength = '\u0010';
                    currentSegmentStart = -1;
                }
                shiftValue = 18;
                currentSegmentStart++;
                encodedSegment = lookupTable.substring(currentSegmentStart, currentSegmentStart + segmentLength);
                stage = 0;
            }
        }
    }
}
