/*
 * Checks that the chart pane shows as many graphs as its count combo selects, starting at three.
 */
package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;

import org.junit.jupiter.api.Test;

/**
 * The chart pane's graph count. Loading its series and drawing them run hidden SQL (empty here).
 */
class ChartSplitPaneTest {

	@Test
	void theChosenCountOfGraphsIsShown() {
		ChartSplitPane pane = new ChartSplitPane();
		assertEquals(3, visible(pane), "three graphs at first");
		// Combo index n shows n + 1 graphs: index 4 shows 5 and index 0 shows 1.
		pane.countCombo.setSelectedIndex(4);
		assertEquals(5, visible(pane));
		pane.countCombo.setSelectedIndex(0);
		assertEquals(1, visible(pane));
	}

	/**
	 * Counts the visible plots among the chart's child components.
	 */
	static int visible(ChartSplitPane pane) {
		int count = 0;
		for (Component plot : pane.chart.getComponents()) if (plot.isVisible()) count++;
		return count;
	}
}
