/*
 * Builds the display text for one wizard row. It starts from the source's name and, when the
 * model's current station selection points at a valid shot or receiver, appends that station's
 * value and its integer label, both read through the owning WizardRow. The separator and format
 * pieces come from a static string table that is filled once when the class loads. If building the
 * text throws, the exception goes to ExceptionMonitor and a fixed fallback string is returned
 * instead.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * This builds the display text of a model source,
 * adding its value at the model's selected shot or receiver.
 */
public class DescriptionFormatter {
    /**
     * Taken from the owner once, in the constructor; toString uses this copy rather than asking
     * the owner again.
     */
    ModelKind source;
    WizardRow owner;
    Model model;
    private static final String[] strings;

    static {
        // Every slot is filled before unpacking, so an index that unpack never writes still holds
        // a non-null string for toString to concatenate.
        String[] decoded = new String[7]; java.util.Arrays.fill(decoded, "");
        // The two calls fill the table one after the other: the first returns the next free slot,
        // and the second continues from there.
        int next = unpack("", 2, 38, decoded, 0);
        unpack("", 4, 74, decoded, next);
        strings = decoded;
    }

    // Cuts the length-prefixed pieces out of data and unmasks each one into out, starting at next
    private static int unpack(String data, int firstLength, int key, String[] out, int next) {
        if (data.isEmpty()) return next;
        int pos = 0;
        int length = firstLength;
        // After the first piece, whose length is given by firstLength, each piece is preceded by
        // one char holding its own length; the loop ends once pos reaches the end of data.
        while (true) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                // The mask depends on the char's position within the piece and repeats every 7
                // chars; it is combined with the per-call key before the XOR.
                switch (n % 7) {
                    case 0:
                        mask = 42;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 109;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            out[next++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return next;
            }
            length = data.charAt(pos);
            pos++;
        }
    }

    public DescriptionFormatter(WizardRow owner, Model model) {
        this.model = model;
        this.owner = owner;
        this.source = owner.getSource();
    }

    public WizardRow getOwner() {
        return owner;
    }

    @Override
    public String toString() {
        try {
            StationSelection selection = model.getSelection();
            if (selection.isShot) {
                int numShots = model.getShotCount();
                // An index outside 0..count-1, such as a stale selection left after rows were
                // removed, skips the value part and falls through to the bare source name.
                if (selection.index >= 0 && selection.index < numShots) {
                    double value = owner.getShotValue(selection.index);
                    int datum = owner.getShotInt(selection.index);
                    String result = source.toString();
                    // strings[3] is used as a format pattern for the double value; the receiver
                    // branch uses strings[2] and different separators.
                    String s1 = String.format(strings[3], value);
                    String s2 = Integer.toString(datum);
                    return result + strings[4] + s1 + strings[1] + s2;
                }
            } else {
                int numReceivers = model.getReceiverCount();
                if (selection.index >= 0 && selection.index < numReceivers) {
                    double value = owner.getReceiverValue(selection.index);
                    int datum = owner.getReceiverInt(selection.index);
                    String result = source.toString();
                    String s1 = String.format(strings[2], value);
                    String s2 = Integer.toString(datum);
                    return result + strings[0] + s1 + strings[5] + s2;
                }
            }
            return source.toString();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        // Reached only when the try block throws, for example when the selection or a table read
        // fails.
        return strings[6];
    }
}
