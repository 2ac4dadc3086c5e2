package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Menu of the menu bar with the window layout, component closing and size mode commands
 */
public class WindowMenu implements ActionListener {
    protected JMenu menu;
    protected JMenuItem layoutOneItem, layoutTwoItem, showComponentItem, closeAllItem, closeLeftItem, closeAllLeftItem, closeAllRightItem, closeRightItem, closeSelectedItem;
    protected JMenuItem sizeModeDefaultItem,sizeModeOneItem, sizeModeTwoItem;
    protected JCheckBoxMenuItem preferenceToggleItem;

    private static final String[] stringTable;
    // Decodes the menu texts and preference keys
    static {
        String[] strings = new String[27]; java.util.Arrays.fill(strings, "");
        int index = 0;
        String strings_data_1 = "";
        char strings_data_2 = '\u0018';
        int strings_index = -1;
        if (strings_data_1.isEmpty()) stringTable = strings; else
        outer:
        for (;;) {
            int strings_data_7 = 50;
            strings_index++;
            String strings_data_3 = strings_data_1.substring(strings_index, strings_index + strings_data_2);
            int strings_data_4 = -1;
            for (;;) {
                int strings_data_5 = strings_data_4;
                {
                    char[] _strings_data_3 = strings_data_3.toCharArray();
                    int _strings_data_3_n = _strings_data_3.length;
                    int _strings_data_3_c = 0;
                    while (_strings_data_3_n > _strings_data_3_c) {
                        _strings_data_3[_strings_data_3_c] = (char) (_strings_data_3[_strings_data_3_c] ^ (strings_data_7 ^ (_strings_data_3_c%7==0 ? 18 : _strings_data_3_c%7==1 ? 110 : _strings_data_3_c%7 == 2 ? 68 : _strings_data_3_c%7==3?102:_strings_data_3_c%7==4?92:_strings_data_3_c%7 == 5 ? 19 : 3)));
                        ++_strings_data_3_c;
                    }
                    strings_data_3 = new String(_strings_data_3).intern();
                    switch (strings_data_5) {
                        case 0:
                            strings[index++]= strings_data_3;
                            if ((strings_index += strings_data_2)<strings_data_1.length())
                            {
                                strings_data_2=strings_data_1.charAt(strings_index);
                                break;
                            }
                            stringTable = strings;
                            break outer;
                        default:
                            strings[index++]= strings_data_3;
                            if ((strings_index += strings_data_2)<strings_data_1.length())
                            {
                                strings_data_2=strings_data_1.charAt(strings_index);
                                continue outer;
                            }   strings_data_1 = ""; strings_data_2 = '\u0006'; strings_index= -1;
                            break;
                    }
                    strings_index++; strings_data_7 = 67; strings_data_3 = strings_data_1.substring(strings_index, strings_index+strings_data_2);
                    strings_data_4=0;
                }
            }
        }
    }

    public WindowMenu(JMenuBar menuBar) {
        String[] xxx = ConnectionConfig.getValues();
        final String[] l = stringTable;

        menu = new JMenu(l[25]);
        preferenceToggleItem = new JCheckBoxMenuItem(l[18]);
        try {
            int windowLayout = SharedApplicationData.singleton().windowLayout();
            try {
                menuBar.add(menu);
                closeItems:
                {
                    if (windowLayout == SharedApplicationData.layoutOne) 
                        {
                            closeSelectedItem = createItem(menu, l[2]);
                            closeAllItem = createItem(menu, l[13]);
                            menu.addSeparator();
                            if ( xxx == null) break closeItems;
                        }
                    if (windowLayout == SharedApplicationData.layoutTwo) {
                        closeLeftItem = createItem(menu, stringTable[1]);
                        closeRightItem = createItem(menu, stringTable[5]);
                        closeAllLeftItem = createItem(menu, stringTable[26]);
                        closeAllRightItem = createItem(menu, stringTable[20]);
                    }
                }
                showComponentItem = createItem(menu, l[15]);
                menu.addSeparator();
                    if (windowLayout == SharedApplicationData.layoutOne) 
                        {
                            layoutTwoItem = createItem(menu, l[8]);
                        }
                    if (windowLayout == SharedApplicationData.defaultWindowLayout) 
                        {
                            layoutOneItem = createItem(menu, l[17]);
                            layoutTwoItem = createItem(menu, l[19]);
                        }
                    if (windowLayout == SharedApplicationData.layoutTwo) 
                        {
                            layoutOneItem = createItem(menu, l[24]);
                        }
            } catch (Exception exception) { throw exception; }
            try {
                Preferences preferences = Preferences.userRoot();
                boolean isVerified = preferences.getBoolean(l[16], true);
                menu.addSeparator();
                preferenceToggleItem.addActionListener(this);
                menu.add(preferenceToggleItem);
                preferenceToggleItem.setState(isVerified);
            }
            catch (Exception exception) { exception.printStackTrace(); }
            menu.addSeparator();
            try {
                sizeModeDefaultItem = createItem(menu, l[14]);
                sizeModeOneItem = createItem(menu, l[0]);
                sizeModeTwoItem = createItem(menu, l[7]);
                if (SharedApplicationData.singleton().preferredPort == 0) sizeModeDefaultItem.setText(l[10]);
            } catch (Exception exception) { throw exception; }
            try {
                if (SharedApplicationData.singleton().preferredPort == -1) sizeModeOneItem.setText(l[3]);
            } catch (Exception exception) { throw exception; }
            try {
                if (SharedApplicationData.singleton().preferredPort == -2) sizeModeTwoItem.setText(l[9]);
            } catch (Exception exception) { throw exception; }
            
            try {
                sizeModeDefaultItem.setSelected(SharedApplicationData.singleton().preferredPort == 0);
            } catch (Exception exception) { throw exception; }
            
            try {
                sizeModeOneItem.setSelected(SharedApplicationData.singleton().preferredPort == -1);
            }
            catch (Exception exception) { throw exception; }
            
            try {
                sizeModeTwoItem.setSelected(SharedApplicationData.singleton().preferredPort == -2);
            }
            catch (Exception exception) { throw exception; }
        } catch (Exception exception) { ExceptionMonitor.add(exception); }
    }

