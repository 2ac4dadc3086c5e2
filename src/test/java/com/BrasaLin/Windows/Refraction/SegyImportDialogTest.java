/*
 * Checks that the SEG-Y import dialog's OK button queues one SegyImportAction on the project's
 * action manager. The action carries only the files that read as SEG-Y, together with the chosen
 * directory. A real shot file and a plain text file are listed, and the text file must be dropped.
 * The dialog is built and clicked on the event thread. The project path, queued actions and dialog
 * are reset in finally because the context is shared.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Segy.SegyHeaderPanelTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyImportDialogTest
{
	/** OK hands the project's plan a SEG-Y import of the listed files that are readable SEG-Y. */
	@Test
	void okQueuesTheImportOfOnlyTheReadableSegyFiles(@TempDir Path project, @TempDir Path data) throws Exception
	{
		SegyHeaderPanelTest writer = new SegyHeaderPanelTest();
		writer.dir = data;
		String shot = writer.writeShot();
		// Files.writeString returns the path it wrote, so text holds the note file's path.
		String text = Files.writeString(data.resolve("notes.txt"), "no seismic here").toString();

		RefractionContext context = RefractionContext.getInstance();
		String oldPath = context.projectPath();
		context.setProjectPath(project.toString());
		SegyImportDialog[] dialog = new SegyImportDialog[1];
		try
		{
			SwingUtilities.invokeAndWait(() ->
			{
				SegyImportDialog d = dialog[0] = new SegyImportDialog();
				d.directoryChooser.setPath(data.toString());
				d.fileList.setFileNames(new ArrayList<String>(List.of(text, shot)), false);
				// the progress window that OK's import opens stops at its hidden layout positions
				d.okButton.doClick();
				assertTrue(d.accepted);
			});
			// The action manager is read after invokeAndWait returns, so the click's work on the
			// event thread has already finished.
			ActionManager plan = context.getActionManager();
			assertEquals(1, plan.getActionCount());
			SegyImportAction action = (SegyImportAction) plan.getAction(0);
			// the parameter keys are hidden strings (empty here)
			assertEquals(List.of(shot), action.parameters.stringList_get(""));
			assertEquals(data.toString(), action.parameters.string_get(""));
		}
		finally
		{
			context.setProjectPath(oldPath);
			context.getActionManager().clearActions();
			if (dialog[0] != null) SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}
}
