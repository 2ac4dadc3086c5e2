/*
 * Builds a side-by-side editor in which the left pane shows the ASCII data widget's main panel and
 * the right pane holds tabs with the widget's top panel and a results grid. The query button reads
 * the widget's query through its table model into an in-memory table and shows the row count. The
 * add button then appends a numbered integer column and writes the table to the shared JDBC
 * database. setSelectedIndex loads a per-index parameter file and records its path, which
 * saveParameters later writes to whenever the widget broadcasts a change, so an index should be
 * selected before any change is saved.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ApplicationFrames.IndexedPanel;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class TableEditorPane extends JSplitPane implements ApplicationFrame, GenericObjectListener.Listener, ActionListener , IndexedPanel
{
    /**
     * Source widget that supplies the query, the pager, the number used as the start entry and the
     * table model that builds and fills columns; it is created in the constructor before either
     * pane is built.
     */
    protected AsciiDataWidget sourcePanel;

    protected JTabbedPane tabs= new JTabbedPane();

    /**
     * Result of the last successful query, or null when the grid is empty or a query failed;
     * addColumn refuses to act while it is null.
     */
    protected Table_Abstract table = null;

    protected JTable dataTable = new JTable();

    protected JButton queryButton;

    protected JLabel statusLabel = new JLabel("", JLabel.CENTER);

    protected JButton addButton;

    protected JTextField nameField = new JTextField(strings[21]);

    protected ParameterTree parameters = new ParameterTree();

    /**
     * Stays null until setSelectedIndex builds it, and saveParameters writes to whatever value it
     * holds.
     */
    protected String configPath;

    protected ParameterBinder  sharedHelper = new ParameterBinder();

    protected int selectedIndex = 1;

    protected boolean loaded = false;

    protected double tolerance = .001;

    @Override
    public String getPanelTitle()
    {
        return strings[19];
    }

    @Override
    public String getPanelDescription()
    {
        return (strings[9]);
    }

    @Override
    public String getPanelGroup()
    {
        return strings[13];
    }

    @Override
    public boolean isPanelClosable()
    {
        return false;
    }

    /**
     * The widget must exist before createLeftComponent and createRightComponent run, because both
     * panes are built from its panels; fonts are then shrunk by two points across the whole tree.
     */
    public TableEditorPane()
    {
        super(HORIZONTAL_SPLIT);
        try
        {
            sourcePanel = new AsciiDataWidget(true, true,null);

            sourcePanel.getBroadcaster().addListener(this);

            setLeftComponent(createLeftComponent());

            setRightComponent(createRightComponent());

            Tools_FontChanger.changeSizeOfFont(this, -2,null, true);
            sourcePanel.getBroadcaster().addListener(this);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public int getSelectedIndex()
    {
        return(selectedIndex);
    }

    @Override
    public void setSelectedIndex(int newIndex)
    {
        selectedIndex = newIndex;
        try
        {
            RefractionContext context = RefractionContext.getInstance();
            String path = context.getConfigDirectory();

            String numeral = Integer.toString(selectedIndex);

            path = path + strings[5] + numeral;
            configPath = path + strings[7];
            parameters.read(configPath);

            path = parameters.string_get(strings[17], "");
            sourcePanel.setQuery(path);
            sourcePanel.getPager().loadFile(path);
            int formatIndex = parameters.int_get(strings[22], 1);
            sourcePanel.setNumber(formatIndex);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent createLeftComponent()
    {
        try
        {
            return(sourcePanel.getMainPanel());
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return(null);
        }
    }

    protected JComponent createRightComponent()
    {
        try
        {
            tabs.addTab(strings[0] , sourcePanel.getTopPanel());
            tabs.addTab(strings[3], createTablePanel());
            return(tabs);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return(null);
        }
    }

    /**
     * Lays out a top row with the query button and status label, the scrolling grid, and a bottom
     * row with the add button and name field; clearTable runs last because it disables addButton,
     * which must already exist.
     */
    protected JComponent createTablePanel()
    {
        try
        {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(3,  null);
            LinearLayoutWidget hPanel = panel.createHorizontal(3,  null, 0);
            queryButton = hPanel.createButton(strings[12], this, 0);
            hPanel.addComponent(statusLabel, 10);

            panel.addComponent(new JScrollPane(dataTable), 10);
            dataTable.setGridColor(Color.LIGHT_GRAY);
            dataTable.setShowGrid(true);

            hPanel = panel.createHorizontal(3,  null, 0);
            addButton = hPanel.createButton(strings[1], this, 0);
            hPanel.addComponent(new JLabel(strings[2]), 0);
            hPanel.addComponent(nameField, 1);
            hPanel.addStretch(8);

            clearTable();
            return panel;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return(null);
        }
    }

    /**
     * Each early exit clears the grid first and leaves a red status message, so the grid never
     * shows stale rows after a failed query.
     */
    protected void runQuery()
    {
        // when not active, the name loop stops at its first entry
        boolean active = AsciiFormat.isActive() ;
        try
        {
            clearTable();

            if(sourcePanel.getQuery().isEmpty())
            {
                statusLabel.setText(strings[8]);
                statusLabel.setForeground(Color.red);
                return;
            }

            // The query string becomes the list of entry names that the loop below walks.
            ArrayList<String> names = new ArrayList<String>(java.util.Arrays.asList(sourcePanel.getQuery()));

            if(sourcePanel.getTableModel().getFields().size() < 1)
            {
                statusLabel.setText(strings[4]);
                statusLabel.setForeground(Color.red);
                return;
            }

            // A fresh table is built for each run; if the model cannot create its columns the
            // table is dropped so addColumn cannot use it.
            table = new Table_Memory();
            if(!sourcePanel.getTableModel().createColumns(table))
            {
                table = null;
                statusLabel.setText(strings[23]);
                statusLabel.setForeground(Color.red);
                return;
            }

            // Converts the widget's one-based number to a zero-based start entry and clamps it at
            // zero, so 1 and 0 both start at entry 0 and 3 starts at entry 2.
            int col = sourcePanel.getNumber();
            col--;
            col = Math.max(col, 0);

            int count;
            int i = col;
            // Walks entries from the start index and loads each non-empty one into the table; once
            // past the end, count becomes the table's row count, which decides success below.
            while(true)
            {
                if(i < names.size())
                {
                    String newName = names.get(i);
                    count = newName.isEmpty() ? 1 : 0;
                    if(!active)
                    {
                        break;
                    }
                    if(count == 0)
                    {
                        sourcePanel.getTableModel().load(table, newName);
                    }
                    i++;
                    continue;
                }
                count = table.row_count();
                break;
            }

            // Zero rows counts as a failure, so the table is dropped and the add button stays
            // disabled.
            if(count < 1)
            {
                table = null;
                statusLabel.setText(strings[20]);
                statusLabel.setForeground(Color.red);
                return;
            }
            statusLabel.setText(strings[16] + table.row_count() + strings[15]);
            statusLabel.setForeground(Color.blue);

            // Only a non-empty result reaches the grid and enables the add button.
            dataTable.setModel(new TableModelAdapter(table));

            addButton.setEnabled(true);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void addColumn()
    {
        // when not active, only the first row is numbered and nothing is stored
        boolean active = AsciiFormat.isActive();
        try
        {
            if(null == table) {
                clearTable();
                return;
            }

            // The name is stripped of spaces and special characters and written back to the field,
            // so the user sees the exact name that will be used.
            String name = nameField.getText();
            name = Tools_Strings.removeSpace(name);
            name = Tools_Strings.removeCrap(name);
            name = Tools_Strings.removeMostSpecialChars(name);
            nameField.setText(name);

            // Names shorter than two characters after cleaning are rejected with a dialog.
            if(name.length() < 2) {
                JOptionPane.showMessageDialog(null, strings[24], strings[6],
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            JdbcDatabase2 db = RefractionContext.getInstance().getJdbcDatabase();

            // An existing database table with that name stops the write, so no existing table is
            // overwritten.
            if(db.tableExists(name)) {
                JOptionPane.showMessageDialog(null, strings[14], strings[10],
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            table.setName(name);

            // Appends an integer column named from the table name plus strings[11]; each row gets
            // its index plus 1000, so rows 0, 1 and 2 hold 1000, 1001 and 1002.
            int colIndex = table.column_append(name + strings[11], DataType.Int);

            for(int i = 0; i < table.row_count(); i++)
            {
                table.putInt(i, colIndex, i+1000);
                if(!active)
                    return;
            }


            // The table structure is written before its rows, and the query is then rerun so the
            // grid reflects the reloaded data.
            db.writeTable(table);

            db.writeTableRows(table, 0);

            runQuery();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Resets the status, grid, held table and add button together so the add action is enabled
     * only while a query result exists.
     */
    protected void clearTable()
    {
        try
        {
            statusLabel.setText(" ");
            dataTable.setModel(new DefaultTableModel());
            table = null;
            addButton.setEnabled(false);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Pushes the widget's current query back into it and refreshes the pager; an empty query
     * leaves everything untouched.
     */
    protected void saveCurrentQuery()
    {
        try
        {
            String newQuery = sourcePanel.getQuery();
            if(newQuery.isEmpty()) {
                return;
            }
            sourcePanel.setQuery(newQuery);
            sourcePanel.getPager().refresh();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if(e.getSource() == addButton) {
                addColumn();
                return;
            }
            if(e.getSource() != queryButton) {
                return;
            }
            runQuery();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void onChanged(TextViewer source, int changeStart, int draw)
    {
    }

    protected void saveParameters()
    {
        try
        {
            // Stores the current query under strings[18] and saves to configPath, which
            // setSelectedIndex must have set.
            parameters.string_put(strings[18], sourcePanel.getQuery());

            parameters.save(configPath);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Only broadcasts from the source widget trigger a save, so other senders cannot rewrite the
     * parameter file.
     */
    public void handleGenericObjectListener(Object source, Object object)
    {
        try
        {
        if(source != sourcePanel)
            return;
        saveParameters();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Holds the panel's labels and messages, indexed by position; every slot starts as an empty
     * string before decoding.
     */
    private static final String[] strings;

    // decodes the string table from two encoded blocks
    static
    {
        String[] table = new String[25];
        java.util.Arrays.fill(table, "");
        int index = 0;
        String value = "";
        int length = value.length();
        char chunk = '\u0014';
        int position = -1;
        int key = 67;
        boolean secondBlock = false;
        // Each chunk is XORed character by character with the block key combined with one of seven
        // masks chosen by the position within the chunk. The character that follows a chunk gives
        // the next chunk's length, and when the first block runs out the loop switches to the
        // second block with its own key and first length.
        while(!value.isEmpty())
        {
            position++;
            char[] chars = value.substring(position, position + chunk).toCharArray();
            for(int k = 0 ; k < chars.length ; k++)
            {
                int mask;
                switch(k % 7)
                {
                    case 0: mask = 62; break;
                    case 1: mask = 71; break;
                    case 2: mask = 64; break;
                    case 3: mask = 41; break;
                    case 4: mask = 103; break;
                    case 5: mask = 27; break;
                    default: mask = 49; break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            table[index++] = new String(chars).intern();
            position += chunk;
            if(position < length)
            {
                chunk = value.charAt(position);
                continue;
            }
            if(secondBlock)
            {
                break;
            }
            value = "";
            length = value.length();
            chunk = '\u001c';
            position = -1;
            key = 93;
            secondBlock = true;
        }
        strings = table;
    }
}
