/*
 * Shows the project's history in a scrolling list backed by one DefaultListModel, filled when the
 * panel is built and again whenever refresh is called.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** The processing history of the project (the delay-time runs write theirs there), one entry a line. */
public class DelayTimeLogPanel extends JPanel implements ApplicationFrame
{
    protected final DefaultListModel<String> entries = new DefaultListModel<String>();

    public DelayTimeLogPanel()
    {
        super(new BorderLayout());
        add(new JScrollPane(new JList<String>(entries)), BorderLayout.CENTER);
        refresh();
    }

    /** Shows the history's entries as they stand. */
    public void refresh()
    {
        try
        {
            // The list does not follow the history by itself; callers run refresh after something
            // writes to it.
            RefractionContext.getInstance().getHistory().fillDefaultListModel(entries);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
