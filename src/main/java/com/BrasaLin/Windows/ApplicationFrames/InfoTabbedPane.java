/*
 * Builds a closable tabbed frame of five component tabs, with every tab title and frame text taken
 * by index from a static table filled once at class load. The getters return fixed entries of that
 * table, and class initialization fills it before any instance can be built.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeWidget;
import com.BrasaLin.Windows.Shared.EnvironmentTablePane;
import com.BrasaLin.Windows.Shared.SystemPropertiesTablePane;
import com.BrasaLin.Windows.Shared.ExceptionMonitorPanel;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/** Closable frame with tabs of diagnostic information and the change log */
public class InfoTabbedPane extends JTabbedPane implements ApplicationFrame {
    @Override
    public String getTitle() {
        return tabTitles[2];
    }

    @Override
    public String getTooltip() {
        return tabTitles[1];
    }

    @Override
    public String getHelpText() {
        return tabTitles[3];
    }

    @Override
    public boolean isClosable() {
        return true;
    }

    /**
     * Adds the tabs in a fixed order; any failure is only printed, which leaves a pane holding
     * just the tabs added before it.
     */
    public InfoTabbedPane() {
        try {
            final String[] tabTitles = InfoTabbedPane.tabTitles;
            addTab(tabTitles[0], new ExceptionMonitorPanel());
            addTab(tabTitles[7], new SystemPropertiesTablePane());
            addTab(tabTitles[4], new EnvironmentTablePane());
            // The list is given the singleton's own model, so entries added to the change log
            // later appear here without rebuilding the tab.
            ChangeLog_Flatirons changeLog_Flatirons=ChangeLog_Flatirons.singleton();
            DefaultListModel<String> defaultListModel = changeLog_Flatirons.getListModel();
            JList<String>list = new JList<>();
            list.setModel(defaultListModel);
            JScrollPane jScrollPane = new JScrollPane();
            jScrollPane.getViewport().setView(list);
            addTab(tabTitles[5],jScrollPane);
            addTab(tabTitles[6], new DelayTimeWidget());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    private static final String[] tabTitles;
    // Decodes the tab titles and frame texts
    static {
        // The table starts with eight entries set by the fill, and index advances once per stored
        // segment, so at most eight segments fit.
        String[] strings = new String[8]; java.util.Arrays.fill(strings, "");
        int index = 0;
        String strings_data_1 = "";
        char strings_data_2 = '\u0016';
        int strings_index = -1;
        // When the data string is empty the loop is skipped and the table keeps the entries set by
        // the fill.
        if (strings_data_1.isEmpty()) tabTitles = strings; else
        outer:
        for (;;) {
            int strings_data_7 = 104;
            strings_index++;
            // The first segment's length is the initial char value; each later length is the char
            // just after the previous segment, which the increment above steps past.
            String strings_data_3 = strings_data_1.substring(strings_index, strings_index + strings_data_2);
            int strings_data_4 = -1;
            for (;;) {
                int strings_data_5 = strings_data_4;
                {
                    char[] _strings_data_3 = strings_data_3.toCharArray();
                    int _strings_data_3_n = _strings_data_3.length;
                    int _strings_data_3_c = 0;
                    while (_strings_data_3_n > _strings_data_3_c) {
                        // Each character is XORed with the base value combined with one of seven
                        // constants chosen by its position modulo 7.
                        _strings_data_3[_strings_data_3_c] = (char) (_strings_data_3[_strings_data_3_c] ^ (strings_data_7 ^ (_strings_data_3_c%7==0 ? 28 : _strings_data_3_c%7==1 ? 120 : _strings_data_3_c%7 == 2 ? 78 : _strings_data_3_c%7==3?52:_strings_data_3_c%7==4?71:_strings_data_3_c%7 == 5 ? 43 : 88)));
                        ++_strings_data_3_c;
                    }
                    strings_data_3 = new String(_strings_data_3).intern();
                    // The first pass has -1 and takes the default branch, which either restarts
                    // outer for the next segment or switches to the second data string with a new
                    // length and base. Case 0 then handles that second string's segments until it
                    // ends and the table is assigned.
                    switch (strings_data_5) {
                        case 0:
                            strings[index++]= strings_data_3;
                            if ((strings_index += strings_data_2)<strings_data_1.length())
                            {
                                strings_data_2=strings_data_1.charAt(strings_index);
                                break;
                            }
                            tabTitles = strings;
                            break outer;
                        default:
                            strings[index++]= strings_data_3;
                            if ((strings_index += strings_data_2)<strings_data_1.length())
                            {
                                strings_data_2=strings_data_1.charAt(strings_index);
                                continue outer;
                            }   strings_data_1 = ""; strings_data_2 = '\u0011'; strings_index= -1;
                            break;
                    }
                    strings_index++; strings_data_7 = 43; strings_data_3 = strings_data_1.substring(strings_index, strings_index+strings_data_2);
                    strings_data_4=0;
                }
            }
        }
    }
}
