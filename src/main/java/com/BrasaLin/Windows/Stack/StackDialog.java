package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackCatalog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class StackDialog extends JDialog implements ActionListener
{
  protected JTextField gridSpacing = new JTextField(strings[7]);
  protected JTextField pulseWidth = new JTextField(strings[11]);
  protected JProgressBar progressBar = new JProgressBar();
  protected JButton runButton = new JButton(strings[8]);
  protected JButton cancelButton;
  protected JTextField minOffset = new JTextField("");
  protected JTextField maxOffset = new JTextField(strings[10]);
  protected JCheckBox optionCheckBox = new JCheckBox(strings[0]);
  protected double startX;
  protected double startY;
  protected double endX;
  protected double endY;
  protected boolean multiLine;
  protected double lineSeparation = 0.0F;
  protected int lineCount;
  public SeismicLine result = null;
  private static final String[] strings;

  // Decodes the dialog's text table.
  static
  {
    String[] decoded = new String[25];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '#';
    int pos = -1;
    if (data.isEmpty()) strings = decoded; else
    outer:
    while (true)
    {
      int key = 55;
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      int mode = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
          int mask;
          switch (index % 7)
          {
            case 0:
              mask = 77;
              break;
            case 1:
              mask = 47;
              break;
            case 2:
              mask = 109;
              break;
            case 3:
              mask = 27;
              break;
            case 4:
              mask = 19;
              break;
            case 5:
              mask = 58;
              break;
            default:
              mask = 74;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        String text = new String(chars).intern();
        switch (mode)
        {
          case 0:
            decoded[count++] = text;
            if ((pos += chunkLength) < dataLength)
            {
              chunkLength = data.charAt(pos);
              break;
            }
            strings = decoded;
            break outer;
          default:
            decoded[count++] = text;
            if ((pos += chunkLength) < dataLength)
            {
              chunkLength = data.charAt(pos);
              continue outer;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0006';
            pos = -1;
            break;
        }
        key = 76;
        pos++;
        chunk = data.substring(pos, pos + chunkLength);
        mode = 0;
      }
    }
  }

  public StackDialog(double pStartX, double pStartY, double pEndX, double pEndY, boolean pMultiLine, double pLineSeparation, int pLineCount)
  {
    try
    {
      multiLine = pMultiLine;
      lineSeparation = pLineSeparation;
      lineCount = pLineCount;

      startX = pStartX;
      startY = pStartY;
      endX = pEndX;
      endY = pEndY;
      getContentPane().setLayout(new BorderLayout());
      LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      GridLayoutWidget editLayout = mainLayout.createGridLayoutWidget(3, 0);

      ParameterTree local = RefractionContext.getInstance().getParameters();

      gridSpacing.setText(local.string_get(strings[21], strings[11]));
      pulseWidth.setText(local.string_get(strings[18], strings[11]));
      minOffset.setText(local.string_get(strings[14], ""));
      maxOffset.setText(local.string_get(strings[12], strings[15]));

      editLayout.addSimple(0, new JLabel(strings[1]), gridSpacing);
      editLayout.addSimple(1, new JLabel(strings[16]), pulseWidth);
      editLayout.addSimple(2, new JLabel(strings[6]), minOffset);
      editLayout.addSimple(3, new JLabel(strings[4]), maxOffset);

      if (!multiLine && RefractionContext.getInstance().isOptionAvailable())
        mainLayout.addComponent(optionCheckBox, 0);

      runButton.addActionListener(this);
      mainLayout.addComponent(runButton, 0);
      mainLayout.addComponent(this.progressBar, 0);

      LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttonLayout.addStretch(10);
      cancelButton = buttonLayout.createButton(strings[23], this, 0);
      buttonLayout.addStretch(10);

      getContentPane().add(mainLayout, strings[17]);
      getContentPane().add(buttonLayout, strings[20]);

      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(2);
      pack();
      setTitle(strings[5]);
      setLocationRelativeTo(null);
      setVisible(true);
      requestFocus();
    } catch (Exception ex) { ExceptionMonitor.add(ex); }
  }

  protected void runSingleLine()
  {
    int[] flags = LoopControl.flags();
    boolean oldMonitorContextPerformanceHistory = false;

    try
    {
      StackCatalog stackCatalog = RefractionContext.getInstance().getStackCatalog();

      oldMonitorContextPerformanceHistory = RefractionContext.getInstance().isMonitoringPerformanceHistory();
      RefractionContext.getInstance().setMonitoringPerformanceHistory(false);

      String name = stackCatalog.nextFreeName();
      if (!stackCatalog.isValidName(name))
        return;
      double dX = endX - startX;
      double dY = endY - startY;
      double length2D = Math.sqrt(dX * dX + dY * dY + 1.0D);

      double minSpacing = length2D / 400.0D;
      double maxSpacing = length2D / 40.0D;
      double gs = Tools_Widget.extractDouble(gridSpacing, 100.0D, minSpacing, maxSpacing);
      double pw = Tools_Widget.extractDouble(pulseWidth, 100.0D, 10.0D, 1000.0D);
      double minO = Tools_Widget.extractDouble(minOffset, 0.0D, 0.0D, 1000000.0D);
      double maxO = Tools_Widget.extractDouble(maxOffset, 50000.0D, minO + 1.0D, minO + 1000000.0D);

      RefractionContext context = RefractionContext.getInstance();

      ParameterTree parameters = context.getParameters();
      parameters.string_put(strings[19], gridSpacing.getText());
      parameters.string_put(strings[2], pulseWidth.getText());
      parameters.string_put(strings[22], minOffset.getText());
      parameters.string_put(strings[13], maxOffset.getText());
      context.saveParameters();

      ITraceTable traceTable = context.getTraceTableWrapper().traceTable();

      long totalRowCount = traceTable.rowCount();
      progressBar.setMaximum((int)(totalRowCount / 10L));

      Ensemble ensemble = new Ensemble();

      String catalogDir = stackCatalog.getPath();
      String outputDir = Tools_FileSystem.confirmSubDirectoryExists(catalogDir, name);

      SeismicLine stack = new SeismicLine(outputDir, startX, startY, endX, endY, gs, pw);
      stack.minOffset = minO;
      stack.maxOffset = maxO;
      stack.projectX = RefractionContext.getInstance().getProjectX();
      stack.projectY = this.optionCheckBox.isSelected();
      int barHeight = progressBar.getSize().height;
      int barWidth = progressBar.getSize().width;
      long doneRowCount = 0L;
      RefractionContext.getInstance().beginProcessing();
      processing:
      {
        while (doneRowCount < totalRowCount)
        {
          progressBar.setValue((int)(doneRowCount / 10L));
          progressBar.paintImmediately(0, 0, barWidth, barHeight);

          context.readEnsemble(ensemble, doneRowCount, 5000, true);
          stack.assignTraces(ensemble);
          doneRowCount += 5000L;

          int traceCount = (int)(doneRowCount / 5000L);
          if (flags != null)
            break processing;
          if (traceCount % 20 == 0)
          {
            double percent = 100.0D * doneRowCount / totalRowCount;
            System.out.println(strings[9] + Double.toString(percent));
          }
        }
        stack.save();
        stackCatalog.reload();
        RefractionContext.getInstance().endProcessing();
        this.result = stack;
        dispose();
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    try
    {
      RefractionContext.getInstance().setMonitoringPerformanceHistory(oldMonitorContextPerformanceHistory);
      dispose();
    }
    catch (Exception ex) { ExceptionMonitor.add(ex); }
    try
    {
      RefractionContext.getInstance().endProcessing();
      dispose();
    }
    catch (Exception ex) { ExceptionMonitor.add(ex); }
  }

  protected void runMultiLine()
  {
    int[] flags = LoopControl.flags();
    boolean oldMonitorContextPerformanceHistory = false;

    try
    {
      StackCatalog stackCatalog = RefractionContext.getInstance().getStackCatalog();
      oldMonitorContextPerformanceHistory = RefractionContext.getInstance().isMonitoringPerformanceHistory();
      RefractionContext.getInstance().setMonitoringPerformanceHistory(false);
      int baseLineNumber = stackCatalog.nextFreeNumber();

      lineCount = Math.max(lineCount, 3);
      if (lineCount % 2 == 0)
        ++lineCount;
      int halfLineCount = lineCount / 2;

      double dX = endX - startX;
      double dY = endY - startY;
      double length2D = Math.sqrt(dX * dX + dY * dY + 1.0D);

      double minSpacing = length2D / 400.0D;
      double maxSpacing = length2D / 40.0D;
      double gs = Tools_Widget.extractDouble(gridSpacing, 100.0D, minSpacing, maxSpacing);
      double pw = Tools_Widget.extractDouble(pulseWidth, 100.0D, 10.0D, 1000.0D);
      double minO = Tools_Widget.extractDouble(minOffset, 0.0D, 0.0D, 1000000.0D);
      double maxO = Tools_Widget.extractDouble(maxOffset, 50000.0D, minO + 1.0D, minO + 1000000.0D);

      double lineAngle = Math.atan2(dY, dX);
      double perpendicularAngle = lineAngle + 1.5707963267948966D;
      double perpX = this.lineSeparation * Math.cos(perpendicularAngle);
      double perpY = this.lineSeparation * Math.sin(perpendicularAngle);

      ArrayList<SeismicLine> lines = new ArrayList<>();

      for (int i = -halfLineCount; i <= halfLineCount; ++i) {
        int lineNumber = baseLineNumber + i + halfLineCount;
        String name = strings[24] + Integer.toString(lineNumber);
        String outputDir = stackCatalog.getPath() + "" + name;
        if (flags != null)
          return;
        if (!stackCatalog.isValidName(name))
          return;

        double startXi = startX + i * perpX;
        double startYi = startY + i * perpY;
        double endXi = endX + i * perpX;
        double endYi = endY + i * perpY;

        SeismicLine stack = new SeismicLine(outputDir, startXi, startYi, endXi, endYi, gs, pw);
        stack.minOffset = minO;
        stack.maxOffset = maxO;
        stack.projectX = RefractionContext.getInstance().getProjectX();
        stack.projectY = false;

        lines.add(stack);
        if (flags != null)
          break;
      }
      RefractionContext context = RefractionContext.getInstance();

      ITraceTable traceTable = context.getTraceTableWrapper().traceTable();

      long totalRowCount = traceTable.rowCount();
      progressBar.setMaximum((int)(totalRowCount / 100L));

      Ensemble ensemble = new Ensemble();

      int barHeight = progressBar.getSize().height;
      int barWidth = progressBar.getSize().width;
      long doneRowCount = 0L;
      while (doneRowCount < totalRowCount)
      {
        progressBar.setValue((int)(doneRowCount / 100L));
        progressBar.paintImmediately(0, 0, barWidth, barHeight);

        context.readEnsemble(ensemble, doneRowCount, 5000, true);
        if (flags != null)
          break;
        for (SeismicLine stack : lines)
          stack.assignTraces(ensemble);
        doneRowCount += 5000L;

        int traceCount = (int)(doneRowCount / 5000L);
        if (traceCount % 20 == 0)
        {
          double percent = 100.0D * doneRowCount / totalRowCount;
          System.out.println(strings[3] + Double.toString(percent));
        }
      }
      for (SeismicLine stack : lines)
        stack.save();

      stackCatalog.reload();
      this.result = lines.get(halfLineCount); } catch (Exception ex) { ExceptionMonitor.add(ex);
    }
    try {
      RefractionContext.getInstance().setMonitoringPerformanceHistory(oldMonitorContextPerformanceHistory);
      dispose();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    int[] flags = LoopControl.flags();
    try
    {
      if (e.getSource() == this.runButton)
      {
        if (!this.multiLine)
        {
          runSingleLine();
          if (flags == null)
            return;
        }
        runMultiLine();
      }
      else if (e.getSource() == this.cancelButton)
        dispose();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
}