    protected JMenuItem createItem(JMenu menu, String l) {
        try {
            JMenuItem menuItem = new JMenuItem(l);
            menu.add(menuItem);
            menuItem.addActionListener(this);
            return menuItem;
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            if (actionEvent.getSource() == preferenceToggleItem) {
                Preferences preferences = Preferences.userRoot();
                final String[] ls = stringTable;
                boolean is_Verified_preference = preferences.getBoolean(ls[22], true);
                try {
                    preferences.putBoolean(ls[22], !is_Verified_preference);
                } catch (Exception exception) { throw exception; }
                preferences.sync();
                try {
                    preferenceToggleItem.setState(!is_Verified_preference);
                } catch (Exception exception) { throw exception; }
                return;
            }
            IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
            Preferences preferences = Preferences.userRoot();
            try {
                if (actionEvent.getSource() == layoutOneItem) {
                    preferences.putInt(stringTable[11], SharedApplicationData.layoutOne);
                    
                }
            } catch (Exception exception) { throw exception; }
            try {
                if (actionEvent.getSource() == layoutTwoItem) {
                    preferences.putInt(stringTable[12], SharedApplicationData.layoutTwo);
                }
            }
            catch (Exception exception) { throw exception; }
            
            try {
                if (actionEvent.getSource() == sizeModeDefaultItem) {
                    preferences.putInt(stringTable[6], 0);
                }
            } catch (Exception exception) { throw exception; }
            try {
                if (actionEvent.getSource() == sizeModeOneItem) {
                    preferences.putInt(stringTable[23], -1);
                }
            } catch (Exception exception) { throw exception; }
            try {
                if (actionEvent.getSource() == sizeModeTwoItem) {
                    preferences.putInt(stringTable[23], -2);
                }
            } catch (Exception exception) { throw exception; }
            preferences.sync();
            preferences.flush();
            if (actionEvent.getSource() == closeSelectedItem) {
                manager.closeSelectedComponent();
            }  else if (actionEvent.getSource() == closeAllItem) {
                manager.closeAllComponents();
            } else    {
                try            {
                    if (actionEvent.getSource() == closeLeftItem) {
                        manager.closeLeftSelectedComponent();
                    }
                }
                catch (Exception exception) { throw exception; }
                try            {
                    if (actionEvent.getSource() == closeRightItem) {
                        manager.closeRightSelectedComponent();
                    }
                }
                catch (Exception exception) { throw exception; }
                try            {
                    if (actionEvent.getSource() == closeAllLeftItem) {
                        manager.closeAllLeftComponents();
                    }
                }
                catch (Exception exception) { throw exception; }
                try            {
                    if (actionEvent.getSource() == closeAllRightItem) {
                        manager.closeAllRightComponents();
                    }
                }
                catch (Exception exception) { throw exception; }
            }
            if (actionEvent.getSource() == showComponentItem) {
                manager.showComponent(InfoTabbedPane.class.getName(), stringTable[4], stringTable[21], false);
            }
        } catch (Exception exception)
        { ExceptionMonitor.add(exception);
        }
    }
}
