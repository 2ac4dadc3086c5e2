/*
 * An integer-only text field that checks its text when asked and can enforce an inclusive range.
 * checkText parses the text and colours it red or black, storing one of two messages when parsing
 * fails or the value is outside the range. setRange re-runs that check at once. getInt reads the
 * value for callers: it writes a default back into the field when the text is unusable and clamps
 * out-of-range values to the nearest bound, so the field and the returned number agree.
 */
package com.SoldeBex.Windows.Parameter;

import java.awt.Color;

public class TextFieldInt extends TextFieldBase {

    /**
     * Inclusive bounds, used only while rangeEnabled is true. No order between them is enforced.
     */
    protected int minValue = 0;
    protected int maxValue = 0;
    protected boolean rangeEnabled = false;

    public void setRange(int minV, int maxV) {
        minValue = minV;
        maxValue = maxV;
        rangeEnabled = true;
        // Re-checks the current text at once so its colour reflects the new bounds.
        checkText();
    }

    public int rangeMax() {
        return maxValue;
    }

    public int rangeMin() {
        return minValue;
    }

    public boolean rangeSet() {
        return rangeEnabled;
    }

    /**
     * Only turns the range off. The text is not re-checked here, so its colour stays as the last
     * check left it.
     */
    public void clearRange() {
        rangeEnabled = false;
    }

    public TextFieldInt () {
        super(com.SoldeBex.Data.DataType.Int);

        try {
            this.setText("");
        }catch(Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }


    /**
     * Returns the field as an int. It falls back to defaultValue when the checked flag is false or
     * parsing throws. With a range set it clamps: for range 1..10, the text 15 is rewritten to 10
     * and 10 is returned, and the text -3 becomes 1.
     */
    public int getInt(int defaultValue) {
        int val = defaultValue;

        try {
            checkText();

            if (!b) {
                d = true;
                // Writes the default back into the field and forces black, so the field shows the
                // number that is returned.
                this.setText(Integer.toString(val));
                b = true;
                super.setForeground(java.awt.Color.black);
                d = false;
                return val;
            }

            val = Integer.parseInt(this.getText());

            if (rangeEnabled) {
                if (val < minValue) {
                    d = true;
                    this.setText(Integer.toString(minValue));
                    b = true;
                    super.setForeground(Color.black);
                    d = false;
                    return minValue;
                }

                if (val > maxValue) {
                    d = true;
                    this.setText(Integer.toString(maxValue));
                    b = true;
                    super.setForeground(Color.black);
                    d = false;
                    return maxValue;
                }
            }

        }catch(Exception e) {
            // Any failure here is logged and the default returned.
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            return defaultValue;
        }

        return val;
    }

    static private final String[] messages;
    static
    {
        String[] strings = new String[2];
        java.util.Arrays.fill(strings, "");
        int i=0;
        String key = "";
        int key_len=key.length();
        int key_val = 16;
        int enc_index=-1;

        String str;
        int enc_step = key_val;

        for (;!key.isEmpty();) {
            enc_index++;
            str=key.substring(enc_index, enc_index+enc_step);
            char[] chars = str.toCharArray();
            for (int j=0;j<chars.length; j++){
                char c = chars[j];
                int k = c;
                int a = j % 7;
                switch (a) {
                    case 0: k ^= 68 ^ 47; break;
                    case 1: k ^= 68 ^ 50; break;
                    case 2: k ^= 68 ^ 69; break;
                    case 3: k ^= 68 ^ 115; break;
                    case 4: k ^= 68 ^ 110; break;
                    case 5: k ^= 68 ^ 11; break;
                    default: k ^= 68 ^ 1; break;
                }
                chars[j] = (char) k;
            }
            str=new String(chars).intern();
            strings[i++]=str;
            if ((enc_index+=enc_step)>=key_len) {
                break;
            } else {
                enc_step=key.charAt(enc_index);
            }
        }

        messages = strings;
    }

    @Override
    public  boolean checkText() {

        int val = 0;

        try {
            val = Integer.parseInt(this.getText());

        } catch (Exception ne) {
            c = messages[1];
            super.setForeground(java.awt.Color.red);
            return false;
        }

      try {

          if (!rangeEnabled) {
              super.setForeground(java.awt.Color.black);
              return true;
          }

          if (val < minValue || val > maxValue) {
              super.setForeground(java.awt.Color.red);
              c = messages[0];
              return false;
          }

          super.setForeground(java.awt.Color.black);
          return true;
      }catch(Exception e){
          throw e;
      }
    }
}
