package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.WeightedColumn;
import com.BrasaLin.Math.InterpolationGrid;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

   public class ApplyRefractionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor
	   {

       protected RefractionContext refractionModel;
       protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
       protected JProgressBar progressBar = new JProgressBar();

       protected JTextField depthField = new JTextField(labels[0]);
       protected JTextField velocityField = new JTextField(labels[6]);
       protected JTextField outputNameField = new JTextField(labels[8]);
       protected JTextField datumField = new JTextField(labels[4]);
       protected JTextField smoothingField = new JTextField(labels[10]);

       protected JButton okButton = new JButton(labels[7]);
       protected JButton cancelButton = new JButton(labels[3]);

       public boolean applied = false;

       private static final String[] labels;

       public ApplyRefractionDialog()
		   {
           try
			   {
               this.refractionModel = RefractionContext.getInstance();
			   getContentPane().setLayout(new BorderLayout());

			   GridLayoutWidget centerLayout = new GridLayoutWidget(3, null);
               int numberOfGridLayoutRows = 0;
               centerLayout.addSimple(numberOfGridLayoutRows++, new JLabel(labels[5]), columnCombo);
               centerLayout.addSimple(numberOfGridLayoutRows++, new JLabel(labels[11]), depthField);
               centerLayout.addSimple(numberOfGridLayoutRows++, new JLabel(labels[15]), velocityField);
               centerLayout.addSimple(numberOfGridLayoutRows++, new JLabel(labels[1]), outputNameField);

               centerLayout.addSimple(numberOfGridLayoutRows++, new JLabel(labels[13]), datumField);
               centerLayout.addSimple(numberOfGridLayoutRows++, new JLabel(labels[9]), smoothingField);

               ArrayList<String> columnList = this.refractionModel.getTraceTableWrapper().traceTable().columns();
               columnCombo.setStringArray(columnList);

               LinearLayoutWidget topLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
               topLayout.addComponent(okButton, 0);
               topLayout.addComponent(cancelButton, 0);
               topLayout.addComponent(progressBar, 10);

			   okButton.addActionListener(this);
			   cancelButton.addActionListener(this);

               getContentPane().add(centerLayout, labels[2]);
               getContentPane().add(topLayout, labels[14]);

               setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			   setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			   pack();
               setTitle(labels[12]);
               setLocationRelativeTo(null);
			   setVisible(true);
			   requestFocus();
			   }
		   catch(Exception ex)
			   {
               ExceptionMonitor.add(ex);
			   }
		   }

       @Override
       public void setPercentDone(double percentDone)
		   {
           try
			   {
			   // The bar value is kept in tenths of a percent.
			   percentDone = Math.max(percentDone, 0.0);
			   percentDone = Math.min(percentDone, 99.99);
			   progressBar.setValue( (int)(10.0*percentDone) );
			   progressBar.paintImmediately(0, 0, 500, 30);
			   }
		   catch(Exception ex)
			   {
               ExceptionMonitor.add(ex);
			   }
		   }

       public void setMessage(String message)
		   {
		   }

	public void handleGenericObjectListener(Object sender, Object eventData)
		{
		}

	protected void applyCorrection()
		   {
           int inline, crossline;
           int[] progressFlags = com.BrasaLin.Refraction.RefractionContext.getFlags();

		   try
			   {
               double velocity = Tools_Widget.extractDouble(velocityField, 500.0, 100.0, 2000.0);
               double depth    = Tools_Widget.extractDouble(depthField, 140.0, 1.0, 5000.0);
               double datum    = Tools_Widget.extractDouble(datumField, 3000.0, 300.0, 19000.0);
               double smoothingDistance   = Tools_Widget.extractDouble(smoothingField, 100.0, 1.0, 2000.0);
               String outputColumnName    = outputNameField.getText();
               String inputColumnName     = columnCombo.getSelectedString();

			   WeightedColumn interpolator = new WeightedColumn(this.refractionModel.getTraceTableWrapper().traceTable(),
																inputColumnName,
															   outputColumnName,
																depth,
																velocity,
																this.refractionModel.createGrid(velocity, velocity, velocity));
			   interpolator.scanTraceTable(this.refractionModel.getTraceTableWrapper().traceTable(), this, true);

			   InterpolationGrid calculator = interpolator.getCalculator();

               double maxRefraction = (datum + 2.0*smoothingDistance);
               double minRefraction = (datum - 2.0*smoothingDistance);
               float gridOffset = calculator.getOffset();
               float gridScale = calculator.ay;
               float [][] numericalGrid = calculator.getValues();

			   for(inline=0; inline<calculator.numInline(); inline++)
				   {
                   if(progressFlags == null)
                       return;

				   for(crossline=0; crossline<calculator.numCrossline(); crossline++)
					   {

					   // Rescale the grid value around the datum.

                       double val = datum + smoothingDistance*(numericalGrid[inline][crossline] - gridOffset)/gridScale;

					   // Clip the value to within two smoothing
					   // distances of the datum.

                       val = Math.min(val, maxRefraction);
                       val = Math.max(val, minRefraction);
                       numericalGrid[inline][crossline] = (float)val;

                        if(progressFlags == null)
                            break;
					   }
				   }

			   interpolator.appendComputedColumn();

			   }
		   catch(Exception ex)
			   {
               ExceptionMonitor.add(ex);
			   }
		   }

	@Override
	public void actionPerformed(ActionEvent event)
		{
		try
			{
			if(event.getSource() == okButton)
				{
				applyCorrection();
				applied = true;
				dispose();
				}
			if(event.getSource() == cancelButton)
				dispose();
			}
		catch(Exception ex)
			{
            ExceptionMonitor.add(ex);
			}
		}

    // The labels are stored as two packed blocks of length-prefixed,
    // xor-encoded chunks.
    static
    {
        String[] decoded = new String[16]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0003';
        int position = -1;
        int key = 76;
        boolean secondBlock = false;

        while (!packed.isEmpty())
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int p = 0; p < chars.length; p++)
            {
                int mask;
                switch (p % 7)
                {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                chars[p] = (char) (chars[p] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock)
            {
                break;
            }

            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0005';
            position = -1;
            key = 104;
            secondBlock = true;
        }
        labels = decoded;
    }
    }
