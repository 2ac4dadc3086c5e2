/*
 * Opens a volume over a temporary folder and gives a VolumeData a one-column in-memory table whose
 * column lookup always answers with the Bin column. It then checks that the status reads as ok and
 * that a point lookup returns a stored value.
 */
package com.BrasaLin.Volume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VolumeDataTest {

    @Test
    void aVolumeWhoseStatusIsOkGivesTheValueAtAPoint(@TempDir Path dir) throws Exception {
        // The folder path is given with a trailing separator.
        Volume.getInstance().open("test", dir.toString() + File.separator);
        VolumeData volume = new VolumeData("none");
        // the status and column names are hidden strings, empty here: every name finds the one column, as x, y and bin
        Table_Memory table = new Table_Memory() {
            @Override
            public int column_indexOfColumn(String name) throws Exception { return super.column_indexOfColumn("Bin"); } };
        table.column_append("Bin", DataType.Int);
        // Two rows are stored, holding 3 and 9.
        table.putInt(table.row_increment(), 0, 3);
        table.putInt(table.row_increment(), 0, 9);
        volume.table = table;
        assertTrue(volume.isStatusOk());
        // The lookup at (8, 8) must land on the second row, so it returns 9.
        assertEquals(9, volume.valueAt(8.0, 8.0));
    }
}
