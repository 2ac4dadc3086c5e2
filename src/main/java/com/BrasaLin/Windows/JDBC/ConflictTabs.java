package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Geometry.TableParserConflict;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.JdbcDatabase2;
import com.BrasaLin.Refraction.GeometryKind;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class ConflictTabs extends JTabbedPane
{
    public String sourceName;
    protected GeometryKind mode;
    protected boolean withGeometry = false;

    protected  TableListPanel tableTab;
    protected JdbcQueryPanel  relationTab;
    protected JdbcDatabase2   source;
    protected SourceReceiverPane indexTab;

    public ConflictTabs(JdbcDatabase2 source, String sourceName, GeometryKind mode)
    {
        try
        {
            this.source = source;
	    this.sourceName = sourceName;

            this.withGeometry = (sourceName.equalsIgnoreCase(labels[8]) || 
                             sourceName.equalsIgnoreCase(labels[10]));

            tableTab = new TableListPanel(this.source, this.sourceName,
					        mode);

            relationTab = new JdbcQueryPanel(this.source,
                              this.sourceName, mode);
            
            indexTab = new SourceReceiverPane(this.source,
                               this.sourceName, mode);
            
            addTab(labels[5], tableTab);

            if (withGeometry)
            {
                if (GeometryKind.Geometry == mode)
                {
            	    addTab(labels[9],
                      	   buildConflictView(this.sourceName));
                }
            }

            addTab(labels[1], relationTab);
            addTab(labels[4], indexTab);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public ConflictTabs(JdbcDatabase2 source, GeometryKind mode)
    {
        try
        {
            this.source = source;
            this.sourceName = " ";

            tableTab = new TableListPanel(this.source, this.sourceName,
					        mode);

            relationTab = new JdbcQueryPanel(this.source,
                              this.sourceName, mode);
            
            indexTab = new SourceReceiverPane(this.source,
                               this.sourceName, mode);
            
            addTab(labels[11], tableTab);
            addTab(labels[13], relationTab);
            addTab(labels[3], indexTab);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected ConflictTabs()
    {
        try
        {
            this.source = null;
            this.sourceName = " ";

	    this.withGeometry = false;

            tableTab = null;
            relationTab = null;
            indexTab = null;
            
            addTab(labels[5], tableTab);
            addTab(labels[1], relationTab);
            addTab(labels[4], indexTab);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    public static ConflictTabs create(GeometryKind mode)
    {
        try
        {
            ConflictTabs conflictTabs = new ConflictTabs();
	    return conflictTabs;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
		return null;
    }

    public void refreshTableTab(GeometryKind mode)
    {
        try
        {
            tableTab = new TableListPanel(this.source, this.sourceName,
                                        mode);
            setComponentAt(0, tableTab);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent buildConflictView(String sourceName)
    {
        RefractionContext[] nested = getConflictData();
        try
        {
            LinearLayoutWidget linearLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
	    HashMap_Integers<TableParserConflict> conflicts = null;

	    if (sourceName.equalsIgnoreCase(labels[12]))
            {
                conflicts = RefractionContext.getInstance().getMatchedConflicts();
            }
            else
            {
                conflicts = RefractionContext.getInstance().getConflicts();
            }

	    int cc = conflicts.size();

            if (cc < 1)
                linearLayout.addComponent(new JLabel(labels[0]), 0);
            if (cc >= 1 || nested != null)
                linearLayout.addComponent(new JLabel(
                String.format(labels[6], cc)), 0);

            JTree tree = new JTree();
            linearLayout.addComponent(new JScrollPane(tree), 10);
            DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
            DefaultTreeModel treeModel = new DefaultTreeModel(root);

            if (cc < 1)
            {
                tree.setModel(treeModel);
                return linearLayout;
            }

	    ArrayList<TableParserConflict> conflictArray = conflicts.getValues();

	    tree.setRootVisible(false);

	    Iterator<TableParserConflict> it = conflictArray.iterator();
	    while (it.hasNext())
	    {
		TableParserConflict conflict = it.next();

                 String conflictStr = String.format(
                                           labels[2],
                                           conflict.id,
                                           conflict.line,
                                           conflict.startRow, 
                                           conflict.endRow);

                DefaultMutableTreeNode parent = new DefaultMutableTreeNode(conflictStr);
                root.add(parent);
                
                ArrayList<TableParserConflict.ConflictColumn> columns = conflict.columns;
                    Iterator<TableParserConflict.ConflictColumn> colIt = columns.iterator();
                    while (colIt.hasNext())
                    {
			TableParserConflict.ConflictColumn column = colIt.next();

                        String conflictColString = String.format(labels[7], column.name, (float) column.value);
                        DefaultMutableTreeNode columnNode = new DefaultMutableTreeNode(conflictColString);

                        parent.add(columnNode);
		    }
            }

            tree.setModel(treeModel);

            return linearLayout;

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
		return new JLabel();
    }
    
    private static RefractionContext[] conflictData;

    public static void setConflictData(RefractionContext[] conflictData)
    {
        ConflictTabs.conflictData = conflictData;
    }

    public static RefractionContext[] getConflictData()
    {
        return conflictData;
    }
    
    private static final String[] labels;

    // Decodes the packed label table: two encoded blocks of length-prefixed chunks.
    static
    {
      String[] table = new String[14];
      java.util.Arrays.fill(table, "");
      int count = 0;
      setConflictData(null);
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\'';
      int pos = -1;
      int key = 82;
      boolean lastPart = false;

      while (!encoded.isEmpty())
      {
        pos++;
        char A[] = encoded.substring(pos, pos + chunkLength).toCharArray();
        byte b;

        for (int idx = 0; idx < A.length; idx++)
        {
          switch (idx % 7)
          {
            case 0: b = 61; break;
            case 1: b = 9; break;
            case 2: b = 125; break;
            case 3: b = 1; break;
            case 4: b = 65; break;
            case 5: b = 20; break;
            default: b = 60;
          }
          A[idx] = (char) (A[idx] ^ (key ^ b));
        }
        table[count++] = new String(A).intern();

        if ((pos += chunkLength) < encodedLength)
        {
          chunkLength = encoded.charAt(pos);
          continue;
        }
        if (lastPart)
        {
          break;
        }
        lastPart = true;
        encoded = "";
        encodedLength = "".length();
        chunkLength = '\u0004';
        pos = -1;
        key = 124;
      }
      labels = table;
    }

}
