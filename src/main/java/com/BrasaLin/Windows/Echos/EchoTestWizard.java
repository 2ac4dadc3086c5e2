/*
 * Builds and runs a multi-page wizard that collects survey settings and two sets of echo fixes.
 * After the dialog closes, it applies the first set to the shot table and the second to the
 * receiver table through EchoFixer, then shows the results in a message dialog. Both constructors
 * store the display name and pass their arguments to init, which fills one SurveyState shared by
 * every page, so an edit made on any page is visible when run reads it. run must be called after
 * construction and returns true only when the user finished the dialog and no exception escaped
 * the fix step. All user-visible text comes from a static string table that is filled when the
 * class loads.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoFixer;
import com.BrasaLin.Echos.ItemCollection;
import com.BrasaLin.Echos.Stats;
import com.BrasaLin.Echos.EchosNativeBridge;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

import javax.swing.JOptionPane;

// Wizard that applies echo fixes to the shot and receiver tables
// and reports the results of both runs.
public class EchoTestWizard 
{

        /**
         * Created anew on each call to run; its finished flag tells run whether the user completed
         * the wizard or closed it.
         */
        WizardDialog 	wizard;
        ChoiceEditorPanel shotPage;
        ChoiceEditorPanel recPage;
        CredentialPanel setupPage;
        SummaryPanel summaryPage;
        SelectionComboWidget selectPage;
        ArrayList<WizardDialog.WizardPage> pages;
        /**
         * Shared by every page; run reads text, path, name, selectedIndex and survey from it after
         * the dialog closes.
         */
        SurveyState settings;
        /**
         * Supplies the working shot and receiver tables, plus the per-survey data tables that run
         * pairs with them.
         */
        EchoTableSource tables;        
        /**
         * Display name placed inside the two deleted-count lines of the result message.
         */
        String name;

        public EchoTestWizard(String displayName, String surveyName,
                        String surveyPath, String selectedLines, int surveyType,
                        EchoTableSource source)
        {
        	// init records its own exceptions, so construction never throws; a failure inside init
        	// leaves the fields after that point null.
        	try
        	{
        		name = displayName;
        	
        		init(false, surveyName, surveyPath, selectedLines, surveyType, source);
        	}
        	catch(Exception ex)
        	{
        		ExceptionMonitor.add(ex);
        	}
        }
        /**
         * Used when no survey name is known: it passes an empty name and asks init to put the
         * selection page first.
         */
        public EchoTestWizard(String displayName, String surveyPath, String selectedLines,
                        int surveyType, EchoTableSource source)
        {
        	try
        	{
        		name = displayName;
        		init(true, "", surveyPath, selectedLines, surveyType, source);
        	}
        	catch(Exception ex)
        	{
        		ExceptionMonitor.add(ex);
        	}
                
        }
        /**
         * Page order is fixed: the optional selection page, then setup, summary, shot fixes and
         * receiver fixes. useDefaultFileId only decides whether the selection page is included.
         */
        void init(boolean useDefaultFileId, String surveyName, String surveyPath,
                        String selectedLines, int surveyType, EchoTableSource source) 
        {
        	try
        	{
        		this.tables = source;
			
			// One instance goes to every page, so all their edits land in the same object that run
			// later reads.
			settings = new SurveyState();
			
			settings.text = surveyName;
			settings.path = surveyPath;
			settings.name = selectedLines;
			settings.selectedIndex = surveyType;
			settings.questionOne = ItemCollection.getFirstQuestionnaire();
			settings.questionTwo = ItemCollection.getSecondQuestionnaire();
			
			this.setupPage = new CredentialPanel(settings);
			this.summaryPage = new SummaryPanel(settings);
			// Both editors share the table source; run later takes each editor's ItemCollection as
			// the fixes for its table.
			this.shotPage = new ChoiceEditorPanel(false, strings[27],
                                strings[2], settings, this.tables, false);
			this.recPage = new ChoiceEditorPanel(false, strings[10],
                                strings[9], settings, this.tables, false);
			this.selectPage = new SelectionComboWidget(settings, this.tables);
			this.pages = new ArrayList<WizardDialog.WizardPage>();
			
			if (useDefaultFileId) {
                                this.pages.add(new WizardDialog.WizardPage(this.selectPage,
                                                strings[0],
                                                strings[21]));
			}
			
			this.pages.add(new WizardDialog.WizardPage(this.setupPage,
                                strings[6],
                                strings[24]));
                        this.pages.add(new WizardDialog.WizardPage(this.summaryPage,
                                strings[25],
                                strings[23]));
                        this.pages.add(new WizardDialog.WizardPage(this.shotPage,
                                strings[26],
                                strings[7]));
                        this.pages.add(new WizardDialog.WizardPage(this.recPage,
                                strings[1],
                                strings[4]));
        	}
		catch (Exception ex)
            {
				ExceptionMonitor.add(ex);
            }
		}
        
        public boolean run()
        {
        		int[] stringIndexes = SurveyState.getValues();
        		
			try
			{
                // The dialog is sized 800 by 700, and run checks its finished flag as soon as
                // showDialog returns.
                wizard = new WizardDialog(pages,
                                strings[11],
                                800, 700);
                wizard.showDialog();
		
                // Cancelling returns before applyFixes is ever called, so neither table is
                // touched.
                if (!wizard.finished) // killed wizard
                {
                        return false;
                }
				
                Stats s, r;
                s = r = null;
                boolean excepted = false;
                boolean recExcepted = false;
                Exception recvd = null;
                Exception shotRecvd = null;
                // The fixes are read only after the dialog has closed, so they reflect the final
                // state of each editor page.
                ItemCollection shotFixes = shotPage.getItemCollection();
                ItemCollection recFixes = recPage.getItemCollection();
                Table_Abstract shotTable = tables.getShotTable();
                Table_Abstract recTable = tables.getRecTable();

                // The survey name held in settings.text picks the index of the unmodified data
                // tables that are paired with the working tables.
                int tableNumber = tables.getTableIndex(settings.text);
                Table_Abstract virginShotTable = tables.getShotDataTable(tableNumber);
                Table_Abstract virginRecTable = tables.getRecDataTable(tableNumber);

                // the receiver fixes only run when the shot fixes succeeded
                try
				{
                        // Without a chosen survey nothing is applied; the exception thrown below
                        // reaches the outer catch, is recorded, and run returns false.
                        if (settings.survey != null)
                        {
                                String survLine = EchosNativeBridge.findLineValue(settings.selectedIndex, settings.survey);

                                excepted = false;

                                try
                                {
                                        s = 
                                                EchoFixer.applyFixes(shotTable, virginShotTable, shotFixes, 
                                                        settings.path, 
                                                        survLine,
                                                        settings.name);
                                }
                                catch (Exception ex)
                                {
                                        excepted = true;
                                        shotRecvd = ex;
                                        ExceptionMonitor.add(ex);
                                }

                                // When the shot run threw, the receiver run is skipped, so r stays
                                // null and recExcepted stays false, and only the shot error dialog
                                // appears.
                                try
                                {
                                        if(!excepted)
                                        {
                                                r = 
                                                        EchoFixer.applyFixes(recTable, virginRecTable, recFixes,
                                                                settings.path, 
                                                                survLine,
                                                                settings.name);
                                        }
                                }
                                catch (Exception ex)
                                {
                                        recExcepted = true;
                                        recvd = ex;
                                        ExceptionMonitor.add(ex);
                                }
				
                                // Reached only when both applyFixes calls returned, so s and r
                                // hold their results.
                                if (!excepted && !recExcepted)
                                {
                                        StringBuilder message = new StringBuilder();
				
                                        message.append(strings[3]);

                                        // Each table gets four lines: bad echoes, deleted, fixed
                                        // and failed. The deleted line also places the display
                                        // name between two table strings.
                                        String badEchos = Integer.toString(s.badEchos);		
                                        message.append(strings[5] + badEchos + "\n");
                                        String deleted = Integer.toString(s.deleted);		
                                        message.append(strings[12] + name + strings[20] + deleted + "\n");
                                        String fixed = Integer.toString(s.fixed);		
                                        message.append(strings[28] + fixed + "\n");
                                        String failed = Integer.toString(s.failed);	
                                        message.append(strings[17] + failed + "\n");

                                        badEchos = Integer.toString(r.badEchos);		
                                        message.append(strings[18] + badEchos + "\n");
                                        deleted = Integer.toString(r.deleted);		
                                        message.append(strings[8] + name + strings[15] + deleted + "\n");
                                        fixed = Integer.toString(r.fixed);		
                                        message.append(strings[19] + fixed + "\n");
                                        failed = Integer.toString(r.failed);	
                                        message.append(strings[13] + failed + "\n");
					
                                        JOptionPane.showMessageDialog(null, message.toString());
                                }
				
                                // At most one error branch runs, because recExcepted can only
                                // become true after the shot run succeeded. An error is shown to
                                // the user but still counts as completion, so run returns true.
                                if (excepted)
                                {
                                        StringBuilder message = new StringBuilder();			
                                        message.append(strings[14]);
                                        message.append(shotRecvd.getMessage());
                                        JOptionPane.showMessageDialog(null, message.toString());
                                }
				
                                if (recExcepted)
                                {
                                        StringBuilder message = new StringBuilder();
                                        message.append(strings[22]);
                                        message.append(recvd.getMessage());

                                        JOptionPane.showMessageDialog(null, message.toString());
                                }
                        }
                        else
                        {
                                throw new Exception(strings[16]);
                        }
                }
				catch (Exception ex)
				{
						// Passed on to the outer handler, which records it and makes run return
						// false.
						throw ex;
				}
				return true;
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
        	// Reached only after an exception, including the case with no survey chosen.
        	return false;
        }
        
/**
 * Filled once by the static initializer and read by index for every label, page title and message
 * in the wizard.
 */
private static final String[] strings;

// decodes the packed string table
static
{
	String[] cs = new String[29];
	// Any index that no decoded segment reaches keeps this empty default instead of null.
	java.util.Arrays.fill(cs, "");
	int csi = 0;
	String packed = "";
	int packedLength = ""
			.length();
	// Segments are read one after another: the first has this fixed length, and the character
	// right after each segment gives the length of the next one.
	int partLength = 15;
	int pos = -1;
	outer:
	while (!packed.isEmpty())
	{
		// Decoding runs in two passes with different keys; mode is -1 in the first pass and 0 in
		// the second, which decides whether the loop restarts the outer loop or ends it.
		int key = 4;
		pos++;
		String part = packed.substring(pos, pos + partLength);
		int mode = -1;
		while (true)
		{
			char[] x = part.toCharArray();
			for (int i = 0; i < x.length; i++)
			{
				int f;
				// The mask for each character combines the pass key with a value that repeats
				// every seven positions.
				switch (i % 7)
				{
				case 0:
					f = 97;
					break;
				case 1:
					f = 66;
					break;
				case 2:
					f = 24;
					break;
				case 3:
					f = 42;
					break;
				case 4:
					f = 54;
					break;
				case 5:
					f = 98;
					break;
				default:
					f = 42;
					break;
				}
				// XOR with the same mask reverses itself, so this one step turns each stored
				// character back into text.
				x[i] = (char) (x[i] ^ (key ^ f));
			}
			String s = new String(x).intern();
			// Segments fill the array in order, so a string's index is simply its position in the
			// packed sequence.
			cs[csi++] = s;
			pos += partLength;
			// The position now points just past the segment; if it is still inside the packed
			// text, the character there is the next length.
			if (pos < packedLength)
			{
				partLength = packed.charAt(pos);
				if (mode != 0)
				{
					continue outer;
				}
			}
			else if (mode == 0)
			{
				break outer;
			}
			else
			{
				// When the first packed text runs out, the position and length are reset and
				// decoding goes on with the second text under the second key.
				packed = "";
				packedLength = ""
						.length();
				partLength = 15;
				pos = -1;
			}
			key = 89;
			pos++;
			part = packed.substring(pos, pos + partLength);
			mode = 0;
		}
	}
	
	// Assigned only after the loop ends, so the final field always refers to the complete array.
	strings = cs;
}
}
