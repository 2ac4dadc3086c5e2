/*
 * Builds a vertical panel that exports each shot in the project's shot table as an image file with
 * drawn axes. The owner must assign the public collaborator fields and call registerListeners.
 * After that, changes to the pick plane or to the shot grouping re-run updateStatus, which enables
 * the export button only in a valid state. Pressing the button runs exportImages. For each shot
 * that is not skipped, it loads the shot, runs it through the worker, refreshes the option widgets
 * and paints the result onto a canvas. It then combines the canvas with axis strips and writes one
 * file per shot into a freshly recreated directory.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.HorizontalAxisPainter;
import com.BrasaLin.Windows.Java2D.PendingPaint;
import com.BrasaLin.Windows.Java2D.VerticalAxisPainter;
import com.BrasaLin.Windows.Java2D.ParameterSlider;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleCanvas;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplayMode;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePainter2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ImageExportWidget extends LinearLayoutWidget
		implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * The label starts as a single space so that it keeps its line height while no message is
	 * shown.
	 */
	protected JLabel statusLabel = new JLabel(" ");
	protected JButton exportButton;
	protected JTextField shotNameField = new JTextField(strings[1]);
	protected JTextField widthField = new JTextField(strings[3]);
	protected JTextField heightField = new JTextField(strings[10]);
	protected JProgressBar progressBar = new JProgressBar();
	
	/**
	 * The sliders' min, max and check state set the canvas axis ranges once at the start of each
	 * export.
	 */
	public ParameterSlider xAxis, yAxis;
	/**
	 * These collaborators are set from outside; if one is still null when used, the
	 * NullPointerException is caught and passed to ExceptionMonitor.
	 */
	public EnsembleWorker_Sequence worker;
	public PickOptionsWidget options;
	public EnsembleOptionsWidget ensembleDisplay;
	public PickingTablePane headerSettings;
	public PickSelectionWidget traceSettings;
	public EnsembleGroupingWidget shotSource;
	public PickPlaneWidget ensembleSettings;
	public PickPlaneComboBox pickState;
	
	private static final String[] strings;
	
	static
	{
		// The table is filled by two decodeStrings calls, and the second call appends at the count
		// that the first call returns.
		String[] decoded = new String[16]; java.util.Arrays.fill(decoded, "");
		int count = decodeStrings("",4,71,decoded,0);
		decodeStrings("",30,2,decoded,count);
		strings = decoded;
	}
	
	// decodes length-prefixed chunks of data into the table, returns the new count
	private static int decodeStrings(String data,int firstLength,int base,String[] table,int count)
	{
		// The first chunk length is given as an argument, and after each chunk the next char holds
		// the length of the following chunk. Each char is XORed with base ^ mask(i), where i is
		// its index inside the chunk. Decoding stops once the position reaches the end of the
		// data, and empty data returns count unchanged.
		int length = firstLength;
		int position = 0;
		if (data.isEmpty()) return count; while (true)
		{
			char[] chars = data.substring(position,position+length).toCharArray();
			for (int i=0; i<chars.length; ++i) chars[i] = (char)(chars[i]^(base^mask(i)));
			table[count++] = new String(chars).intern();
			position += length;
			if (position >= data.length()) return count;
			length = data.charAt(position);
			++position;
		}
	}
	/**
	 * The key cycles with period 7 over the char index within a chunk.
	 */
	private static int mask(int position)
	{
		switch (position%7)
		{
			case 0: return 125;
			case 1: return 13;
			case 2: return 12;
			case 3: return 2;
			case 4: return 31;
			case 5: return 53;
			default: return 41;
		}
	}
	
	// constructor
	public ImageExportWidget()
	{
		super(Direction.Vertical,0,null);
		try
		{
			createGapLabel(12);
			addComponent(new JLabel(strings[11]),0);
			
			createGapLabel(12);
			GridLayoutWidget grid = createGridLayoutWidget(0,0);
			grid.addSimple(0,new JLabel(strings[0]),shotNameField);
			grid.addSimple(1,new JLabel(strings[6]),widthField);
			grid.addSimple(2,new JLabel(strings[4]),heightField);
			
			createGapLabel(12);
			addComponent(statusLabel,0);
			
			createGapLabel(12);
			// This widget is passed as the listener, so button presses arrive in actionPerformed.
			exportButton = createButton(strings[15],this,0);

			addComponent(progressBar,0);
			addStretch(10);
			
			// Shrinks the font of this panel and its children by 2.
			Tools_FontChanger.changeSizeOfFont(this,-2,null,true);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	/**
	 * The button is disabled first, so an early return or an exception leaves export off. It is
	 * enabled again only when the pick plane is Shot and the shot source has no grouping.
	 */
	public void updateStatus()
	{
		try
		{
			statusLabel.setText(" ");
			exportButton.setEnabled(false);
			
			// check pick plane
			if (pickState.getPlane()!=PickPlaneEnum.Shot)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[14]);
				return;
			}
			
			// check shot grouping
			if (!shotSource.isNoGrouping())
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[5]);
				return;
			}
			
			// ready
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(strings[9]);
			exportButton.setEnabled(true);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	/**
	 * Call this once, after shotSource and pickState are assigned; a change from either one
	 * reaches updateStatus through handleGenericObjectListener.
	 */
	public void registerListeners()
	{
		try
		{
			shotSource.getChangeListener().addListener(this);
			pickState.getListener().addListener(this);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	public void handleGenericObjectListener(Object sender, Object argument)
	{
		try { updateStatus(); } catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Runs synchronously on the calling thread and reports every failure to ExceptionMonitor
	 * instead of throwing.
	 */
	public void exportImages()
	{
		String failure = Diagnostics.getFailure();
		
		try
		{
			// where to put output
			String shotName = shotNameField.getText();
			RefractionContext context = RefractionContext.getInstance();
			String savePath = context.projectPath();
			String basePath = Tools_FileSystem.confirmSubDirectoryExists(savePath,strings[7]);
			// The shot directory is deleted and created again, so no files from an earlier export
			// under the same name remain.
			savePath = Tools_FileSystem.confirmSubDirectoryExists(basePath,shotName);
			Tools_FileSystem.deletePathIfExists(savePath);
			savePath = Tools_FileSystem.confirmSubDirectoryExists(basePath,shotName);
			
			// prepare for work
			Table_Abstract shotTable = context.shotTable();
			int shotNumberIndex = shotTable.column_indexOfColumn(strings[2]);
			int loadFlagIndex = shotTable.column_indexOfColumn(strings[13]);
			int numberOfShots = shotTable.row_count();
			// The maximum counts every row, skipped ones included, so the bar still reaches the
			// end when rows are skipped.
			progressBar.setMaximum(numberOfShots);
			progressBar.setValue(0);
			// The export is started from actionPerformed on the event dispatch thread, so a normal
			// repaint would not show until the whole export returns; paintImmediately draws the
			// bar at once.
			progressBar.paintImmediately(0,0,400,24);
			
			// allocate surfaces
			int ensembleWidth = Tools_Widget.extractInteger(widthField,500,300,2000);
			int ensembleHeight = Tools_Widget.extractInteger(heightField,500,300,2000);
			// The output image is the ensemble area plus a 60-pixel left strip and a 40-pixel top
			// strip; for example, a width of 500 and a height of 500 give a 560×540 image.
			int horizontalAxisHeight = 40;
			int verticalAxisWidth = 60;
			HorizontalAxisPainter horizontalAxisPainter = new HorizontalAxisPainter();
			VerticalAxisPainter verticalAxisPainter = new VerticalAxisPainter();
			BufferedImage imageSurface = new BufferedImage(
					ensembleWidth+verticalAxisWidth,ensembleHeight+horizontalAxisHeight,
					BufferedImage.TYPE_INT_ARGB);
			EnsembleCanvas canvas = new EnsembleCanvas(ensembleWidth,ensembleHeight);
			canvas.axes.setHorizontalRange(xAxis.getMin(),xAxis.getMax(),xAxis.isChecked());
			canvas.axes.setVerticalRange(yAxis.getMin(),yAxis.getMax(),yAxis.isChecked());
			
			// prepare ensemble painter
			EnsemblePainter2 ensemblePainter = new EnsemblePainter2();
			try
			{
				// Without grouping the painter uses uniform trace spacing. Otherwise it uses the
				// grouping low and high values and positions traces by trace header.
				boolean noGrouping = ensembleSettings.isNoGrouping();
				if (noGrouping) ensemblePainter.setDisplayMode(EnsembleDisplayMode.UniformSpacing);
				if (!noGrouping || failure != null)
				{
					ensemblePainter.setGroupingRange(ensembleSettings.getGroupingLow(),ensembleSettings.getGroupingHigh());
					ensemblePainter.setDisplayMode(EnsembleDisplayMode.TraceHeader);
				}
			} catch (Exception e) { throw unwrap(e); }
			// The painter is wrapped in a PendingPaint layer on the canvas surface, so
			// canvas.paint() draws it for every shot.
			PendingPaint pending = new PendingPaint();
			pending.painter = ensemblePainter;
			pending.settings = -9999;
			canvas.surface.getLayers().add(pending);
			ensembleDisplay.applySettings(ensemblePainter);
			
			// loop over source shots
			Ensemble buffer = new Ensemble();
			Ensemble sourceEnsemble = new Ensemble();
			for (int i=0; i<numberOfShots; ++i)
			{
				progressBar.setValue(i);
				progressBar.paintImmediately(0,0,400,24);
				buffer.clearTraces(false);
				int shotNumber = shotTable.getInt(i,shotNumberIndex);
				// Rows whose flag is true are skipped, but they still advance the progress bar.
				boolean skip = shotTable.getBool(i,loadFlagIndex);
				if (failure != null) return;
				if (skip) continue;
				
				// load and process
				context.ensemble_Shot(buffer,shotNumber,true);
				// Kill flags are reset before the copy, so the worker always starts from an
				// unkilled copy of the loaded shot.
				buffer.resetAllKillFlags();
				buffer.copyToOtherEnsemble(sourceEnsemble);
				sourceEnsemble.pickPlotData().clearRequiredList();
				Ensemble workingEnsemble = worker.work(sourceEnsemble);
				
				try
				{
					// update options
					ensembleSettings.setHeaderDictionary(workingEnsemble.dictionary());
					traceSettings.setDictionary(workingEnsemble.dictionary());
					headerSettings.setEnsemble(workingEnsemble);
					traceSettings.markTraces(workingEnsemble);
					options.applyFlags(workingEnsemble);
					// Sorting happens only in no-grouping mode, which pairs with the uniform
					// spacing chosen above.
					if (ensembleSettings.isNoGrouping()) ensembleSettings.sortEnsemble(workingEnsemble);
				} catch (Exception e) { throw unwrap(e); }

				// assign to displays
				ensemblePainter.setEnsemble(workingEnsemble);
				
				// paint ensemble to surface
				canvas.paint();
				BufferedImage imageOfEnsemble = canvas.surface.render();
				
				// paint axes to surface
				BufferedImage imageOfHorizontalAxis = horizontalAxisPainter.paint(ensembleWidth,
						horizontalAxisHeight,canvas.axes.getXMin(),canvas.axes.getXMax());
				BufferedImage imageOfVerticalAxis = verticalAxisPainter.paint(verticalAxisWidth,
						ensembleHeight,canvas.axes.getYMin(),canvas.axes.getYMax());
				
				// assemble shot
				Graphics2D g = imageSurface.createGraphics();
				// The top strip starts at x=60 above the ensemble, the left strip starts at y=40
				// beside it, and the ensemble fills the area below and to the right of both.
				g.drawImage(imageOfHorizontalAxis,verticalAxisWidth,0,null);
				g.drawImage(imageOfVerticalAxis,0,horizontalAxisHeight,null);
				g.drawImage(imageOfEnsemble,verticalAxisWidth,horizontalAxisHeight,null);
				g = null;
				
				// save to file
				String fileName = String.format(strings[8],savePath,shotNumber);
				File outputFile = new File(fileName);
				ImageIO.write(imageSurface,strings[12],outputFile);
			}
			
			// finalize
			progressBar.setValue(0);
			progressBar.paintImmediately(0,0,400,24);
			System.gc();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	// handle events
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Only the export button is handled here.
			if (e.getSource()==exportButton) { exportImages(); return; }
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * The exception is returned unchanged, so throw unwrap(e) rethrows the same exception to the
	 * enclosing catch.
	 */
	private static Exception unwrap(Exception e)
	{
		return e;
	}
}
