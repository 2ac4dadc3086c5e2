package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Echos.EchosNativeBridge;
import com.BrasaLin.Echos.XtLineInfo;
import com.BrasaLin.Echos.XtParadigmFileDescr;
import com.BrasaLin.Echos.XtParadigmFileRec;
import com.BrasaLin.Echos.XtParadigmFileRecList;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ParadigmFileTablePanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ListSelectionListener
{

 protected Table_Abstract dataTable = new Table_Memory();
 protected TableModelAdapter tableModel;
 protected TableScrollPane tableView;
 protected int nameColumn;
 protected int otherColumn;
 protected int unusedColumn;
 protected int commentColumn;
 protected int sizeColumn;
 protected int spareIndex;
 protected int typeColumn;
 ArrayList<String> fileNames = new ArrayList<String>();
 ArrayList<Long> fileSizes = new ArrayList<Long>();
 ArrayList<Integer> fileIds = new ArrayList<Integer>();
 int selectedIndex = -1;

//--------------------------------------------------------------------------------------------------------
//    Constructor
//--------------------------------------------------------------------------------------------------------
public ParadigmFileTablePanel()
{
    super(Direction.Vertical, 3, null);

    try
    {
        tableView = new TableScrollPane();
        addComponent(tableView, 10);
        dataTable.setName(strings[1]);
        nameColumn = dataTable.column_append(strings[0], DataType.Text);
        commentColumn = dataTable.column_append(strings[4], DataType.Text);
        sizeColumn = dataTable.column_append(strings[2], DataType.Text);
        typeColumn = dataTable.column_append(strings[6], DataType.Text);

        tableModel = new TableModelAdapter(dataTable);
        tableView.getTable().setModel(tableModel);
        tableView.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
        tableView.getTable().getColumnModel().getColumn(otherColumn).setMinWidth(130);
        tableView.getTable().getColumnModel().getColumn(commentColumn).setMinWidth(130);
        tableView.getTable().getColumnModel().getColumn(sizeColumn).setMinWidth(130);
        tableView.getTable().getColumnModel().getColumn(typeColumn).setMinWidth(130);
        tableView.getTable().setSelectionModel(new RowSelectionModel());
        tableView.getTable().getSelectionModel().addListSelectionListener(this);
    }
    catch (Exception e)
    {
        ExceptionMonitor.add(e);
    }
}


//--------------------------------------------------------------------------------------------------------
//    getSelectedRows
//--------------------------------------------------------------------------------------------------------
public int[] getSelectedRows()
{
    int[] rows = null;

    try
    {
        rows = tableView.getTable().getSelectedRows();
    }
     catch (Exception e) {rows = null;}

    return rows;
}


//--------------------------------------------------------------------------------------------------------
//    getFileName
//--------------------------------------------------------------------------------------------------------
public String getFileName(int index)
{
    String fileName = "";

    if (index >= 0 && index < fileNames.size()) fileName = fileNames.get(index);

    return fileName;
}


//--------------------------------------------------------------------------------------------------------
//    getFileSize
//--------------------------------------------------------------------------------------------------------
public long getFileSize(int index)
{
    long fileSize = -1;

    if (index >= 0 && index < fileSizes.size()) fileSize = fileSizes.get(index);

    return fileSize;
}


//--------------------------------------------------------------------------------------------------------
//    getFileId
//--------------------------------------------------------------------------------------------------------
public int getFileId(int index)
{
    int fileId = -1;

    if (index >= 0 && index < fileSizes.size()) fileId = fileIds.get(index);

    return fileId;
}


public void loadSurvey(XtParadigmSurvey survey)
{
    selectedIndex = -1;

    try
    {
        fileNames.clear();
        fileSizes.clear();
        fileIds.clear();
        tableView.getTable().clearSelection();
        if (EchosNativeBridge.environment == null) throw new Exception(strings[7]);

        while (dataTable.row_count() > 0) dataTable.row_delete(0);

        XtParadigmFileRecList fileRecs = survey.getFileRecords();
        DecimalFormat deciFormat = new DecimalFormat(strings[5]);
        int fileCount = fileRecs.getFileRecCount();

        int lineCount = survey.getLineCount();

        for (int i = 0; i < fileCount; i++)
        {
            XtParadigmFileRec frec = fileRecs.getFileRec(i);
            frec.getStartTime();
            frec.getStopTime();
            int fileId = frec.getLineId();
            String name = frec.getFileName();
            long size = frec.getSize();
            long sortSize = frec.getSortSize();
            XtParadigmFileDescr desc = frec.getDescriptor();
            boolean isSel = (desc.getSelectedFlag() != 0);
            String fileClass = desc.getFileClass();

            if (isSel)
            {
                String comment = "";

                for (int j = 0; j < lineCount; j++)
                {
                    XtLineInfo line = survey.getLine(j);
                    if (line.getId() == fileId) comment = line.getName();
                }

                int index = dataTable.row_increment();
                dataTable.putString(index, nameColumn, name);
                dataTable.putString(index, commentColumn, comment);

                double sizeFlt = (double) size;
                sizeFlt /= 1073741824.0;
                String str = deciFormat.format(sizeFlt);
                dataTable.putString(index, sizeColumn, str);
                dataTable.putString(index, typeColumn, fileClass);
                fileSizes.add(sortSize);
                fileNames.add(name);
                fileIds.add(fileId);
            }
        }

        tableModel.fireTableDataChanged();
    }
    catch (Exception e)
    {
        ExceptionMonitor.add(e);
    }
}


public int[] getSelectedRowIndices()
{
    int[] result = getSelectedRows();
 return result;
}


    @Override
    public void actionPerformed(ActionEvent event)
    {}


    public void handleGenericObjectListener(Object objObject, Object objData)
    {}


//--------------------------------------------------------------------------------------------------------
//    valueChanged
//--------------------------------------------------------------------------------------------------------
@Override
public void valueChanged(ListSelectionEvent e)
{

    try
    {
        int oldIndex = selectedIndex;

        selectedIndex = tableView.getTable().getSelectedRow();

        firePropertyChange(strings[3], oldIndex, selectedIndex);
    }
     catch (Exception ex) {ExceptionMonitor.add(ex);}

}


private static final String[] strings;

// Decodes the encoded string table used by this panel.
static {
    String[] stringArray = new String[8];
    java.util.Arrays.fill(stringArray, "");
    int stringIndex = 0;

    String key = "";
    int keyLength = "".length();
    char segmentLength = '\u0004';
    int position = -1;
    decode:
    while (!key.isEmpty())
    {
        int caseVal = 125;
        position++;
        String str = key.substring(position, position + segmentLength);
        int pass = -1;
        while (true)
        {
            char[] currentChars = str.toCharArray();
            for (int i = 0; i < currentChars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 33;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                currentChars[i] = (char) (currentChars[i] ^ (caseVal ^ mask));
            }

            String intern = new String(currentChars).intern();
            if (pass == 0)
            {
                stringArray[stringIndex++] = intern;
                if ((position += segmentLength) < keyLength)
                {
                    segmentLength = key.charAt(position);
                }
                else
                {
                    break decode;
                }
            }
            else
            {
                stringArray[stringIndex++] = intern;
                if ((position += segmentLength) < keyLength)
                {
                    segmentLength = key.charAt(position);
                    continue decode;
                }
                key = "";
                keyLength = "".length();
                segmentLength = '\b';
                position = -1;
            }
            caseVal = 80;
            position++;
            str = key.substring(position, position + segmentLength);
            pass = 0;
        }
    }

    strings = stringArray;
}
}
