/*
 * Collects one delay time model's wizard choices as public fields with defaults, grouped as the
 * inline comments mark. Only getValue computes anything, choosing between the typed text and the
 * model name. Nothing here validates or links the fields, so callers may set them in any order.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.PanelType;

/**
 * The settings of one delay time model as the model wizards collect them:
 * where the values come from, the layer they describe, the limits that
 * apply and where the polygon of the project restricts them.
 */
public class DelayTimeSettings {

	/** What a delay time correction changes. */
	public enum ModificationType {
		Nothing,
		ModifyWeathering,
		ModifyElevations
	}

	// validation
	public boolean valid = true;
	public int errorCount = 0;
	public String inputName = "";
	public String outputName = "";
	/**
	 * polygon has no default and stays null until set, while each PolygonUsage field starts at
	 * NotUsed.
	 */
	public PolygonPaintable polygon;
	public PolygonUsage polygonUsage = PolygonUsage.NotUsed;

	// the project's settings the wizard pages consult
	public RefractionContext modelSettings;
	public RefractionContext survey;

	// model setup steps (card names of the step list)
	public String thicknessKey = "Thickness";
	public String velocityKey = "Velocity";
	public String depthKey = "Depth";
	public String typeKey = "Type";
	public String sourceKey = "Source";
	public String timeKey = "Time";
	/**
	 * Starts empty, matching none of the key names above.
	 */
	public String selectedStep = "";

	public String sourceName = "";
	public boolean shotType = true;
	public double depthValue = 1000.0;
	public PolygonUsage depthUsage = PolygonUsage.NotUsed;
	public boolean depthFromList = false;
	public String depthName = "";
	public double velocity = 0.0;
	public double velocityMax = 0.0;
	public PolygonUsage velocityUsage = PolygonUsage.NotUsed;
	public double thickness = 0.0;
	public PolygonUsage thicknessUsage = PolygonUsage.NotUsed;
	/**
	 * timeMin and timeMax both start at 1000.0, as do depthValue, width, delay and hold.
	 */
	public double timeMin = 1000.0;
	public double timeMax = 1000.0;

	// model column
	public int layerCount = 1;
	/**
	 * layerNumber starts at 0 while layerCount starts at 1.
	 */
	public int layerNumber = 0;
	public boolean isElevation = false;
	public boolean isDelayTime = false;
	public boolean isVelocity = false;
	public String selectedColumn = "";

	// correction choice
	public ModificationType modificationType = ModificationType.Nothing;
	public String name = "";
	public boolean weathering = false;
	public boolean elevationEnabled = false;
	public int elevationIndex = 0;
	public boolean fixedElevation = false;

	// level options
	public int levelCount = 1;
	public double level = 0;
	/**
	 * Three separate flags with only the first set; nothing here keeps them mutually exclusive.
	 */
	public boolean firstOption = true;
	public boolean secondOption = false;
	public boolean thirdOption = false;
	public String selectedLabel = "";

	// processing pages (card names of the page list)
	public String levelPage = "Level";
	public String rangePage = "Range";
	public String widthPage = "Width";
	public String flagPage = "Flag";
	public String profilePage = "Profile";
	public String timingPage = "Timing";
	/**
	 * Starts empty, matching none of the page names above.
	 */
	public String selectedPage = "";
	public String profileName = "";
	public boolean flagFirstChoice = true;
	public double width = 1000.0;
	public PolygonUsage widthPolygonUsage = PolygonUsage.NotUsed;
	public boolean useSource = false;
	public double minimum = 0.0;
	public double maximum = 0.0;
	public PolygonUsage rangePolygonUsage = PolygonUsage.NotUsed;
	public PolygonUsage levelPolygonUsage = PolygonUsage.NotUsed;
	public double delay = 1000.0;
	public double hold = 1000.0;
	public boolean processingEnabled = false;
	public int processingMode = 0;

	// table source
	public PanelType encoding = PanelType.AsciiTable;
	/**
	 * With encoding at AsciiTable, table and the three column names start empty.
	 */
	public String table = "";
	public String firstColumn = "";
	public String secondColumn = "";
	public String thirdColumn = "";

	// model panel
	public boolean ready = false;
	/**
	 * Uses the same PanelType enum as encoding, here starting at DelayTimeModel.
	 */
	public PanelType panelType = PanelType.DelayTimeModel;
	public String modelName = "";

	// edit panel
	public boolean active = true;
	public String valueText = "";
	public boolean chained = false;

	/** The value this model gives, as text: the model name, or the typed value. */
	public String getValue() {
		// Typed text wins when it is non-empty, so a valueText of "2.5" returns "2.5". A null or
		// empty valueText returns modelName instead, which may itself be empty.
		if (valueText != null && !valueText.isEmpty()) {
			return valueText;
		}
		return modelName;
	}
}
