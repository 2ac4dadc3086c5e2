package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Export.DirectoryCreationTask;
import com.BrasaLin.Action.Export.EnsembleExportAction;
import com.BrasaLin.Action.Export.MuteExportAction;
import com.BrasaLin.Action.Export.ProjectSubdirectoryExport;
import com.BrasaLin.Action.Export.ShotGatherExport;
import com.BrasaLin.Action.Export.SyntheticBinaryExport;
import com.BrasaLin.Action.Import.ShotValueImporter;
import com.BrasaLin.Action.QC.ZeroColumnAction;
import com.BrasaLin.Action.TraceTable.TraceWindowAction;
import com.BrasaLin.Action.TraceTable.TraceDistanceAction;
import com.BrasaLin.Data.TraceTable.FirstBreakColumn;
import com.BrasaLin.Data.TraceTable.LogRatioColumn;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.RefractionDialog;
import com.BrasaLin.Windows.Refraction.WideRefractionDialog;
import com.BrasaLin.Windows.Segy.PathPromptDialog;
import com.BrasaLin.Windows.Shared.InputDialog;
import com.BrasaLin.Windows.Synthetic.SyntheticParametersDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class PickingMenu implements ActionListener {

    protected JMenu pickMenu;
    protected JMenuItem itemRefresh, itemOpenPicks, itemPickFile, itemRetrieve, itemDebugPoint;
    protected JMenuItem itemSettingsA, itemSettingsB, itemConfigure, itemView, itemLaunch, itemCreate, itemRunPicks, itemEdit, itemQuality, itemGain, itemScan, itemSaveTable;
    protected JMenuItem itemExportCsv, itemExportPicks, itemExportAscii;
    protected JMenuItem itemSegyExport, itemSegyImport, itemExportAllX, itemImportLineup;
    protected JMenu toolsMenu;
    protected JMenuItem itemCoords, itemCoordsAll, itemCoordsNoFlag, itemFfid, itemFfidCheck, itemFfidPointNumber, itemFfidPoint;
    protected JMenuItem itemCombinedLinePoint, itemCombinedLinePoint2, itemLinePoint, itemLinePoint2;
    protected JMenu importMenu;
    protected JMenuItem itemAddPickColumn, itemGlobalPicks, itemKernelPicks, itemRecalc, itemPicksX, itemPicksY, itemTableScale;
    protected JMenuItem itemImportTrace, itemNewTrace;

    protected AddColumnDialog pickTool;
    protected ColumnExportDialog autoPicker;
    protected TraceTableColumnPickerDialog firstBreakPicker, secondPicker;
    protected SyntheticParametersDialog syntheticDialog;
    protected PathPromptDialog segyDialog;
    protected ImportSequenceDialog importer;

    InputDialog setupDialog, layerDialog;
    protected ParameterPickingDialog pickEditor;

    private static final String[] stringTable;

    // Decodes the string table.
    static {
        String[] decoded = new String[129]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '2';
        int position = -1;
        if (packed.isEmpty()) { stringTable = decoded; } else outer: while (true) {
            int key = 120;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (currentStage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                stringTable = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u0005';
                                position = -1;
                                break;
                        }
                        key = 115;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 77;
                            break;
                        case 1:
                            mask = 41;
                            break;
                        case 2:
                            mask = 28;
                            break;
                        case 3:
                            mask = 85;
                            break;
                        case 4:
                            mask = 121;
                            break;
                        case 5:
                            mask = 96;
                            break;
                        default:
                            mask = 82;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public PickingMenu(JMenuBar bar) {

        pickMenu = new JMenu(stringTable[16]);
        toolsMenu = new JMenu(stringTable[96]);
        importMenu = new JMenu(stringTable[113]);

        pickTool = new AddColumnDialog();
        autoPicker = new ColumnExportDialog();

        firstBreakPicker = new TraceTableColumnPickerDialog(false);
        secondPicker = new TraceTableColumnPickerDialog(true);

        try {

            RefractionContext context = RefractionContext.getInstance();
            String categoryText = context.getParameters().string_get(stringTable[88], stringTable[49]);
            boolean isDataCategory = categoryText.equalsIgnoreCase(stringTable[41]);

            boolean showExtendedOptions = context.isAdvanced();

            bar.add(pickMenu);
            {
                itemRefresh = createItem(pickMenu,stringTable[104]);

                pickMenu.addSeparator();

                itemOpenPicks = createItem(pickMenu, stringTable[107]);
                itemPickFile = createItem(pickMenu,stringTable[15]);

                if(showExtendedOptions){
                    itemRetrieve = createItem(pickMenu,stringTable[103]);
                    itemDebugPoint = createItem(pickMenu,stringTable[118]);
                }
            }

            pickMenu.addSeparator();
            {
                itemSettingsA = createItem(pickMenu, stringTable[120]);
                itemSettingsB = createItem(pickMenu, stringTable[91]);
                pickMenu.addSeparator();
                itemGain = createItem(pickMenu, stringTable[24]);
                pickMenu.addSeparator();
                itemLaunch = createItem(pickMenu, stringTable[19]);
                itemCreate = createItem(pickMenu, stringTable[64]);
                pickMenu.addSeparator();
                itemView = createItem(pickMenu, stringTable[21]);
            }
            pickMenu.addSeparator();
            {
                pickMenu.add(toolsMenu);
                itemCoords = createItem(toolsMenu, stringTable[82]);
                itemCoordsAll = createItem(toolsMenu, stringTable[89]);
                itemCoordsNoFlag = createItem(toolsMenu, stringTable[79]);
                toolsMenu.addSeparator();
                itemFfid = createItem(toolsMenu, stringTable[9]);
                itemFfidCheck = createItem(toolsMenu, stringTable[25]);
                toolsMenu.addSeparator();
                itemFfidPointNumber = createItem(toolsMenu, stringTable[22]);
                itemFfidPoint = createItem(toolsMenu, stringTable[128]);
                toolsMenu.addSeparator();
                itemCombinedLinePoint = createItem(toolsMenu, stringTable[123]);
                toolsMenu.addSeparator();
                itemLinePoint = createItem(toolsMenu, stringTable[0]);
                itemLinePoint2 = createItem(toolsMenu, stringTable[108]);
            }
            {
                pickMenu.add(importMenu);
                itemAddPickColumn = createItem(importMenu, stringTable[39]);
                itemGlobalPicks = createItem(importMenu, stringTable[85]);
                itemKernelPicks = createItem(importMenu, stringTable[8]);
                itemRecalc = createItem(importMenu, stringTable[125]);
                itemPicksX = createItem(importMenu, stringTable[99] );
                itemPicksY = createItem(importMenu, stringTable[40] );
                importMenu.addSeparator();
                itemImportTrace = createItem(importMenu, stringTable[109]);
                itemNewTrace = createItem(importMenu, stringTable[106]);
            }
            pickMenu.addSeparator();
            {
                itemScan = createItem(pickMenu, stringTable[72]);
                itemEdit = createItem(pickMenu, stringTable[13]);
                itemQuality = createItem(pickMenu, stringTable[74]);

                itemSaveTable = createItem(pickMenu,stringTable[7]);
                itemExportCsv = createItem(pickMenu,stringTable[93]);
                itemExportPicks = createItem(pickMenu,stringTable[117]);
                itemExportAscii = createItem(pickMenu,stringTable[94]);

                itemSegyExport = createItem(pickMenu,stringTable[46]);
                pickMenu.addSeparator();
                itemSegyImport = createItem(pickMenu,stringTable[50]);
            }

            if(isDataCategory){
                pickMenu.addSeparator();
                itemExportAllX = createItem(pickMenu, stringTable[115]);
                itemImportLineup = createItem(pickMenu,stringTable[11]);
            }
        }
        catch (Exception failure) { ExceptionMonitor.add(failure); }
    }

    protected JMenuItem createItem(JMenu parent,String label){
        try{
            JMenuItem item = new JMenuItem(label);
            parent.add(item);
            item.addActionListener(this);
            return item;
        }
        catch (Exception failure) { ExceptionMonitor.add(failure); }
        return null;
    }

    protected void doubleColumnValues(){
        String message = PickOptionsPanel.getSharedKey();
        try {
            ITraceTable traceTable = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
            if (! traceTable.column_exists(stringTable[20])) { return; }
            int columnIndex = traceTable.column_indexOfColumn(stringTable[20]);
            for(long i = 0; i < traceTable.rowCount(); i++){
                float value = traceTable.getFloat(i, columnIndex);
                if (message != null) { return; }

                if (value >= 0) { traceTable.putFloat(i, columnIndex, 2.0f * value); }

                if(i % 200000 == 0){
                    System.out.println(stringTable[100] + i);
                }
            }

            traceTable.saveCurrentSection();
        }
        catch (Exception failure) {
            ExceptionMonitor.add(failure);
        }
    }

    protected void promptTraceSetup() {

        try {

            String message = stringTable[33];
            String title = stringTable[110];
            int choice = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if(choice != 0){ return; }

            if(setupDialog == null){
                setupDialog = new InputDialog(null, stringTable[1], stringTable[38], stringTable[12], stringTable[65]);
            }

            setupDialog.reopen();
            if(! setupDialog.confirmed){ return; }

            double topVelocity = setupDialog.getFieldDouble(0,3000.0, 500.0, 10000.0);
            double nodeOffset = setupDialog.getFieldDouble(1, 500.0, 100.0, 2000.0);
            double baseVelocity = setupDialog.getFieldDouble(2, topVelocity + 100.0, topVelocity + 50.0, 30000.0);
            double exponent = (baseVelocity - topVelocity) / nodeOffset;

            LogRatioColumn logTool = new LogRatioColumn();
            logTool.exponent = exponent;
            logTool.referenceTime = topVelocity;

            RefractionContext context = RefractionContext.getInstance();

            ITraceTable traceTable = context.getTraceTableWrapper().traceTable();
            logTool.scan(traceTable, null);

            title = stringTable[78];
            message = stringTable[78];
            JOptionPane.showMessageDialog(null, message,title, JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception failure) { ExceptionMonitor.add(failure); }
    }

    protected void promptLayerSetup() {

        try {

            String message = stringTable[57];
            String title = stringTable[69];
            int choice = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if(choice != 0){ return; }

            if(layerDialog == null){
                layerDialog = new InputDialog(null, stringTable[81], stringTable[48], stringTable[53], stringTable[5], stringTable[87], stringTable[116]);
            }
            layerDialog.setFieldText(0, stringTable[52]);
            layerDialog.setFieldText(1, stringTable[114]);
            layerDialog.setFieldText(2, stringTable[29]);
            layerDialog.setFieldText(3, "");
            layerDialog.setFieldText(4, stringTable[101]);

            layerDialog.reopen();
            if(! layerDialog.confirmed){ return; }

            double upVelocity = layerDialog.getFieldDouble(0,3000.0, 500.0, 10000.0);
            double upDepth = layerDialog.getFieldDouble(1, 100.0, -100.0, 100000.0);
            double midVelocity = layerDialog.getFieldDouble(2, upVelocity + 100.0, upVelocity + 50.0, 30000.0);
            double midDepth = layerDialog.getFieldDouble(3, upDepth - 400.0, upDepth - 5000.0, upDepth - 50.0);
            double basinVelocity = layerDialog.getFieldDouble(4, midVelocity + 100.0, midVelocity + 50.0, 30000.0);

            FirstBreakColumn layeredTool = new FirstBreakColumn();
            layeredTool.velocities[0] = upVelocity;
            layeredTool.velocities[1] = midVelocity;
            layeredTool.velocities[2] = basinVelocity;
            layeredTool.offsets[1] = upDepth;
            layeredTool.offsets[2] = midDepth;

            RefractionContext context = RefractionContext.getInstance();
            ITraceTable traceTable = context.getTraceTableWrapper().traceTable();
            layeredTool.scan(traceTable, null);

            title = stringTable[78];
            message = stringTable[111];
            JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception failure) { ExceptionMonitor.add(failure); }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {

            RefractionContext context = RefractionContext.getInstance();
            ParameterTree parameters = context.getParameters();
            boolean isFlagEnabled = parameters.string_get(stringTable[37], stringTable[127]).equalsIgnoreCase(stringTable[102]);
            String message,title;
            IComponentManager manager = SharedApplicationData.singleton().getComponentManager();

            if(e.getSource() == itemGain){
                InputDialog inputDialog = new InputDialog(null, stringTable[61], stringTable[6], stringTable[66], stringTable[124]);
                inputDialog.setFieldText(0,stringTable[45]);
                inputDialog.setFieldText(1,stringTable[18]);
                inputDialog.setFieldText(2, stringTable[34]);
                message = stringTable[14];
                inputDialog.showMessage(message);
                if(! inputDialog.confirmed){ return; }

                double sampleRate = inputDialog.getFieldDouble(0, 5000.0, 500.0, 20000.0);
                double sampleCount = inputDialog.getFieldDouble(1, 1000.0, 100.0, 10000.0);
                double traceOffset = inputDialog.getFieldDouble(2, 30000.0, 2000.0, 100000.0);
                context.setTraceWindow(sampleRate, traceOffset, sampleCount);

                context.runAction(new TraceWindowAction());
            }
            else if(e.getSource() == itemNewTrace){

                promptLayerSetup();
            }
            else if(e.getSource() == itemImportTrace){

                promptTraceSetup();
            }
            else if(e.getSource() == itemRefresh){
                context.refresh();
            }
            else if(e.getSource() == itemFfidPointNumber){
                new PickExportDialog(false, PickExportDialog.PickMode.FFIDPointNumber, true).submit();
            }
            else if(e.getSource() == itemFfid){
                new PickExportDialog(false, PickExportDialog.PickMode.FFID, true).submit();
            }
            else if(e.getSource() == itemCoords){
                new PickExportDialog(false, PickExportDialog.PickMode.Coords, true).submit();
            }
            else if(e.getSource() == itemCombinedLinePoint){
                new PickExportDialog(false, PickExportDialog.PickMode.CombinedLinePoint, true).submit();
            }
            else if(e.getSource() == itemLinePoint){
                new PickExportDialog(false, PickExportDialog.PickMode.LinePoint, true).submit();
            }
            else if(e.getSource() == itemImportLineup){

                if(! context.shotTable().column_exists(stringTable[54])){
                    message = stringTable[51];
                    title = stringTable[126];
                    JOptionPane.showMessageDialog(null, message,title, JOptionPane.ERROR_MESSAGE);
                }
                else {

                    ITraceTable traceTable = context.getTraceTableWrapper().traceTable();
                    if (!traceTable.column_exists(stringTable[62])) {
                        message = stringTable[67];
                        title = stringTable[105];
                        JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    String filePath = Tools_Chooser.getFileName();
                    if (filePath == null) {
                        return;
                    }

                    String fileTitle = stringTable[10];
                    InputDialog dialog = new InputDialog(null, stringTable[23], stringTable[2]);
                    dialog.setFieldText(0, "");
                    dialog.showMessage(fileTitle);
                    if (!dialog.confirmed) {return;}

                    ShotValueImporter valueImporter = new ShotValueImporter();
                    valueImporter.fileName = filePath;
                    valueImporter.offset = dialog.getFieldDouble(0, 0.0, -10000.0, 10000);
                    context.runAction(valueImporter);
                }
            }
            else if(e.getSource() == itemExportAllX){

                if(! context.shotTable().column_exists(stringTable[4])){
                    message = stringTable[122];
                    title = stringTable[80];
                    JOptionPane.showMessageDialog(null, message,title, JOptionPane.ERROR_MESSAGE);
                }
                else {

                    // Get path
                    String filePath = Tools_Chooser.getSaveFileName(stringTable[119]);
                    if (filePath == null) {return;}

                    EnsembleExportAction exportAction = new EnsembleExportAction();
                    exportAction.outputPath = filePath;
                    exportAction.columnName = stringTable[63];
                    context.runAction(exportAction);
                }
            }
            else if(e.getSource() == itemCoordsNoFlag){
                new PickExportDialog(true, PickExportDialog.PickMode.Coords, false).submit();
            }
            else if(e.getSource() == itemCoordsAll){
                new PickExportDialog(true, PickExportDialog.PickMode.Coords, true).submit();
            }
            else if(e.getSource() == itemFfidPoint){

                if(! context.shotTable().column_exists(stringTable[47])){
                    message = stringTable[32];
                    title = stringTable[73];
                    JOptionPane.showMessageDialog(null, message,title, JOptionPane.ERROR_MESSAGE);
                }
                else {
                    new PickExportDialog(true, PickExportDialog.PickMode.FFIDPointNumber, true).submit();
                }
            }
            else if(e.getSource() == itemFfidCheck){

                if(! context.shotTable().column_exists(stringTable[55])){
                    message = stringTable[58];
                    title = stringTable[73];
                    JOptionPane.showMessageDialog(null, message,title, JOptionPane.ERROR_MESSAGE);
                }
                else {

                    ITraceTable traceTable = context.getTraceTableWrapper().traceTable();
                    if (!traceTable.column_exists(stringTable[42])) {
                        message = stringTable[43];
                        title = stringTable[73];
                        JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
                    } else {
                        new PickExportDialog(true, PickExportDialog.PickMode.FFID, true).submit();
                    }
                }
            }
            else if(e.getSource() == itemCombinedLinePoint2){
                new PickExportDialog(true,PickExportDialog.PickMode.CombinedLinePoint,true).submit();
            }
            else if(e.getSource() == itemLinePoint2){
                new PickExportDialog(true,PickExportDialog.PickMode.LinePoint,true).submit();
            }
            else if(e.getSource() == itemTableScale){
                doubleColumnValues();
            }
            else if(e.getSource() == itemRunPicks){

                if (importer == null) { importer = new ImportSequenceDialog(); }
                importer.showDialog();
                if(importer.accepted){ importer.runImport();}
            }
            else if(e.getSource() == itemCreate){
                new RefractionDialog();
            }
            else if(e.getSource() == itemLaunch){
                new WideRefractionDialog(false);
            }
            else if(e.getSource() == itemView){

                String geometryName = PickingView.class.getName();
                manager.showComponent(geometryName, stringTable[59], stringTable[21], true);
            }
            else if(e.getSource() == itemConfigure){
                String className = PickTablePanel.class.getName();
                manager.showComponent(className, stringTable[36], stringTable[27], false);
            }
            else if(e.getSource() == itemDebugPoint){
                SharedApplicationData.singleton().selectedModelName = stringTable[70];
                manager.showComponent(SettingsView.class.getName(), stringTable[28], stringTable[77], false);

            }
            else if(e.getSource() == itemRetrieve){
                SharedApplicationData.singleton().selectedModelName = stringTable[86];
                manager.showComponent(SettingsView.class.getName(), stringTable[3], stringTable[75], false);

            }
            else if(e.getSource() == itemPickFile){

                SharedApplicationData.singleton().selectedModelName = stringTable[56];
                manager.showComponent(SettingsView.class.getName(), stringTable[98], stringTable[112], false);
            }
            else if(e.getSource() == itemOpenPicks){
                SharedApplicationData.singleton().selectedModelName = stringTable[83];
                manager.showComponent(SettingsView.class.getName(), stringTable[76],stringTable[97], false);
            }
            else if(e.getSource() == itemSettingsA){
                String className = RefractionPickingWidget.class.getName();
                manager.showComponent(className, stringTable[31],stringTable[92], false);
            }
            else if(e.getSource() == itemSettingsB){
                String className = ShotView.class.getName();
                manager.showComponent(className, stringTable[90],stringTable[68], false);
            }
            else if(e.getSource() == itemAddPickColumn){
                ITraceTable table = RefractionContext.getInstance().getTraceTableWrapper().traceTable();
                if(table.needToExpandTableMemory(DataType.Float)) {
                    message = stringTable[17];
                    title = stringTable[60];
                    JOptionPane.showMessageDialog(null, message,title, JOptionPane.ERROR_MESSAGE);
                }
                else {
                    pickTool.showDialog();
                    if(pickTool.added){
                        Messenger.broadcast(Messenger.Message.PickColumnAdded,null,null);
                    }
                }
            }
            else if(e.getSource() == itemPicksY){

                try {

                    secondPicker.open();
                    if (secondPicker.completed) { Messenger.broadcast(Messenger.Message.PicksChanged,null,null);}
                }
                catch (Exception failure) {
                    ExceptionMonitor.add(failure);
                }
            }
            else if(e.getSource() == itemPicksX){

                try {
                    firstBreakPicker.open();
                    if (firstBreakPicker.completed) { Messenger.broadcast(Messenger.Message.PicksChanged, null, null); }
                }
                catch (Exception failure) {
                    ExceptionMonitor.add(failure);
                }
            }
            else if(e.getSource() == itemGlobalPicks){

                try {
                    ColumnPickDialog.getInstance().showDialog(null);
                    if (ColumnPickDialog.getInstance().finished) { Messenger.broadcast(Messenger.Message.PicksChanged,null,null);}
                }
                catch (Exception failure) {
                    ExceptionMonitor.add(failure);
                }
            }
            else if(e.getSource() == itemKernelPicks){

                try {
                    RefractionPickingDialog.getInstance().open(null);
                    if (RefractionPickingDialog.getInstance().done) { Messenger.broadcast(Messenger.Message.PicksChanged,null,null);}
                }
                catch (Exception failure) {
                    ExceptionMonitor.add(failure);
                }
            }
            else if(e.getSource() == itemRecalc){
                if(! isFlagEnabled) {
                    message = stringTable[44];
                    title = stringTable[35];
                    JOptionPane.showMessageDialog(null, message,title, JOptionPane.WARNING_MESSAGE);
                    return;
                }
                autoPicker.open();
            }
            else if(e.getSource() == itemScan){
                context.runAction(new TraceDistanceAction());
            }
            else if(e.getSource() == itemQuality){
                context.runAction(new ZeroColumnAction());
            }
            else if(e.getSource() == itemEdit){
                if (pickEditor == null) {pickEditor = new ParameterPickingDialog();}

                pickEditor.showDialog();
                if(pickEditor.accepted) { pickEditor.submit();}
            }
            else if(e.getSource() == itemExportAscii){

                String path = Tools_Chooser.getDirectory( stringTable[30]);
                if(path == null){ return; }

                ProjectSubdirectoryExport action = new ProjectSubdirectoryExport();
                action.exportPath = path;
                context.runAction(action);
            }
            else if(e.getSource() == itemExportPicks){
                // Get path
                String directoryPath = Tools_Chooser.getDirectory( stringTable[26]);
                if(directoryPath == null){ return; }

                DirectoryCreationTask action = new DirectoryCreationTask();
                if(context.getSelectedArea() != null){
                    String prompt = "";
                    int response = JOptionPane.showConfirmDialog(null, stringTable[71], prompt, JOptionPane.YES_NO_OPTION);
                    action.selectedOnly = response == 0;
                    action.ensemble = context.getSelectedArea();
                }
                action.directoryPath = directoryPath;
                context.runAction(action);
            }
            else if(e.getSource() == itemSegyExport){
                if(syntheticDialog == null) { syntheticDialog = new SyntheticParametersDialog(); }

                syntheticDialog.showDialog();
                if(!syntheticDialog.confirmed) { return;}

                SyntheticBinaryExport action = new SyntheticBinaryExport();
                action.basePath = syntheticDialog.getSelectedPath();
                action.parameters2 = syntheticDialog.getParameters();
                context.runAction(action);
            }
            else if(e.getSource() == itemSegyImport){
                if(segyDialog == null) { segyDialog = new PathPromptDialog(); }

                segyDialog.showDialog();
                if(!segyDialog.confirmed) { return;}
            }
            else if(e.getSource() == itemExportCsv){
                // Get destination
                String outputPath = Tools_Chooser.getSaveFileName(stringTable[121]);
                if(outputPath == null){ return; }

                MuteExportAction action = new MuteExportAction();
                if(context.getSelectedArea() != null){
                    String prompt = "";
                    int response = JOptionPane.showConfirmDialog(null, stringTable[84], prompt, JOptionPane.YES_NO_OPTION);
                    action.muteActive = response == 0;
                    action.muteArea = context.getSelectedArea();
                }
                action.outputPath = outputPath;
                context.runAction(action);
            }
            else if(e.getSource() == itemSaveTable){
                // Get destination
                String outputPath = Tools_Chooser.getSaveFileName(stringTable[95]);
                if(outputPath == null){ return; }

                ShotGatherExport export = new ShotGatherExport();
                if(context.getSelectedArea() != null){
                    String prompt = "";
                    int response = JOptionPane.showConfirmDialog(null, stringTable[84], prompt, JOptionPane.YES_NO_OPTION);
                    export.filterEnabled = response == 0;
                    export.filter = context.getSelectedArea();
                }
                export.outputPath = outputPath;
                context.runAction(export);
            }

        }
        catch (Exception failure) { ExceptionMonitor.add(failure); }
    }
}
