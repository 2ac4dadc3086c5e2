package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Windows.Java2D.PointSymbolChooser;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PointSymbolWidget extends GridLayoutWidget implements ActionListener, ItemListener
    {
        protected JTextField sizeField;
        protected PointSymbolChooser symbolEditor;
        protected JCheckBox optionCheckBox;
        protected JButton colorButton;
        protected JCheckBox enabledCheckBox;
        protected GenericObjectListener changeListener;
        private static final String[] strings;

        public GenericObjectListener getChangeListener()
        { return this.changeListener; }

        public PointSymbolWidget(String title)
        {
            super(0, title + strings[3]);
            this.sizeField = new JTextField("");
            this.symbolEditor = new PointSymbolChooser();
            this.optionCheckBox = new JCheckBox(strings[2]);
            this.colorButton = new JButton(strings[0]);
            this.changeListener = new GenericObjectListener();
            try
            {
                int rowIndex = 0;
                int insetHorizontal = 1;
                int insetVertical = 10;
                this.enabledCheckBox = new JCheckBox(strings[4]);
                addComponent(this.enabledCheckBox, rowIndex, 0, 1.0D, insetHorizontal);
                addComponent(this.optionCheckBox, rowIndex, 1, 1.0D, insetVertical);
                rowIndex++;
                addComponent(new JLabel(strings[6]), rowIndex, 0, 1.0D, insetHorizontal);
                addComponent(this.colorButton, rowIndex, 1, 1.0D, insetVertical);
                rowIndex++;
                addComponent(new JLabel(strings[1]), rowIndex, 0, 1.0D, insetHorizontal);
                addComponent(this.symbolEditor, rowIndex, 1, 1.0D, insetVertical);
                rowIndex++;
                addComponent(new JLabel(strings[5]), rowIndex, 0, 1.0D, insetHorizontal);
                addComponent(this.sizeField, rowIndex, 1, 1.0D, insetVertical);
                rowIndex++;
                this.colorButton.addActionListener(this);
                this.enabledCheckBox.addActionListener(this);
                this.optionCheckBox.addActionListener(this);
                this.sizeField.addActionListener(this);
                this.symbolEditor.addItemListener(this);
                this.enabledCheckBox.setSelected(true);
                this.optionCheckBox.setSelected(true);
            } catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }

        @Override
        public void itemStateChanged(ItemEvent event)
        {
            try
            {
                changeListener.broadcast(this, null);
            } catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }

        public void setColor(Color c)
        { this.colorButton.setBackground(c); }

        public Color getColor()
        { return this.colorButton.getBackground(); }

        public int getSize(int min, int max)
        { return Tools_Widget.extractInteger(this.sizeField, 7, min, max); }

        public boolean isOptionSelected()
        { return this.optionCheckBox.isSelected(); }

        public void setEnabledSelected(boolean b)
        { this.enabledCheckBox.setSelected(b); }

        public boolean isEnabledSelected()
        { return this.enabledCheckBox.isSelected(); }


        public void setSymbol(Java2D_PointSymbol symbol)
        {
            try
            {
                this.symbolEditor.setSymbol(symbol);
            } catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }

        public Java2D_PointSymbol getSymbol()
        {
            try
            {
                return this.symbolEditor.getSymbol();
            } catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
            return Java2D_PointSymbol.X;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                if (e.getSource() == this.colorButton)
                {
                    Color c = JColorChooser.showDialog(null, "", this.colorButton.getBackground());
                    if (c == null)
                        return;
                    this.colorButton.setBackground(c);
                }
                this.changeListener.broadcast(this, null);
            } catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
        }

        static
        {
            String[] list = new String[7];
            java.util.Arrays.fill(list, "");
            int count = 0;
            String encoded = "";
            int length = "".length();
            char chunkLength = '\u0012';
            int base = 125;
            int pos = -1;
            // The strings are stored in two encoded parts, each with its own base key.
            boolean secondPart = false;
            while (!encoded.isEmpty())
            {
                pos++;
                char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int key;
                    switch (index % 7)
                    {
                        case 0:
                            key = 9;
                            break;
                        case 1:
                            key = 7;
                            break;
                        case 2:
                            key = 87;
                            break;
                        case 3:
                            key = 108;
                            break;
                        case 4:
                            key = 1;
                            break;
                        case 5:
                            key = 6;
                            break;
                        default:
                            key = 122;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (base ^ key));
                }
                list[count++] = new String(chars).intern();
                if ((pos += chunkLength) < length)
                {
                    chunkLength = encoded.charAt(pos);
                    continue;
                }
                if (secondPart)
                    break;
                encoded = "";
                length = "".length();
                chunkLength = '\u000b';
                pos = -1;
                base = 31;
                secondPart = true;
            }
            strings = list;
        }
    }
