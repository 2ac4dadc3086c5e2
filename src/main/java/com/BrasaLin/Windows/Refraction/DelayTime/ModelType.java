/*
 * Builds the delay-mode radio items in the given menu and keeps the project's delay mode in step
 * with the chosen item. The constructor reads the project's current mode once to preselect its
 * item. actionPerformed finds the item that fired and writes its mode back to the project context.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeOptions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * The delay-time menu's choice of the delay mode (how the uphole times take part in the source statics): one radio
 * item per mode, the project's mode selected; choosing an item sets the project's mode.
 */
public class ModelType implements ActionListener
{
    /**
     * Indexed by each mode's ordinal, so actionPerformed can map an event source back to its mode.
     */
    protected final JRadioButtonMenuItem[] items = new JRadioButtonMenuItem[DelayTimeOptions.Mode.values().length];

    public ModelType(JMenu menu)
    {
        try
        {
            // The group keeps only one item selected at a time.
            ButtonGroup group = new ButtonGroup();
            DelayTimeOptions.Mode current = RefractionContext.getInstance().getDelayMode();
            for (DelayTimeOptions.Mode mode : DelayTimeOptions.Mode.values())
            {
                JRadioButtonMenuItem item = new JRadioButtonMenuItem(mode.Description, mode == current);
                item.addActionListener(this);
                group.add(item);
                menu.add(item);
                items[mode.ordinal()] = item;
            }
        }
        catch (Exception ex)
        {
            // A failure part way leaves the remaining items unbuilt and their slots in items null;
            // it is reported, not thrown.
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        for (DelayTimeOptions.Mode mode : DelayTimeOptions.Mode.values())
            if (e.getSource() == items[mode.ordinal()])
                RefractionContext.getInstance().setDelayMode(mode);
    }
}
