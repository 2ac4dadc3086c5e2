/*
 * Lays out a results table, six labelled status rows ending in a progress bar, and stop and cancel
 * buttons for one Worker, and copies the Worker's progress into them whenever refresh is called.
 * The table uses the Worker's own table model, so it shows the Worker's rows directly and only
 * needs change notifications. Progress text and the percentage come from the Worker's
 * ActionProgress buffer, which refresh drains on each call; the caller decides how often refresh
 * runs. The buttons only pass requests to the Worker. Row captions and button texts come from a
 * static table that is built when the class loads.
 */
package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionProgress;
import com.BrasaLin.Action.Worker;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;

public class ProgressPanel extends LinearLayoutWidget implements ActionListener
// purpose: display the status of a Worker
{
    protected TableScrollPane resultTable = new TableScrollPane();
    protected JProgressBar progressBar = new JProgressBar();
    /**
     * The value labels sit in column 1 of the grid, next to captions in column 0, and only refresh
     * changes their text.
     */
    protected JLabel timeLabel = new JLabel("", JLabel.CENTER);
    protected JLabel itemsLabel = new JLabel("", JLabel.CENTER);
    protected JLabel speedLabel = new JLabel("", JLabel.CENTER);
    protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
    protected JLabel detailLabel = new JLabel("", JLabel.CENTER);

    
    /**
     * Button captions index the static labels table, which is filled before any instance field
     * initializer runs.
     */
    protected JButton stopButton = new JButton(labels[3]);
    protected JButton cancelButton = new JButton(labels[1]);
    /**
     * Guards the one-time end-of-run reset in refresh. It is never cleared, so a panel handles
     * only one finished run.
     */
    protected boolean finished = false;
    protected Worker worker;

    public ProgressPanel(Worker theWorker)
    // purpose: construct a new ProgressPanel
        //   theWorker == Worker doing all the work
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try
        {
            worker = theWorker;

            addComponent(resultTable, 10);
            // The table shares the Worker's model, so refresh only fires change events instead of
            // copying data.
            resultTable.getTable().setModel(worker.getTableModel());
            
            // disallow auto-resize
            resultTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // With auto-resize off, columns keep at least these widths instead of being squeezed
            // to fit the viewport. The column indices come from the Worker.
            resultTable.getTable().getColumnModel().getColumn(worker.primaryColumn).setMinWidth(180);
            resultTable.getTable().getColumnModel().getColumn(worker.secondaryColumn).setMinWidth(180);
            resultTable.getTable().getColumnModel().getColumn(worker.mediumColumn).setMinWidth(130);
            resultTable.getTable().getColumnModel().getColumn(worker.narrowColumn).setMinWidth(80);

            timeLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            timeLabel.setForeground(Color.blue);
                    
            progressBar.setMinimum(0);
            // The range 0 to 1000 holds tenths of a percent, so the bar moves in 0.1% steps.
            progressBar.setMaximum(1000);
            progressBar.setStringPainted(true);
                    
            GridLayoutWidget gw = this.createGridLayoutWidget(3, null, 0);
            
            // row advances after each caption and value pair, stacking six rows in this order:
            // time, items, speed, status, detail and the progress bar.
            int row = 0;
            
            gw.createLabel(labels[6], row, 0, 3, 4);
            gw.addComponent(timeLabel, row, 1, 1.0, 10.0); row++;
            gw.createLabel(labels[5], row, 0,3, 4);
            gw.addComponent(itemsLabel, row, 1, 1.0, 10.0); row++;
                                        
            gw.createLabel(labels[7], row, 0, 3, 4);
            gw.addComponent(speedLabel, row, 1, 1.0, 10.0); row++;
            
            gw.createLabel(labels[9], row, 0, 3, 4);
            gw.addComponent(statusLabel, row, 1, 1.0, 10.0); row++;
                        
            gw.createLabel(labels[0], row, 0, 3, 4);
            gw.addComponent(detailLabel, row, 1, 1.0, 10.0); row++;
                    
            gw.createLabel(labels[8], row, 0, 3, 4);
            gw.addComponent(progressBar, row, 1, 1.0, 10.0); row++;
            
            // Enlarges the font of the whole status grid by 2.
            Tools_FontChanger.changeSizeOfFont(gw, +2, null, true);

            stopButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // The buttons sit at the left, and the trailing stretch takes the spare width.
            LinearLayoutWidget lw = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            lw.addComponent(stopButton, 0);
            lw.addComponent(cancelButton, 0);           
            lw.addStretch(10);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    // purpose: respond to the stop and cancel buttons
    {
        try
        {
            // Both buttons only record a request on the Worker. The panel does not wait for the
            // request, and later refreshes show the outcome.
            if (e.getSource() == stopButton)
                worker.requestStop();
            else if (e.getSource() == cancelButton)
                worker.requestCancel();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void refresh()
    // purpose: exit quickly if there's no message to display;
    // otherwise, copy in requested message from buffer.
    {
        try
        {
            ActionProgress ap = worker.getProgress();

            // The buttons are enabled only while the Worker thread is alive, so they grey out
            // after it exits.
            stopButton.setEnabled(worker.isAlive());
            cancelButton.setEnabled(worker.isAlive());

            // refresh table
            if (ap.isTableChanged())
            {
              // The flag is cleared after the event fires, so each batch of table changes causes a
              // single reload on the next refresh.
              worker.getTableModel().fireTableDataChanged();
              ap.setTableChanged(false);
            }

            if (worker.isAlive())
            {
                // Time, items and speed are replaced only when their buffer level holds a message,
                // so otherwise they keep their last text. Status and detail are taken on every
                // call while the Worker is alive.
                if (ap.hasMessage(0))
                  timeLabel.setText(ap.takeMessage(0));

                if (ap.hasMessage(2))
                  itemsLabel.setText(ap.takeMessage(2));

                if (ap.hasMessage(3))
                  speedLabel.setText(ap.takeMessage(3));

                statusLabel.setText(ap.takeMessage(ActionProgress.LEVEL_STATUS));
                detailLabel.setText(ap.takeMessage(ActionProgress.LEVEL_TRACE));

                if (ap.isPercentChanged())
                {
                    // The percentage is scaled to tenths and clamped. For example, 42.37 gives
                    // 423.7, cast to 423 and shown as 42.3; -5 clamps to 0 and 120 clamps to 1000.
                    int value = (int) (10.0 * ap.consumePercentDone());
                    value = Math.max(value, 0);
                    value = Math.min(value, 1000);
                    progressBar.setValue(value);
                    progressBar.setString(Double.toString(value / 10.0) + "");
                }
            } // if worker alive
            else if (worker.isFinished() && finished == false)
            {
                // refresh JProgressBar and JLabels once when Worker finishes
                finished = true;

                // Prints the Worker thread's final state after a caption, so the console shows how
                // the run ended.
                Thread.State state = worker.getState();
                System.out.println(labels[2] + state.name());

                // Resets the bar to 0, clears items, speed and status, and puts a fixed caption in
                // the time field. The detail field keeps its last text.
                progressBar.setValue(0);
                itemsLabel.setText("");
                speedLabel.setText("");
                statusLabel.setText("");
                timeLabel.setText(labels[4]);

                // reload the table once the Worker has exited
                worker.getTableModel().fireTableDataChanged();
            }
        } // try
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    } // refresh()


    /**
     * Filled once by the static block. Its slots serve as row captions, button texts and a console
     * prefix.
     */
    private static final String[] labels;

    /**
     * Uses the same chunked XOR scheme as ProgressDialog, but with a first chunk length of 20,
     * keys 18 then 43, and its own seven masks.
     */
    static
    {
    // decode the label strings
    String[] decoded = new String[10];
    int count = 0;

    String data = "";
    int dataLength = "".length();
    char chunkLength = 20;
    int pos = -1;
    if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
decodeLoop:
    while (true)
    {
      int key = 18;
      pos++;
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
            key = 43;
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
              mask = 22;
              break;
            case 1:
              mask = 110;
              break;
            case 2:
              mask = 30;
              break;
            case 3:
              mask = 78;
              break;
            case 4:
              mask = 78;
              break;
            case 5:
              mask = 34;
              break;
            default:
              mask = 31;
              break;
          }
          // Each character is XORed with key ^ mask, where mask is chosen by the character's
          // position modulo 7, so every character is transformed independently of its neighbours.
          chars[index] = ((char) (current ^ (key ^ mask)));
          index++;
        }
      }
    } //decodeLoop
    } //-- static block --//
}
