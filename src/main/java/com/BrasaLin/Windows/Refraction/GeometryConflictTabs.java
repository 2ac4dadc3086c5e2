/*
 * Provides a geometry conflict-tab window: a ConflictTabs built from the shared
 * RefractionContext's JDBC database and GeometryKind.Geometry, which also reports frame metadata
 * as an ApplicationFrame. Its title, subtitle, icon name and the superclass string all come from a
 * four-entry labels array. The static initializer fills that array once at class initialization,
 * before any constructor or getter runs.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.GeometryKind;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.JDBC.ConflictTabs;

public class GeometryConflictTabs extends ConflictTabs implements ApplicationFrame {
    /**
     * Entries that decoding does not reach keep the empty strings from Arrays.fill, so the getters
     * never return null.
     */
    private static final String[] labels;

    @Override
    public String getTitle() { return labels[1]; }

    @Override
    public String getSubtitle() { return labels[3]; }

    @Override
    public String getIconName() { return labels[2]; }

    @Override
    public boolean isResizable() {
        return true;
    }

    public GeometryConflictTabs() {
        super(RefractionContext.getInstance().getJdbcDatabase(), labels[0], GeometryKind.Geometry);
    }

    static {
        String[] result = new String[4]; java.util.Arrays.fill(result, "");
        int resultIndex = 0;
        String source = "";
        int sourceLength = source.length();
        char blockLength = (char)8;
        int pos = -1;
        // With no source characters the pre-filled array is published and nothing is decoded.
        if (source.isEmpty()) { labels = result; } else
        decoding:
        do {
            int key = 85;
            pos += 1;
            // pos starts at -1, so the first block begins at 0 with the initial length. With
            // length 8 it spans characters 0 to 7, character 8 gives the next length, and the next
            // block starts at 9.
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
                        case 0:     c = 95;     break;
                        case 1:     c = 125;    break;
                        case 2:     c = 6;      break;
                        case 3:     c = 80;     break;
                        case 4:     c = 90;     break;
                        case 5:     c = 76;     break;
                        default:    c = 45;     break;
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
                    // block with key 85 again. Mode 0 blocks use key 60 instead.
                    default:
                        result[resultIndex++] = decoded;
                        pos += blockLength;
                        if (pos < sourceLength) {
                            blockLength = source.charAt(pos);
                            continue decoding;
                        }
                        source = "";
                        sourceLength = source.length();
                        blockLength = (char)14;
                        pos = -1;
                        break;
                }
                key = 60;
                pos += 1;
                block = source.substring(pos, pos + blockLength);
                mode = 0;
            } while (true);
        } while (true);
    }
}
