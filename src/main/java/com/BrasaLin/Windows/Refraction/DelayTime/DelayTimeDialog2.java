/*
 * Shows a modal editor for delay-time settings, loading a DelayTimeConfig from the current
 * DelayProject's config path and displaying it through a DelayTimeMode view above a toolbar of
 * file, clipboard and OK/Cancel buttons. The dialog listens to the model, so every model event
 * re-runs validation, which updates the status label and enables OK only when the config passes.
 * OK commits view edits into the project and, unless embedded, asks whether to apply or discard
 * project changes, recalculates and broadcasts a columns change. Cancel and OK both dispose the
 * dialog, reload the project and release the view.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionManager;
import com.BrasaLin.Refraction.DelayTime.DelayTimeConfig;
import com.BrasaLin.Refraction.DelayTime.DelayProject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class DelayTimeDialog2 extends JDialog implements ActionListener, GenericObjectListener.Listener, ClipboardOwner
{
  /**
   * Label and message table filled once by the static block below; buttons and status text index
   * into it.
   */
  private static final String[] strings;

  static
  {
    // Every slot is pre-filled so that any index the decoder does not reach still holds a non-null
    // string; the second call continues at the index the first call returned.
    String[] decoded = new String[19]; java.util.Arrays.fill(decoded, "");
    int count = decodeStrings("", 4, 34, decoded, 0);
    decodeStrings("", 10, 111, decoded, count);
    strings = decoded;
  }

  // Decodes length-prefixed chunks of an encoded blob into out, starting at index count;
  // the first chunk's length is given, every later one is preceded by its length character.
  private static int decodeStrings(String blob, int firstLength, int key, String[] out, int count)
  {
    // An empty blob decodes nothing and returns count unchanged, leaving the caller's pre-filled
    // slots as they were.
    if (blob.isEmpty()) return count;
    int[] mask = {22, 62, 123, 46, 76, 85, 66};
    int length = blob.length();
    int chunkLength = firstLength;
    int pos = -1;
    while (true)
    {
      // pos starts at -1, so the first increment lands on index 0. With firstLength 4, characters
      // 0 to 3 are decoded and pos becomes 4, the character there gives the next length n, and pos
      // is incremented to 5 before reading characters 5 to 5+n-1.
      pos++;
      char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
      for (int i = 0; i < chars.length; i++)
        chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
      out[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos >= length)
        return count;
      chunkLength = blob.charAt(pos);
    }
  }

  /**
   * When true, the OK path skips both confirmation prompts, the columns broadcast and the final
   * delay-time check.
   */
  protected boolean embedded = false;
  protected RefractionContext host;
  protected DelayProject store;
  protected DelayTimeConfig model;
  protected DelayTimeMode view;
  protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
  protected JButton okButton = new JButton(strings[4]);
  protected JButton cancelButton = new JButton(strings[16]);
  protected JButton saveAsButton = new JButton(strings[0]);
  protected JButton openButton = new JButton(strings[11]);
  protected JButton appendButton = new JButton(strings[3]);
  protected JButton copyButton = new JButton(strings[12]);
  protected JButton replaceButton = new JButton(strings[5]);
  protected JButton importButton = new JButton(strings[17]);
  protected JButton exportButton = new JButton(strings[15]);
  
  /**
   * Readable after the constructor returns, because the modal setVisible call blocks until the
   * dialog is disposed; only the OK path sets it to true.
   */
  public boolean accepted = false;
  
  public DelayTimeDialog2(DelayTimeMode.DelayTimeViewOwner owner, boolean embedded)
  {
    try
    {
      this.embedded = embedded;
      
      host = RefractionContext.getInstance();
      store = host.getDelayProject();
      String path = store.getConfigPath();
      
      model = new DelayTimeConfig();
      // The model starts from the project's saved config, and registering this dialog as listener
      // makes later model changes re-run refreshStatus.
      model.load(path);
      model.addListener(this);
      
      getContentPane().setLayout(new BorderLayout());
      view = new DelayTimeMode(model, owner);
      
      Tools_FontChanger.changeSizeOfFont(statusLabel, 2);
      LinearLayoutWidget statusToolBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      statusToolBar.addComponent(okButton, 0);
      statusToolBar.addComponent(cancelButton, 0);
      statusToolBar.addComponent(statusLabel, 10);
      statusToolBar.addComponent(saveAsButton, 0);
      statusToolBar.addComponent(openButton, 0);
      statusToolBar.addComponent(appendButton, 0);
      statusToolBar.addComponent(replaceButton, 0);
      statusToolBar.addComponent(copyButton, 0);
      statusToolBar.addComponent(importButton, 0);
      statusToolBar.addComponent(exportButton, 0);

      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      saveAsButton.addActionListener(this);
      openButton.addActionListener(this);
      appendButton.addActionListener(this);
      copyButton.addActionListener(this);
      replaceButton.addActionListener(this);
      importButton.addActionListener(this);
      exportButton.addActionListener(this);
      
      getContentPane().add(view, strings[2]);
      getContentPane().add(statusToolBar, strings[1]);
            
      // Validated once before showing, so OK starts enabled only for a config that already passes.
      refreshStatus();
      
      // With application modality, setVisible below does not return until dispose, so requestFocus
      // and the caller's next statement run after the dialog has closed.
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setSize(1150, 850);
      setTitle(strings[8]);
      setLocationRelativeTo(null);
      setVisible(true);
      requestFocus();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  protected boolean refreshStatus()
  {
    try
    {
      // Disabled first so every early return, including an exception, leaves OK disabled; only a
      // full pass re-enables it.
      okButton.setEnabled(false);
      
      int rows = model.getLayerCount();
      // A config with no layers fails immediately, without checking any rows.
      if (rows < 1)
      {
        statusLabel.setForeground(Color.RED);
        statusLabel.setText(strings[14]);
        return false;
      }
      // Rows are checked from index 1 to rows-1, and the first invalid one stops the scan. With 5
      // rows and row 3 invalid, the message holds the count 5 and the row 3.
      for (int row = 1; row < rows; row++)
        if (!model.isRowValid(row))
        {
          statusLabel.setForeground(Color.RED);
          statusLabel.setText(strings[6] + Integer.toString(rows) + strings[18] + Integer.toString(row));
          return false;
        }
      // Runs only after every checked row passes, and shows the model's own validation text.
      if (!model.isValid())
      {
        statusLabel.setForeground(Color.RED);
        statusLabel.setText(model.validationMessage);
        return false;
      }
      statusLabel.setForeground(Color.BLUE);
      statusLabel.setText(strings[9]);
      okButton.setEnabled(true);
      return true;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      return false;
    }
  }
  
  // Listener for events from this.model
  
  public void handleGenericObjectListener(Object sender, Object message)
  {
    try
    {
      // Events from any other sender are ignored.
      if (sender == model)
        refreshStatus();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  // ClipboardOwner method
  
  public void lostOwnership(Clipboard c, Transferable t)
  {
    // do nothing
  }
  
  // This method writes a image to the system clipboard.
  protected void copyImageToClipboard()
  {
    try
    {
      BufferedImage image;
      
      // getBounds is in screen coordinates for a top-level dialog, so the capture covers the
      // dialog's own area on screen, including anything drawn over it.
      Rectangle rect = getBounds(); // or choose whatever relevant portion.
      image = new Robot().createScreenCapture(rect);
      ImageTransferable transferable = new ImageTransferable(image);
      
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      // This dialog is passed as the clipboard owner; its lostOwnership does nothing.
      clipboard.setContents(transferable, this);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  private class ImageTransferable implements Transferable {
    Image image;

    public ImageTransferable(Image image)
    {
      this.image = image;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
      // Only the image flavor is served, and only while an image is held; any other request
      // throws.
      if (flavor.equals(DataFlavor.imageFlavor) && image != null)
        return image;
      else
        throw new UnsupportedFlavorException(flavor);
    }

    public DataFlavor[] getTransferDataFlavors()
    {
      DataFlavor[] flavors = new DataFlavor[1];
      flavors[0] = DataFlavor.imageFlavor;
      return flavors;
    }
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
      DataFlavor[] flavors = getTransferDataFlavors();
      for (int i = 0; i < flavors.length; i++)
      {
        if (flavor.equals(flavors[i]))
          return true;
      }
      return false;
    }
  } 
  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // Reset on every button press, so any action other than a completed OK leaves accepted
      // false.
      accepted = false;
      
      if (e.getSource() == copyButton)
      {
        // Copy captures the screen and returns without touching the model or the status.
        copyImageToClipboard();
        return;
      }
      
      if (e.getSource() == importButton)
      {
        String path = Tools_Chooser.getFileName();
        if (path == null)
          return;
        
        // Load replaces the model contents from the chosen file, then the view table is rebuilt
        // and validation re-run so the status matches the new data.
        model.load(path);
        view.reloadTable();
        
        refreshStatus();
        return;
      }
      
      if (e.getSource() == exportButton)
      {
        String path = Tools_Chooser.getFileName();
        if (path == null)
          return;
        
        // Export writes the model as it stands and does not re-validate.
        model.save(path);
        return;
      }
      
      if (e.getSource() == replaceButton)
      {
        String path = Tools_Chooser.getFileName();
        if (path == null)
          return;
        
        model.load(path);
        view.reloadTable();
        
        refreshStatus();
        return;
      }
      
      if (e.getSource() == appendButton)
      {
        String path = Tools_Chooser.getFileName();
        if (path == null)
          return;
        
        // Append adds the file's contents to the existing model instead of replacing it, then
        // refreshes the view and status like a load.
        model.appendFrom(path);
        view.reloadTable();
        
        refreshStatus();
        return;
      }
      
      if (e.getSource() == openButton)
      {
        String path = Tools_Chooser.getFileName();
        if (path == null)
          return;
        
        model.load(path);
        view.reloadTable();
        
        refreshStatus();
        return;
      }
      
      if (e.getSource() == saveAsButton)
      {
        String path = Tools_Chooser.getSaveFileName(null);
        if (path != null)
        {
          // confirmSuffix is given strings[13] so the saved path carries that suffix.
          path = Tools_Strings.confirmSuffix(path, strings[13]);
          model.save(path);
        }
        return;
      }
      
      if (e.getSource() == okButton)
      {
        // Pending edits in the view are committed first so applyConfig receives the values
        // currently shown.
        view.commitEdits();
        
        store.applyConfig(model);
        
        if (!embedded)
        {
          // Yes applies the project changes; any other answer, including closing the prompt,
          // discards them and restores the saved state.
          int answer = JOptionPane.showConfirmDialog(null, strings[10], "", JOptionPane.YES_NO_OPTION);
          if (answer == JOptionPane.YES_OPTION)
          {
            store.applyChanges();
          }
          else
          {
            store.discardChanges();
            store.restoreSaved();
          }
          
          // Recalculation runs after either answer.
          store.recalculate();
          
          answer = JOptionPane.showConfirmDialog(null, strings[7], "", JOptionPane.YES_NO_OPTION);
          if (answer == JOptionPane.YES_OPTION)
          {
            // A second Yes opens the scan options dialog before the columns broadcast.
            new ScanOptionsDialog();
          }

          Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
        }
        
        accepted = true;
        // Disposed before the project reload and view release, so these run after the dialog has
        // closed.
        dispose();
        
        RefractionContext.getInstance().getDelayProject().reload();

        view.release();
        
        if (!embedded)
          RefractionManager.getInstance().checkDelayTime();
      }
      
      if (e.getSource() == cancelButton)
      {
        // Cancel never calls applyConfig, so model edits are left out of the project, which is
        // then reloaded.
        dispose();
        
        RefractionContext.getInstance().getDelayProject().reload();
        
        view.release();
      }
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
}
