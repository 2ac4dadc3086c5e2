/*
 * A wizard page where the user picks SEG-Y files and sees whether the current selection can be
 * used. Any change broadcast by the file list, and each activation of the page, runs validatePage.
 * validatePage first calls collectValidFiles, which checks each listed name through a Segy
 * instance, keeps the files that pass, adds up their byte counts and shows an error dialog for
 * each file that fails. The status label then turns red or blue depending on whether any file is
 * left. commit copies the surviving names into the shared settings, and every method routes its
 * exceptions to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SegyFileStep  extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener
{
  protected SegyImportSettings settings;
  protected FileListWidget fileChooser;
  protected JLabel statusLabel;
  protected double totalBytes;
  /**
   * Filled once by the static block: slot 2 labels the file list, slots 0 and 1 are the good and
   * bad status texts, and slot 3 is appended to a rejected file name in the error dialog.
   */
  private static final String[] strings;

  // Decodes the string table at class load.
  static {
    // Pre-filling keeps every slot non-null even if the decoder writes fewer than four entries.
    String[] table = new String[4]; java.util.Arrays.fill(table, "");
    int index = decodeStrings("", 2, 39, table, 0);
    // Starts at the index returned by the first call, so the two runs fill consecutive slots.
    decodeStrings("", 20, 25, table, index);
    strings = table;
  }

  /**
   * Splits packed into chunks, XORs each char with key ^ mask[n % 7] so the mask repeats every
   * seven positions, interns the result into out, and returns the next free slot. The first
   * chunk's length comes from the length argument, and each later chunk is preceded by one char
   * that holds its length.
   */
  private static int decodeStrings(String packed, int length, int key, String[] out, int index)
  {
    int[] mask = {16, 93, 87, 42, 53, 108, 115};
    int pos = 0;
    if (packed.isEmpty()) return index; while (true) {
      char[] chars = packed.substring(pos, pos + length).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
      }
      out[index++] = new String(chars).intern();
      pos += length;
      if (pos >= packed.length()) {
        return index;
      }
      // The char right after a chunk gives the size of the next chunk, and pos then skips past
      // that char.
      length = packed.charAt(pos);
      pos++;
    }
  }

  public SegyFileStep(SegyImportSettings settings)
  {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);

    fileChooser = new FileListWidget(SegyFileStep.strings[2]);
    statusLabel = new JLabel(" ");
    totalBytes = 0.0D;
    try {
      this.settings = settings;

      addComponent(fileChooser, 10);
      addComponent(statusLabel, 0);

      // Registering here makes every broadcast from the file list re-run validatePage, which in
      // turn prunes bad files.
      fileChooser.getBroadcaster().addListener(this);
    } catch (Exception ex) { ExceptionMonitor.add(ex); }
  }

  @Override
  public void prepare()
  {
  }

  public void handleGenericObjectListener(Object sender, Object arg)
  {
    try {
      validatePage();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public GenericObjectListener getBroadcaster()
  {
    return null;
  }

  protected void collectValidFiles()
  {
    RefractionContext[] data = SegyImportSettings.getSharedData();
    try
    {
      // Reset on each pass so repeated validations do not pile up sizes counted in earlier runs.
      this.totalBytes = 0.0D;
      ArrayList<String> names = new ArrayList<>();

      for (String fileName : fileChooser.getFileNames()) {
        Segy segy = new Segy();
        segy.setFileName(fileName);
        if (data != null) {
          return;
        }
        if (segy.isFileOK()) {
          names.add(fileName);
          this.totalBytes += segy.fileByteCount();
        }
        else {
          // Message type 0 is JOptionPane.ERROR_MESSAGE, and the null parent centres the dialog on
          // the screen.
          JOptionPane.showMessageDialog(null, fileName + SegyFileStep.strings[3], " ", 0);
        }
        if (data != null)
        {
          break;
        }
      }
      // Writing the filtered list back removes rejected files from the widget, so with three
      // chosen files and one bad one, the list shows two afterwards.
      fileChooser.setFileNames(names, false);
    } catch (Exception ex) { ExceptionMonitor.add(ex); }
  }

  @Override
  public boolean validatePage()
  {
    try
    {
      collectValidFiles();
      // Checked after pruning, so a list whose files all fail counts as empty and blocks the page.
      if (fileChooser.getFileNames().size() < 1) {
        this.statusLabel.setForeground(Color.red);
        this.statusLabel.setText(SegyFileStep.strings[1]);
        return false;
      }

      this.statusLabel.setForeground(Color.blue);
      this.statusLabel.setText(SegyFileStep.strings[0]);
      return true;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }return false;
  }

  @Override
  public void commit()
  {
    try
    {
      this.settings.extraStrings = fileChooser.getFileNames();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void activate()
  {
    try
    {
      // Re-validating on entry keeps the status label and the pruned list current each time the
      // page is shown.
      validatePage();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
}
