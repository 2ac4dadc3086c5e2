/*
 * Provides a conflict-tab window: a ConflictTabs built from the shared RefractionContext's JDBC
 * database and GeometryKind.Geometry, which also reports frame metadata as an ApplicationFrame.
 * Its title, subtitle, icon name and the superclass string all come from a four-entry labels
 * array. The static initializer fills that array once at class initialization, before any
 * constructor or getter runs.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.GeometryKind;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.JDBC.ConflictTabs;

public class RelationConflictTabs extends ConflictTabs implements ApplicationFrame {
    /**
     * Entries that decoding does not reach keep the empty strings from Arrays.fill, so the getters
     * never return null.
     */
    private static final String[] labels;

    @Override
    public String getTitle() { return labels[0]; }

    @Override
    public String getSubtitle() { return labels[2]; }

    @Override
    public String getIconName() { return labels[3]; }

    @Override
    public boolean isResizable() {
        return true;
    }

    public RelationConflictTabs() {
        // labels[1] is the only entry handed to the superclass; entries 0, 2 and 3 serve the
        // ApplicationFrame getters.
        super(RefractionContext.getInstance().getJdbcDatabase(), labels[1], GeometryKind.Geometry);
    }

    static {
        String[] result = new String[4]; java.util.Arrays.fill(result, "");
        int resultIndex = 0;
        String source = "";
        int sourceLength = source.length();
        char blockLength = (char)37;
        int pos = -1;
        // With no source characters the pre-filled array is published and nothing is decoded.
        if (source.isEmpty()) { labels = result; } else
        decoding:
        do {
            int key = 92;
            pos += 1;
            // pos starts at -1, so the first block begins at 0 with the initial length. With
            // length 37 it spans characters 0 to 36, character 37 gives the next length, and the
            // next block starts at 38.
            String block = source.substring(pos, pos + blockLength);
            int mode = -1;
            do {
                int currentMode = mode;
                int savedMode = mode;
                char[] chars = block.toCharArray();
                int charCount = chars.length;
                char[] current = chars;
                int currentKey = key;
                for (int index = 0; charCount > index; index += 1) {
                    char currentChar = current[index];
                    char[] tempChars = current;
                    int tempKey = currentKey;
                    char c;
                    // Each character is XORed with key XOR a table entry picked by index % 7, so
                    // index 9 uses entry 2.
                    switch (index % 7) {
                        case 0:     c = 101;    break;
                        case 1:     c = 104;    break;
                        case 2:     c = 59;     break;
                        case 3:     c = 121;    break;
                        case 4:     c = 48;     break;
                        case 5:     c = 22;     break;
                        default:    c = 119;    break;
                    }
                    tempChars[index] = (char)((currentChar ^ ((currentKey ^ c))));
                }
                String decoded = new String(current);
                decoded = decoded.intern();
                switch (currentMode) {
                    case 0:
                        result[resultIndex++] = decoded;
                        pos += blockLength;
                        if (pos < sourceLength) {
                            blockLength = source.charAt(pos);
                            break;
                        }
                        labels = result;
                        break decoding;
                    // The first pass has mode -1, and continuing the outer loop decodes the next
                    // block with key 92 again. Mode 0 blocks use key 29 instead.
                    default:
                        result[resultIndex++] = decoded;
                        pos += blockLength;
                        if (pos < sourceLength) {
                            blockLength = source.charAt(pos);
                            continue decoding;
                        }
                        source = "";
                        sourceLength = source.length();
                        blockLength = (char)4;
                        pos = -1;
                        break;
                }
                key = 29;
                pos += 1;
                block = source.substring(pos, pos + blockLength);
                mode = 0;
            } while (true);
        } while (true);
    }
}
