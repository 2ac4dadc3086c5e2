/*
 * Shows a modal window that runs an action plan on a Worker and polls it once a second until the
 * Worker finishes. Each constructor builds a ProgressPanel over a new Worker, gives the plan to
 * the Worker, starts the Swing timer and then blocks in setVisible until the dialog is disposed.
 * Timer ticks return to actionPerformed on the event thread: the first tick is ignored, the second
 * starts the Worker, and later ticks refresh the panel. Once the Worker reports finished, the
 * timer stops and the window closes itself. Label texts come from a static table that is built
 * when the class loads.
 */
package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.Worker;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

public class ProgressDialog extends JDialog implements ActionListener
// purpose: display the status of a running Worker
{
  /**
   * Drives all polling. Its initial delay equals its period, so ticks arrive about 1, 2 and 3
   * seconds after start, and the Worker is started on the second tick.
   */
  protected Timer refreshTimer = new Timer(1000, this); // 1000 ms = 1 second

  /**
   * Set once the Worker has been started, so later ticks only refresh or finish.
   */
  protected boolean workStarted = false;
  /**
   * Counts timer ticks; it is used only to ignore the first tick.
   */
  protected int tickCount = 0;

  protected ProgressPanel progressPanel;
  protected JButton closeButton;
  protected Worker worker;

  public ProgressDialog(ActionManager theActionManager)
  // purpose: construct a new ProgressDialog and run the given action plan
  //   theActionManager == action plan to execute
  // note: if theActionManager is null, uses current action plan
  {
    closeButton = new JButton(labels[9]);
    try
    {
      // construct window

      getContentPane().setLayout(new BorderLayout());

      worker = new Worker();

      progressPanel = new ProgressPanel(worker);
      getContentPane().add(progressPanel, labels[4]);

      LinearLayoutWidget lw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      lw.addStretch(10);
      lw.addComponent(closeButton, 0);
      lw.addStretch(10);
      closeButton.setEnabled(false);
      closeButton.addActionListener(this);
      getContentPane().add(lw, labels[6]);

      if (theActionManager == null)
        theActionManager = (RefractionContext.getInstance().getActionManager());

      worker.setActionManager(theActionManager);
      refreshTimer.start();

      // Height grows by 14 pixels per action on a 450 base; for example, 10 actions give 450 + 140
      // = 590.
      int h = 450 + 14 * theActionManager.getActionCount();
      setSize(700, h);
      setLocationRelativeTo(null);

      // The title ends with the run log path from the shared context.
      String strFullRunLogPath = RefractionContext.getInstance().getRunLogPath();
      setTitle(labels[8] + strFullRunLogPath);
      
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      // Because the dialog is application-modal, setVisible blocks while the modal event loop
      // handles the timer ticks, so the constructor returns only after dispose.
      setVisible(true);
      requestFocus();
    } // try
    catch(Exception e)
    {
      // Any failure while building or showing the dialog is handed to ExceptionMonitor and not
      // rethrown.
      ExceptionMonitor.add(e);
    }
  } // constructor

  /**
   * Builds the same window as the first constructor, but uses different label slots for the
   * button, the layout positions and the title, and ends the title with theTitle instead of the
   * run log path.
   */
  public ProgressDialog(ActionManager theActionManager, String theTitle)
  // purpose: construct a progress dialog and run the action plan
  //   using a custom title
  // note: if theActionManager is null, uses current action plan
  {
    closeButton = new JButton(labels[0]);
    try
    {
      // construct window

      getContentPane().setLayout(new BorderLayout());

      worker = new Worker();

      progressPanel = new ProgressPanel(worker);
      getContentPane().add(progressPanel, labels[2]);

      LinearLayoutWidget lw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      lw.addStretch(10);
      lw.addComponent(closeButton, 0);
      lw.addStretch(10);
      closeButton.setEnabled(false);
      closeButton.addActionListener(this);
      getContentPane().add(lw, labels[3]);

      if (theActionManager == null)
        theActionManager = (RefractionContext.getInstance().getActionManager());

      worker.setActionManager(theActionManager);
      refreshTimer.start();

      int h = 450 + 14 * theActionManager.getActionCount();
      setSize(700, h);
      setLocationRelativeTo(null);

      setTitle(labels[7] + theTitle);

      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setVisible(true);
      requestFocus();
    } // try
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  } // constructor

  @Override
  public void actionPerformed(ActionEvent e)
  // purpose: respond to timer or button; first or final timer starts worker or ends event loop
  {
    try
    {
      if (e.getSource() == refreshTimer)
      {
        tickCount++;
        // Ignoring the first tick makes the Worker start about one timer period after the dialog
        // is shown.
        if (tickCount <= 1)
          return;  // skip the first tick

        // While the Worker is alive, each tick only refreshes the panel. A tick in which the
        // Worker is neither alive nor finished does nothing.
        if (!workStarted)
        {
          System.out.println(labels[1]);

          workStarted = true;

          // Started on the event thread from a tick, after the dialog is already showing.
          worker.startWorker();
          //start Worker, and we will watch here
        } // if not running
        else if (worker.isAlive())
          progressPanel.refresh();
        else if (worker.isFinished())
        {
          System.out.println(labels[5]);

          // A final refresh lets the panel run its one-time end-of-run reset. The timer is then
          // stopped so no more ticks arrive.
          progressPanel.refresh();

          refreshTimer.stop();

          closeButton.setEnabled(true);

          dispose();
        } // else if completely finished
      } // if refresh timer ticked

      // Disposing the dialog ends the modal wait in the constructor.
      if (e.getSource() == closeButton)
        dispose();
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  } // actionPerformed()
  
  /**
   * Class-wide flag shared by every dialog; the static initializer sets it to true when the class
   * loads.
   */
  private static boolean suppressed = false;

  public static void setSuppressed(boolean isSuppressed)
  {
    suppressed = isSuppressed;
  } // setSuppressed()

  public static boolean isSuppressed()
  {
    return suppressed;
  } // isSuppressed()

  /**
   * Overrides Window.isActive, so it returns the negation of the class-wide flag rather than the
   * window's focus state.
   */
  public boolean isActive()
  {
    return !isSuppressed();
  }

  /**
   * Indexed by the instance field initializers and the constructors. This works because static
   * initialization completes before any instance is built.
   */
  private static final String[] labels;

    /**
     * Splits data into chunks. Each character of a chunk is XORed with key ^ mask, where mask
     * cycles by index % 7, and the character after each chunk gives the next chunk's length. The
     * first pass uses key 24 and the next pass uses key 126.
     */
    static
      {
        setSuppressed(true);

    // decode the label strings
    String[] decoded = new String[10];
    int count = 0;

    String data = "";
    int dataLength = "".length();
    char chunkLength = 5;
    int pos = -1;
    if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
decodeLoop:
    while (true)
    {
      int key = 24;
      pos++;
      // pos has already been advanced past the length character, or from -1 to 0 for the first
      // chunk.
      String chunk = data.substring(pos, pos + chunkLength);
      int mode = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        while (true)
        {
          if (charCount <= index)
          {
            String text = new String(chars).intern();
            switch (mode)
            {
              case 0:
                decoded[count++] = text;
                // pos now points at the character holding the next chunk's length. Decoding ends
                // once pos reaches dataLength.
                if ((pos += chunkLength) < dataLength)
                {
                  chunkLength = data.charAt(pos);
                  break;
                }
                labels = decoded;
                break decodeLoop;
              default:
                decoded[count++] = text;
                if ((pos += chunkLength) < dataLength)
                {
                  chunkLength = data.charAt(pos);
                  continue decodeLoop;
                }
                data = "";
                dataLength = "".length();
                chunkLength = '\t';
                pos = -1;
                break;
            }
            key = 126;
            pos++;
            chunk = data.substring(pos, pos + chunkLength);
            mode = 0;
            break;
          }
          char current = chars[index];
          int mask;
          switch (index % 7)
          {
            case 0:
              mask = 37;
              break;
            case 1:
              mask = 11;
              break;
            case 2:
              mask = 32;
              break;
            case 3:
              mask = 118;
              break;
            case 4:
              mask = 78;
              break;
            case 5:
              mask = 104;
              break;
            default:
              mask = 14;
              break;
          }
          chars[index] = ((char) (current ^ (key ^ mask)));
          index++;
        }
      }
    } //decodeLoop
      } //static
}
