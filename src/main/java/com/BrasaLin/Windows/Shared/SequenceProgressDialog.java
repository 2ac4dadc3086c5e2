/*
 * A modal dialog that shows a processing sequence in a SequenceFileWidget, with start and close
 * buttons beneath it. Start builds a SequenceAction from the widget's current sequence, hands it
 * to the RefractionContext singleton to run, and disposes the dialog; close only disposes. The
 * constructor builds and shows the dialog, so creating one blocks the caller until the dialog
 * closes. Button texts, layout positions and action parameter keys all come from the labels array
 * filled in by the static block.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Sequence.SequenceAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceFileWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;
import javax.swing.WindowConstants;

//------------------------------------------------------------------------------
//
// SequenceProgressDialog
//
//------------------------------------------------------------------------------
public class SequenceProgressDialog extends JDialog implements ActionListener {

  //------------------------------------------------------------------------------
  //
  // SequenceProgressDialog
  //
  //------------------------------------------------------------------------------
  public SequenceProgressDialog() {
    super();
    startButton = new JButton(labels[2]);
    closeButton = new JButton(labels[7]);
    // Calls actionPerformed every 2000 ms with the timer as the source, which matches neither
    // button.
    timer = new Timer(2000, this);

    try {
      // Add the progress panel to the dialog
      getContentPane().setLayout(new BorderLayout());
      progressPanel = new SequenceFileWidget(labels[0], EnsembleWorker_Sequence.SequenceType.Processing);
      getContentPane().add(progressPanel, labels[14]);

      // Add the buttons
      LinearLayoutWidget buttonPanel =
          new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      // These replace the buttons made above; actionPerformed compares event sources against these
      // instances, so only they trigger start or close.
      closeButton = buttonPanel.createButton(labels[10], this, 0);
      startButton = buttonPanel.createButton(labels[1], this, 0);

      buttonPanel.addStretch(10);
      getContentPane().add(buttonPanel, labels[9]);

      // Display the dialog
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      pack();
      // After pack, the dialog is made 150 px wider and 500 px taller than its preferred size and
      // then centred on screen.
      this.setSize(this.getSize().width + 150, this.getSize().height + 500);
      this.setLocationRelativeTo(null);
      timer.start();
      // The dialog is application-modal, so this call blocks until it is hidden or disposed.
      setVisible(true);
      this.requestFocus();

    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

  }

  //------------------------------------------------------------------------------
  //
  // buildAction
  //
  //------------------------------------------------------------------------------
  public SequenceAction buildAction() throws Exception {
    // Builds an action like runSequence does but leaves the sequence type unset and does not run
    // it; exceptions reach the caller instead of ExceptionMonitor.
    SequenceAction action = new SequenceAction();
    action.parameters.string_put(labels[6], labels[3]);
    action.parameters.bool_put(labels[11], false);
    action.parameters.bool_put(labels[5], false);
    action.sequence = progressPanel.getSequence();
    return action;
  }

  //------------------------------------------------------------------------------
  //
  // runSequence
  //
  //------------------------------------------------------------------------------
  public void runSequence() {
    try {
      SequenceAction action = new SequenceAction();
      // The sequence type is set to match the type the progress widget was created with.
      action.sharedData.sequenceType = EnsembleWorker_Sequence.SequenceType.Processing;
      action.sequence = progressPanel.getSequence();
      action.parameters.string_put(labels[12], labels[4]);
      action.parameters.bool_put(labels[8], false);
      action.parameters.bool_put(labels[13], true);
      RefractionContext
          .getInstance()
          .runAction(action);
      // Skipped if runAction throws; the dialog then stays open and the exception is recorded.
      dispose();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }


  /** Invoked when an action occurs. */
  @Override
  public void actionPerformed(ActionEvent e) {
    try {

      // Both checks run independently, and a source matching neither, such as the timer, does
      // nothing.
      if (e.getSource() == startButton) {
        runSequence();
      }
      if (e.getSource() == closeButton) {
        dispose();
      }

    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  protected SequenceFileWidget progressPanel;
  protected JButton startButton;
  protected JButton closeButton;
  protected Timer timer;
  private static final String[] labels;

  // Decodes the packed label strings; they are stored in two blocks with different seeds.
  static {
    String[] decoded = new String[15];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 5;
    int seed = 100;
    boolean secondBlock = false;
    int offset = -1;
    while (!packed.isEmpty()) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 78;
            break;
          case 1:
            mask = 3;
            break;
          case 2:
            mask = 34;
            break;
          case 3:
            mask = 120;
            break;
          case 4:
            mask = 111;
            break;
          case 5:
            mask = 32;
            break;
          default:
            mask = 44;
            break;
        }
        chars[i] = (char) (chars[i] ^ (seed ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      // The char right after a chunk gives the next chunk's length; count keeps rising across both
      // blocks into the 15 slots, which start as "" so none is null.
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      if (secondBlock) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = ' ';
      seed = 114;
      secondBlock = true;
      offset = -1;
    }
    labels = decoded;
  }

}
