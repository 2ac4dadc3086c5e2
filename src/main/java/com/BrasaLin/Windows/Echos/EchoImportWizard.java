package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.CancelToken;
import com.BrasaLin.Echos.EchosNativeBridge;
import com.BrasaLin.Echos.ImportResult;
import com.BrasaLin.Echos.ItemCollection;
import com.BrasaLin.Echos.ItemEntry;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class EchoImportWizard {
	WizardDialog                         wizard;
	ChoiceEditorPanel                    shotPanel;
	ChoiceEditorPanel                    recPanel;
	CredentialPanel                      headerPanel;
	SummaryPanel                         summaryPanel;
	NameEntryPanel                       extraPanel;
	ArrayList<WizardDialog.WizardPage>   pageList;
	SurveyState                          config;
	EchoTableSource                      tableSource;
	String lineName;

public EchoImportWizard(String lineName, String text,
                        String path, String name, int surveyType, EchoTableSource table) {
	try{
		this.lineName = lineName;
		initialize(false, text, path, name, surveyType,  table);
	}catch(Exception e){ExceptionMonitor.add(e);}
}

public EchoImportWizard(String lineName, String path, String name, int surveyType,
                        EchoTableSource table) {
	try{
	this.lineName = lineName ;
	initialize(true, "", path, name, surveyType, table);
	}catch(Exception e){ExceptionMonitor.add(e);}
}

void initialize(boolean includeNamePanel, String text, String path, String name, int surveyType,
                EchoTableSource table) {
	try{
	tableSource = table;

	/* Setup the state structure. */
	config = new SurveyState();
	config.text = text;
	config.path = path;
	config.name = name;
	config.selectedIndex = surveyType;

	/* Questionnaires. */
	config.questionOne = ItemCollection.getFirstQuestionnaire();
	config.questionTwo = ItemCollection.getSecondQuestionnaire();

	/* Instantiate the individual panels (one per wizard page). */
	headerPanel = new CredentialPanel(config);
	summaryPanel = new SummaryPanel(config);
	shotPanel = new ChoiceEditorPanel(true, strings[26],
		strings[13], config, table, false);
	recPanel = new ChoiceEditorPanel(true, strings[21], 
		strings[23], config, table, false);
	extraPanel = new NameEntryPanel(strings[25], 
		config, table, strings[12]);


	/* Set up the wizard. */
	pageList = new ArrayList<WizardDialog.WizardPage>();
	if (includeNamePanel)
		pageList.add(new WizardDialog.WizardPage(extraPanel, strings[15], strings[20]));
	pageList.add(new WizardDialog.WizardPage(headerPanel, strings[18], strings[7]));
	pageList.add(new WizardDialog.WizardPage(summaryPanel, strings[0], strings[28]));
	pageList.add(new WizardDialog.WizardPage(shotPanel, strings[11], strings[24]));
	pageList.add(new WizardDialog.WizardPage(recPanel, strings[19], strings[3]));
	}catch(Exception e){ExceptionMonitor.add(e);}
}

public String getName() {
	return config.text;
}

public boolean runWizard() {
	int[] s = SurveyState.getValues();

	try{
	wizard = new WizardDialog(pageList, strings[6], 800, 700);

	wizard.showDialog();

	if (wizard.finished) {
	/* Select the desired question indicies. */
	    boolean   shotFailed = false, recFailed = false; 
		ImportResult panelA = null, panelB = null;
		Exception shotEx = null, recEx = null;
		ItemCollection  shotChoice = shotPanel.getItemCollection();
		ItemCollection recChoice = recPanel.getItemCollection();
		Table_Abstract shotTable = tableSource.getShotTable();
		Table_Abstract recTable = tableSource.getRecTable();

		int tableNum = tableSource.getTableIndex(config.text);
			if (tableNum < 0) tableNum = tableSource.addTable(config.text);
		Table_Abstract rawShotTable = tableSource.getShotDataTable(tableNum);
		Table_Abstract rawRecTable = tableSource.getRecDataTable(tableNum);
		String surveyLabel = EchosNativeBridge.findLineValue(config.selectedIndex, config.survey);

	/* Import the data. */
		try {
			panelA = CancelToken.importTable(shotTable, rawShotTable, shotChoice, config.path, surveyLabel, config.name);
			List<ItemEntry> eventList = shotChoice.getEntries();
			/* build list of events being imported */
			List<String> eventNames = new ArrayList<String>();
			Iterator<ItemEntry> iterator = eventList.iterator();
			collectShotEvents: {
			while(iterator.hasNext()){
				ItemEntry entry = iterator.next();
				String name = entry.getName();
				try{
					eventNames.add(name);
					if(s == null){
						break collectShotEvents;
					}
				}catch(Exception e){
					throw wrapException(e);
				}
			}
				tableSource.setImportedEvents(rawShotTable, config.text, eventNames);
			}
		}

		catch (Exception sE) { shotFailed = true;  shotEx = sE; ExceptionMonitor.add(sE);}
		try {
		if (!shotFailed) {
		panelB = CancelToken.importTable(recTable, rawRecTable, recChoice, config.path, surveyLabel, config.name);
		List<ItemEntry> eventList = recChoice.getEntries();
		/* build list of events being imported */
		List<String> eventNames = new ArrayList<String>();
		Iterator<ItemEntry> iterator = eventList.iterator();
		collectRecEvents: {
		while(iterator.hasNext()){
			ItemEntry entry = iterator.next();
			String name = entry.getName();
			try{
				eventNames.add(name);
				if(s == null){
					break collectRecEvents;
				}
			}catch(Exception e){
				throw wrapException(e);
			}
		}
			tableSource.setImportedEvents(rawRecTable, config.text, eventNames);
		}
		}
		}
		catch(Exception rE){ recFailed = true; recEx = rE; ExceptionMonitor.add(rE); }

		/* Display and report results. */
		if (!(shotFailed || recFailed)) {
			StringBuilder message = new StringBuilder();		
			try {
				message.append(strings[8]);
				message.append(strings[2] + Integer.toString(panelA.recordsRead) + "\n");
				message.append(strings[16] + lineName + strings[22] + Integer.toString(panelA.duplicates) + "\n");
				message.append(strings[1] + Integer.toString(panelA.valuesRead) + "\n");
				message.append(strings[17] + Integer.toString(panelA.invalidValues) + "\n");

				message.append(strings[27] + Integer.toString(panelB.recordsRead) + "\n");
				message.append(strings[10] + lineName + strings[4] + Integer.toString(panelB.duplicates) + "\n");
				message.append(strings[5] + Integer.toString(panelB.valuesRead) + "\n");
				message.append(strings[14] + Integer.toString(panelB.invalidValues) + "\n");
				
				JOptionPane.showMessageDialog(null, message.toString());
				if (s != null)return true;
			}catch(Exception e){ throw wrapException(e); }
		}
		if (shotFailed) {
			StringBuilder message = new StringBuilder();
			message.append(strings[29]);
			message.append(shotEx.getMessage());
			JOptionPane.showMessageDialog(null, message.toString());
			return false;
		}
		if (recFailed) {
			StringBuilder message = new StringBuilder();
			message.append(strings[9]);
			message.append(recEx.getMessage());
			JOptionPane.showMessageDialog(null, message.toString());	
			return false;
		}
		return true;
	}
	}catch(Exception e){ExceptionMonitor.add(e);}
	return false;
}

private static Exception wrapException(Exception e) {
	return e ;
}

private static final String strings[];
static {
	String[] decoded = new String[30];
	java.util.Arrays.fill(decoded, "");
	int count = 0;
	String data = "";
	int dataLength = "".length();
	char chunkLength = '\n';
	int pos = -1;
	int key = 54;
	boolean secondPart = false;
	while (!data.isEmpty()) {
		pos++;
		char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
		for (int n = 0; n < chars.length; n++) {
			int mask;
			switch (n % 7) {
				case 0:
					mask = 51;
					break;
				case 1:
					mask = 50;
					break;
				case 2:
					mask = 108;
					break;
				case 3:
					mask = 43;
					break;
				case 4:
					mask = 26;
					break;
				case 5:
					mask = 117;
					break;
				default:
					mask = 44;
					break;
			}
			chars[n] = (char) (chars[n] ^ (key ^ mask));
		}
		decoded[count++] = new String(chars).intern();
		if ((pos += chunkLength) < dataLength) {
			chunkLength = data.charAt(pos);
			continue;
		}
		if (secondPart)
			break;
		/* switch to the second encoded block */
		data = "";
		dataLength = "".length();
		chunkLength = '\u0004';
		pos = -1;
		key = 34;
		secondPart = true;
	}
	strings = decoded;
}
}
