/*
 * Checks that the histogram chart paints within five seconds when its minimum and maximum limits
 * are both one million and the one sample sits at that value.
 */
package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.image.BufferedImage;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class HistogramWidgetTest {

	@Test
	void equalLargeLimitsDrawTheirFewTicksAtOnce() {
		HistogramWidget widget = new HistogramWidget(null);
		widget.minField.setText("1000000");
		widget.maxField.setText("1000000");
		widget.resetHistogram();
		widget.addSample(1000000);
		widget.histogram.computeMaxCount();
		widget.chart.setSize(400, 300);
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		// Preemptive, so painting that never ends fails the test at five seconds instead of
		// hanging it.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> widget.chart.paintComponent(image.createGraphics()));
	}
}
