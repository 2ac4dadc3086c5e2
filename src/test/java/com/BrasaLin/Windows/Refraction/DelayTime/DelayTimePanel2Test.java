/*
 * Paints DelayTimePanel2 into an image for a three-trace shot gather and looks for its red
 * predicted-offset ray, first on the default pick plane and then on the receiver plane with and
 * without autoPick.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class DelayTimePanel2Test
{
	/** A shot gather with its predicted offset 50 m east and 200 px wide: range 55 m, so the ray ends 91 px right of the centre. */
	static Ensemble shotGather() throws Exception
	{
		// Three traces of field record 7, channels 1 to 3; both header entries are added to the
		// gather's dictionary before any trace writes them.
		Ensemble gather = new Ensemble();
		int record = gather.dictionary().addEntry("SEGY", "FieldRecord", DataType.Int);
		int channel = gather.dictionary().addEntry("SEGY", "TraceNumber", DataType.Int);
		for (int t = 0; t < 3; t++)
		{
			EnsembleTrace trace = gather.addTrace();
			trace.header().putInt(record, 7);
			trace.header().putInt(channel, 1 + t);
		}
		gather.predictedCoordinates().offsetX = 50.0;
		return gather;
	}

	/**
	 * At 200 by 200 the centre is 100,100. A ray to the east must colour 150,100 red and leave
	 * 50,100, west of the centre, unred.
	 */
	static boolean rayDrawn(DelayTimePanel2 panel)
	{
		panel.setSize(200, 200);
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		panel.paintComponent(g);
		g.dispose();
		return image.getRGB(150, 100) == Color.red.getRGB() && image.getRGB(50, 100) != Color.red.getRGB();
	}

	@Test
	void theShotGathersPredictedRayIsDrawnToScale() throws Exception
	{
		DelayTimePanel2 panel = new DelayTimePanel2();
		panel.setEnsemble(shotGather());
		assertEquals(true, rayDrawn(panel));
		assertEquals(55.0, panel.range, 1e-9);
	}

	/** On the receiver plane a shot gather has no ray, unless the plane is picked from the gather. */
	@Test
	void theRayIsDrawnOnlyOnTheGathersPlane() throws Exception
	{
		DelayTimePanel2 panel = new DelayTimePanel2();
		panel.setPickPlane(PickPlaneEnum.Receiver);
		panel.setEnsemble(shotGather());
		assertEquals(false, rayDrawn(panel));
		panel.autoPick = true;
		// The gather is set again after autoPick is turned on, and only then is the ray expected.
		panel.setEnsemble(shotGather());
		assertEquals(true, rayDrawn(panel));
	}
}
