/*
 * Tests the delay-time model classes and their editing widgets against a project opened in a
 * temporary directory. Before each test the shared RefractionContext gets that directory as its
 * project path, along with fresh three-station shot and receiver tables. After each test both
 * tables and the path are cleared, so no test relies on another having run. Panels are driven by
 * clicking their apply buttons or by calling the steps their dialogs would take, and results are
 * read back from Model and ModelRow.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.Guard;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DelayTimeModelTest
{
	/**
	 * JUnit makes a fresh directory for each test and deletes it afterwards.
	 */
	@TempDir
	Path project;

	/**
	 * Three stations at X 0, 100 and 200 with Elev0 50, 51 and 52, the values the elevation checks
	 * below build on.
	 */
	static Table_Memory stations() throws Exception
	{
		Table_Memory table = new Table_Memory();
		int x = table.column_append("X", DataType.Double), elev = table.column_append("Elev0", DataType.Double);
		for (int row = 0; row < 3; row++)
		{
			// The table starts empty, so the row added here has the loop's index and the puts land
			// in it.
			table.row_increment();
			table.putDouble(row, x, 100.0 * row);
			table.putDouble(row, elev, 50.0 + row);
		}
		return table;
	}

	@BeforeEach
	void openProject() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.setProjectPath(project.toString());
		context.setShotTable(stations(), "");
		context.setReceiverTable(stations(), "");
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.setShotTable(null, "");
		context.setReceiverTable(null, "");
		context.setProjectPath("");
	}

	@Test
	void newModelTableKeepsTheRowRules()
	{
		// As the checks below read it, column 1 holds a row's survey type and columns 2 and 3 its
		// fixed and floating flags.
		NewModelDialog dialog = new NewModelDialog();
		ModelTableModel table = dialog.tableModel;
		assertEquals(3, table.getRowCount());
		assertEquals(SurveyType.Refracting, table.getValueAt(1, 1));
		assertTrue(table.isCellEditable(1, 2));
		assertFalse(table.isCellEditable(0, 2));

		// only the first row may come from the uphole survey
		table.setValueAt(SurveyType.UpholeSurvey, 1, 1);
		assertEquals(SurveyType.Refracting, table.getValueAt(1, 1));
		table.setValueAt(SurveyType.UpholeSurvey, 0, 1);
		assertEquals(SurveyType.UpholeSurvey, table.getValueAt(0, 1));

		// a fixed refractor floats no more
		table.setValueAt(true, 1, 2);
		assertEquals(true, table.getValueAt(1, 2));
		assertEquals(false, table.getValueAt(1, 3));

		// below a refracting row a refractor cannot be fixed
		table.setValueAt(SurveyType.Refracting, 2, 1);
		table.setValueAt(true, 2, 2);
		assertEquals(false, table.getValueAt(2, 2));
		dialog.dispose();
	}

	@Test
	void treeListsTheSummaryTheRowsAndTheirVisibleParameters()
	{
		Model model = new Model();
		model.addRow(new ModelRow(SurveyType.Refracting, model));
		model.addRow(new ModelRow(SurveyType.Base, model));
		ModelTreeModel tree = new ModelTreeModel(model);
		// Three children: the ModelDetailNode summary at index 0, then the two rows.
		assertEquals(3, tree.getChildCount(model));
		assertTrue(tree.getChild(model, 0) instanceof ModelDetailNode);
		// The refracting row lists four parameters and the base row only one, its velocity.
		assertEquals(4, tree.getChildCount(model.getRow(0)));
		assertEquals(1, tree.getChildCount(model.getRow(1)));
		DescriptionFormatter velocity = (DescriptionFormatter) tree.getChild(model.getRow(1), 0);
		assertEquals(ModelKind.Velocity, velocity.getOwner().getSource());
	}

	@Test
	void velocityGridIsComputedForAModelOfTenLayers() throws Exception
	{
		// Empty station tables replace openProject's three-station ones for this test only;
		// closeProject clears them after.
		RefractionContext.getInstance().setShotTable(new Table_Memory(), "");
		RefractionContext.getInstance().setReceiverTable(new Table_Memory(), "");
		Model model = new Model();
		for (int i = 0; i < 10; i++)
			model.addRow(new ModelRow(SurveyType.Refracting, model, i));
		VelocityGridLayer layer = new VelocityGridLayer(model);
		layer.compute(model, 0.0, 0.0, 100.0, 0.0, false, 50.0);
		assertTrue(layer.ready);
	}

	@Test
	void treeGivesEachRowTheIndexItIsListedAt()
	{
		Model model = new Model();
		model.addRow(new ModelRow(SurveyType.Refracting, model));
		model.addRow(new ModelRow(SurveyType.Base, model));
		ModelTreeModel tree = new ModelTreeModel(model);
		// Index 0 is the summary node, so the rows are children 1 and 2.
		for (int index = 1; index < 3; index++)
			assertEquals(index, tree.getIndexOfChild(model, tree.getChild(model, index)));
	}

	@Test
	void receiverWithoutAModelColumnIsNamedByItsIndex() throws Exception
	{
		Model model = new Model();
		Table_Memory shots = stations();
		// Only the shot table gets the row-0 velocity column, so the receiver table has none and
		// its station 2 is named by its index, 2.
		shots.column_append(model.getColumnName(0, ModelKind.Velocity), DataType.Double);
		RefractionContext.getInstance().setShotTable(shots, "");
		model.reload();
		ModelRow row = new ModelRow(SurveyType.Free, model, 0);
		assertEquals(2, row.getParameter(ModelKind.Velocity).getReceiverInt(2));
	}

	@Test
	void rowWidgetOffersAndShowsEverySurveyTypeOnceAWizardHasOpened()
	{
		ArrayList<WizardDialog.WizardPage> pages = new ArrayList<WizardDialog.WizardPage>();
		pages.add(new WizardDialog.WizardPage(new JPanel(), "page", "p1"));
		// The widget is built only after a wizard dialog has been opened and disposed, which is
		// the state this test covers.
		new WizardDialog(pages, "wizard", 400, 300).dispose();
		ModelRowWidget widget = new ModelRowWidget();
		assertEquals(SurveyType.values().length, widget.modelCombo.getItemCount());

		Model model = new Model();
		widget.refresh(new ModelRow(SurveyType.Base, model, 0));
		assertEquals(SurveyType.Base, widget.modelCombo.getSelectedItem());
	}

	@Test
	void rowWidgetRefreshShowsTheFirstSurveyType()
	{
		ModelRowWidget widget = new ModelRowWidget();
		// Base is selected first, so the check shows that refresh replaced it with the row's Free
		// type.
		widget.modelCombo.setSelectedItem(SurveyType.Base);
		widget.refresh(new ModelRow(SurveyType.Free, new Model(), 0));
		assertEquals(SurveyType.Free, widget.modelCombo.getSelectedItem());
	}

	@Test
	void rowValuesNeedTheirStationFlags() throws Exception
	{
		Model model = new Model();
		ModelRow row = new ModelRow(SurveyType.Refracting, model);
		model.addRow(row);
		// Each value is read by station and flag, and reading one that was never set throws.
		assertThrows(Exception.class, () -> row.getVelocity(1, true));
		row.setVelocity(1, true, 1800.0);
		assertEquals(1800.0, row.getVelocity(1, true));
		assertThrows(Exception.class, () -> row.getDelayTime(0, false));

		// a refractor is complete with two of delay time, elevation and velocity
		row.getParameter(ModelKind.DelayTime).setEnabled(true);
		// With only the delay time on, the row is incomplete; enabling the velocity makes two of
		// the three.
		assertFalse(row.isComplete());
		row.getParameter(ModelKind.Velocity).setEnabled(true);
		assertTrue(row.isComplete());
	}

	/** Sets an uphole survey of 500 m/s down to the depth as the project's. */
	static void setUphole(double depth)
	{
		Guard uphole = new Guard();
		Guard.Profile profile = new Guard.Profile();
		profile.depths = new double[] { 0.0, depth };
		profile.velocities = new double[] { 500.0, 500.0 };
		// The one profile keeps the same velocity at the top and at the depth.
		uphole.profiles.add(profile);
		// The guard is shared through RefractionContext; callers set it back to null once the
		// panels have read it.
		RefractionContext.getInstance().setGuard(uphole);
	}

	@Test
	void upholeSurveyGivesTheBaseOfTheSurveyedLayer() throws Exception
	{
		setUphole(20.0);
		Model model = new Model();
		ModelRow row = new ModelRow(SurveyType.UpholeSurvey, model, 0);
		model.addRow(row);

		new UpholeSurveyPanel(row, ModelKind.Elevation).applyButton.doClick();
		new UpholeSurveyPanel(row, ModelKind.Velocity).applyButton.doClick();
		RefractionContext.getInstance().setGuard(null);
		// 32 is station 2's Elev0 of 52 less the 20 m surveyed depth.
		assertEquals(32.0, row.getElevation(2, true));
		assertEquals(500.0, row.getVelocity(2, false), 1e-6);
		assertTrue(row.isComplete());
	}

	@Test
	void rayTimeFollowsADeeperUpholeSurvey() throws Exception
	{
		Model model = new Model();
		ModelRow row = new ModelRow(SurveyType.UpholeSurvey, model, 0);
		model.addRow(row);
		setUphole(20.0);
		new UpholeSurveyPanel(row, ModelKind.Elevation).applyButton.doClick();
		// A ray time is first computed with the 20 m survey, so the later result must follow the
		// deeper survey applied after it.
		row.computeRayTime(2, true, 1000.0);

		setUphole(40.0);
		new UpholeSurveyPanel(row, ModelKind.Elevation).applyButton.doClick();
		RefractionContext.getInstance().setGuard(null);
		// About 69.28: 40 m at 500 m/s gives 0.08, scaled by 1000, times sqrt(1 - (500/1000)^2),
		// where 1000 is the velocity passed in.
		assertEquals(80.0 * Math.sqrt(0.75), row.computeRayTime(2, true, 1000.0), 1e-6);
	}

	@Test
	void editPanelSetsValuesAndChainsThemToTheRowAbove() throws Exception
	{
		Model model = new Model();
		ModelRow top = new ModelRow(SurveyType.Free, model);
		ModelRow below = new ModelRow(SurveyType.Refracting, model);
		model.addRow(top);
		model.addRow(below);

		DelayTimeEditPanel chained = new DelayTimeEditPanel(below, ModelKind.Elevation, true);
		chained.valueField.setText("-10");
		chained.chainedCheckBox.setSelected(true);
		// Applied while the row above has no elevation yet, the chained edit leaves the parameter
		// disabled.
		chained.applyButton.doClick();
		assertFalse(below.getParameter(ModelKind.Elevation).isEnabled());

		DelayTimeEditPanel elevation = new DelayTimeEditPanel(top, ModelKind.Elevation, true);
		elevation.valueField.setText("40");
		elevation.applyButton.doClick();
		DelayTimeEditPanel velocity = new DelayTimeEditPanel(top, ModelKind.Velocity, true);
		velocity.valueField.setText("600");
		velocity.applyButton.doClick();
		assertTrue(top.isComplete());

		// Applied again once the top row is complete, the chain takes the top's 40 and adds -10,
		// giving 30 at receiver 2.
		chained.applyButton.doClick();
		assertTrue(below.getParameter(ModelKind.Elevation).isEnabled());
		assertEquals(30.0, below.getParameter(ModelKind.Elevation).getReceiverValue(2));
	}

	@Test
	void editPanelReopensWithTheChainedOptionItSaved()
	{
		Model model = new Model();
		ModelRow row = new ModelRow(SurveyType.Refracting, model);
		model.addRow(row);
		DelayTimeEditPanel panel = new DelayTimeEditPanel(row, ModelKind.Elevation, true);
		panel.valueField.setText("-10");
		panel.chainedCheckBox.setSelected(true);
		panel.applyButton.doClick();

		DelayTimeEditPanel reopened = new DelayTimeEditPanel(row, ModelKind.Elevation, true);
		// what the constructor does past its hidden layout text
		reopened.loadSettings(row.getParameter(ModelKind.Elevation).getRefractionData());
		// The chained choice is read back from the parameter's refraction data, so it outlasts the
		// panel that saved it.
		assertTrue(reopened.chainedCheckBox.isSelected());
	}

	@Test
	void newModelIsSavedUnderItsNameAndLoadsAgain() throws Exception
	{
		NewModelDialog dialog = new NewModelDialog();
		for (int r = 0; r < 3; r++)
			for (ModelKind key : ModelKind.values())
				dialog.modelManager.getRow(r).getParameter(key).setEnabled(true);
		dialog.modelManager.getRow(2).getParameter(ModelKind.Velocity).setShotValue(1, 2500.0);
		// what the dialog's OK does once the name and rows are valid (its buttons wait on hidden layout texts)
		dialog.modelManager.addEntry("lineA", false);
		// The name check ignores case: the model saved as lineA is found as LINEA.
		assertTrue(Model.isNameTaken("LINEA"));
		assertThrows(Exception.class, () -> dialog.modelManager.addEntry("lineA", false));

		// Loaded back by name, the third row is still Base and keeps its shot 1 velocity of 2500.
		Model loaded = new Model("lineA");
		assertEquals(3, loaded.getRowCount());
		assertEquals(SurveyType.Base, loaded.getRow(2).getMode());
		assertEquals(2500.0, loaded.getRow(2).getParameter(ModelKind.Velocity).getShotValue(1));
		assertTrue(loaded.getRow(0).isComplete());
	}

	@Test
	void selectionDialogOffersEveryVisibleParameterAndTheStoredEntries()
	{
		Model model = new Model();
		model.addRow(new ModelRow(SurveyType.Refracting, model));
		model.addRow(new ModelRow(SurveyType.Base, model));
		model.store("datum", "120");
		ModelSelectionDialog dialog = new ModelSelectionDialog(model);
		dialog.setModel(model); // the constructor stops at its hidden layout texts before this
		// Six items: the refracting row's four visible parameters, then the base row's velocity,
		// then the stored entry, so index 4 is row 1's velocity and index 5 is datum.
		assertEquals(6, dialog.itemCombo.getItemCount());

		dialog.itemCombo.setSelectedIndex(4);
		assertEquals(model.getColumnName(1, ModelKind.Velocity), dialog.getResultText());
		dialog.itemCombo.setSelectedIndex(5);
		assertEquals("datum", dialog.buildSelectedValue());
		dialog.dispose();
	}

	@Test
	void wizardGivesTheBaseItsVelocityAndDepthAndZeroMeanDelays() throws Exception
	{
		Model model = new Model();
		model.addRow(new ModelRow(SurveyType.Refracting, model, 0));
		model.addRow(new ModelRow(SurveyType.Base, model, 1));
		model.getRow(0).getParameter(ModelKind.DelayTime).setShotValue(0, 6.0);
		WizardModel wizard = new WizardModel(model);
		wizard.delayMode = com.BrasaLin.Refraction.DelayTime.DelayTimeParams.DelayMode.ZeroMean;
		FixedModelPage page = new FixedModelPage(wizard);
		page.velocityField.setText("2200");
		// The fixed-depth mode is picked by its ordinal, so the combo's items must stay in Mode's
		// order.
		page.typeCombo.setSelectedIndex(WizardModel.Mode.FixedDepth.ordinal());
		page.depthField.setText("10");
		page.commit();

		wizard.apply();
		assertEquals(2200.0, model.getRow(1).getVelocity(2, false));
		// 41 is station 1's Elev0 of 51 less the 10 m fixed depth.
		assertEquals(41.0, model.getRow(0).getElevation(1, true));
		// ZeroMean takes 1 off the shot delay of 6, leaving 5.
		assertEquals(5.0, model.getRow(0).getParameter(ModelKind.DelayTime).getShotValue(0));
	}

	@Test
	void columnPanelCopiesAStationColumnIntoTheParameter() throws Exception
	{
		Model model = new Model();
		ModelRow row = new ModelRow(SurveyType.Free, model, 0);
		model.addRow(row);
		DelayTimeModelPanel panel = new DelayTimeModelPanel(row, ModelKind.Elevation, true);
		panel.columnCombo.setSelectedItem("Elev0");
		panel.applyButton.doClick();
		assertTrue(row.getParameter(ModelKind.Elevation).isEnabled());
		// 52 is station 2's value in the chosen Elev0 column.
		assertEquals(52.0, row.getElevation(2, false));
		assertEquals("Elev0", row.getParameter(ModelKind.Elevation).getRefractionData().modelName);
	}

	@Test
	void summaryGivesTheReceiverCountAlsoWhenTheShotsHaveNoValue() throws Exception
	{
		// the summary's column names are hidden texts: the receiver's one column serves as value and count
		RefractionContext.getInstance().setReceiverTable(com.BrasaLin.Windows.JDBC.NearestValueDialogTest.point(7.0), "");
		ModelDetailNode summary = new ModelDetailNode(new Model());
		assertEquals(7, summary.getBaseCount(0));
	}

	@Test
	void detailsPageEditAppliesTheVelocityToEveryStation() throws Exception
	{
		Model model = new Model();
		ModelRow row = new ModelRow(SurveyType.Base, model, 0);
		model.addRow(row);
		com.BrasaLin.Refraction.DelayTime.DelayTimeSettings settings = new com.BrasaLin.Refraction.DelayTime.DelayTimeSettings();
		DelayTimeWizardPanel page = new DelayTimeWizardPanel(settings, model);
		page.velocityField.setText("1500");
		// commit stores the typed 1500 in settings, and applyEdit then writes it into the velocity
		// parameter, so station 1 reads 1500.
		page.commit();
		WizardRow velocity = row.getParameter(ModelKind.Velocity);
		model.applyEdit(settings, row, velocity, 0.0);
		assertTrue(row.isComplete());
		assertEquals(1500.0, row.getVelocity(1, true));
	}
}
